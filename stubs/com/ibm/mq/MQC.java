/*
 * Stand-in for IBM MQ's constants (com.ibm.mq.MQC), with IBM's values: only those that the
 * project and the in-process queue manager of this folder use.
 */
package com.ibm.mq;

public interface MQC {
	int MQCC_FAILED = 2;

	int MQRC_HCONN_ERROR = 2018;
	int MQRC_HOBJ_ERROR = 2019;
	int MQRC_NO_MSG_AVAILABLE = 2033;

	int MQOO_INPUT_SHARED = 2;
	int MQOO_OUTPUT = 16;
	int MQOO_FAIL_IF_QUIESCING = 8192;

	int MQGMO_WAIT = 1;
	int MQGMO_NO_SYNCPOINT = 4;
	int MQGMO_FAIL_IF_QUIESCING = 8192;
	int MQGMO_CONVERT = 16384;

	int MQPMO_NO_SYNCPOINT = 4;
	int MQPMO_NEW_MSG_ID = 64;
	int MQPMO_FAIL_IF_QUIESCING = 8192;

	int MQMO_MATCH_MSG_ID = 1;
	int MQMO_MATCH_CORREL_ID = 2;

	int MQWI_UNLIMITED = -1;
	int MQEI_UNLIMITED = -1;

	byte[] MQMI_NONE = new byte[24];
	byte[] MQCI_NONE = new byte[24];

	String MQFMT_STRING = "MQSTR   ";
}
