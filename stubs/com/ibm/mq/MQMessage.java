/*
 * Stand-in for IBM MQ's message (com.ibm.mq.MQMessage): its descriptor fields and a data buffer
 * written at the end and read from a cursor.
 */
package com.ibm.mq;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class MQMessage {

	public byte[] messageId = MQC.MQMI_NONE;
	public byte[] correlationId = MQC.MQCI_NONE;
	public String replyToQueueName = "";
	public String replyToQueueManagerName = "";
	public String format = "        ";
	/** Tenths of a second the message lives in its queue; -1: never expires. */
	public int expiry = MQC.MQEI_UNLIMITED;

	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private int cursor = 0;

	/**
	 * Appends at the end here. IBM MQ keeps one data offset for both reads and writes.
	 */
	public void write(byte[] b) throws IOException {
		data.write(b);
	}

	public void writeByte(int v) throws IOException {
		data.write(v);
	}

	public void writeString(String s) throws IOException {
		data.write(s.getBytes());
	}

	public void readFully(byte[] b) throws IOException {
		if (getDataLength() < b.length) {
			throw new EOFException("MQMessage: faltan " + (b.length - getDataLength()) + " bytes");
		}
		System.arraycopy(data.toByteArray(), cursor, b, 0, b.length);
		cursor += b.length;
	}

	/** Bytes left to read. */
	public int getDataLength() throws IOException {
		return data.size() - cursor;
	}

	public int getMessageLength() throws IOException {
		return data.size();
	}

	public void clearMessage() throws IOException {
		data.reset();
		cursor = 0;
	}

	/** Copies the descriptor and the data of another message into this one. */
	void copyFrom(MQMessage src) {
		messageId = (src.messageId != null) ? src.messageId.clone() : MQC.MQMI_NONE;
		correlationId = (src.correlationId != null) ? src.correlationId.clone() : MQC.MQCI_NONE;
		replyToQueueName = src.replyToQueueName;
		replyToQueueManagerName = src.replyToQueueManagerName;
		format = src.format;
		expiry = src.expiry;
		data = new ByteArrayOutputStream();
		data.write(src.data.toByteArray(), 0, src.data.size());
		cursor = 0;
	}
}
