/*
 * Stand-in for IBM MQ's exception (com.ibm.mq.MQException): a completion code and a reason code.
 */
package com.ibm.mq;

import java.io.Writer;

public class MQException extends Exception {

	/** Where MQ writes its exception output; the stand-in leaves it to its users. */
	public static Writer log;

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode) {
		super("MQ completion code " + completionCode + ", reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
