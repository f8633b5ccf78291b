/*
 * Stand-in for IBM MQ's get options (com.ibm.mq.MQGetMessageOptions).
 */
package com.ibm.mq;

public class MQGetMessageOptions {
	public int options = 0;
	public int matchOptions = MQC.MQMO_MATCH_MSG_ID | MQC.MQMO_MATCH_CORREL_ID;
	public int waitInterval = 0;
}
