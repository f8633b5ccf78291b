/*
 * Stand-in for IBM MQ's queue (com.ibm.mq.MQQueue): put and get on a queue of the in-process
 * queue manager of this folder.
 */
package com.ibm.mq;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class MQQueue {

	/** A stored message and the time it was put. */
	static class Entry {
		final MQMessage message;
		final long putTime;

		Entry(MQMessage message, long putTime) {
			this.message = message;
			this.putTime = putTime;
		}

		boolean expired(long now) {
			return message.expiry >= 0 && now - putTime >= message.expiry * 100L;
		}
	}

	private static final SecureRandom random = new SecureRandom();

	private final MQQueueManager manager;
	private final String name;
	private final LinkedList<Entry> messages;
	private boolean open = true;

	MQQueue(MQQueueManager manager, String name, LinkedList<Entry> messages) {
		this.manager = manager;
		this.name = name;
		this.messages = messages;
	}

	/**
	 * Stores a copy of the message. It gets a new 24-byte id when asked or when it has none, and
	 * the caller's message carries that id afterwards.
	 */
	public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException {
		checkOpen();
		if ((pmo.options & MQC.MQPMO_NEW_MSG_ID) != 0 || msg.messageId == null || isNone(msg.messageId)) {
			// Random in this stub, whereas an IBM queue manager generates a unique id.
			byte[] id = new byte[24];
			random.nextBytes(id);
			msg.messageId = id;
		}
		MQMessage copy = new MQMessage();
		copy.copyFrom(msg);
		synchronized (messages) {
			messages.addLast(new Entry(copy, System.currentTimeMillis()));
			messages.notifyAll();
		}
		MQEnvironment.trace("MQQueue " + name + ": put");
	}

	/**
	 * Takes the first message whose ids match as the options say, waiting up to waitInterval ms
	 * (-1: no limit) when MQGMO_WAIT is set; with none, MQException reason MQRC_NO_MSG_AVAILABLE.
	 */
	public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException {
		checkOpen();
		// Only MQGMO_WAIT counts here. IBM MQ also acts on other options, such as converting the
		// data under MQGMO_CONVERT.
		boolean wait = (gmo.options & MQC.MQGMO_WAIT) != 0;
		long deadline = System.currentTimeMillis() + Math.max(0, gmo.waitInterval);
		synchronized (messages) {
			while (true) {
				long now = System.currentTimeMillis();
				for (Iterator<Entry> it = messages.iterator(); it.hasNext();) {
					Entry entry = it.next();
					if (entry.expired(now)) {
						it.remove();
					} else if (matches(entry.message, msg, gmo.matchOptions)) {
						it.remove();
						msg.copyFrom(entry.message);
						MQEnvironment.trace("MQQueue " + name + ": get");
						return;
					}
				}
				long left = deadline - now;
				if (!wait || (gmo.waitInterval != MQC.MQWI_UNLIMITED && left <= 0)) {
					throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE);
				}
				try {
					messages.wait(gmo.waitInterval == MQC.MQWI_UNLIMITED ? 0 : left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE);
				}
				checkOpen();
			}
		}
	}

	public void close() throws MQException {
		open = false;
	}

	private void checkOpen() throws MQException {
		manager.checkConnected();
		if (!open) {
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_HOBJ_ERROR);
		}
	}

	private static boolean matches(MQMessage stored, MQMessage wanted, int matchOptions) {
		if ((matchOptions & MQC.MQMO_MATCH_MSG_ID) != 0 && !idMatches(stored.messageId, wanted.messageId)) {
			return false;
		}
		return (matchOptions & MQC.MQMO_MATCH_CORREL_ID) == 0 || idMatches(stored.correlationId, wanted.correlationId);
	}

	/** An absent or all-zero wanted id matches any. */
	private static boolean idMatches(byte[] stored, byte[] wanted) {
		return wanted == null || isNone(wanted) || Arrays.equals(stored, wanted);
	}

	private static boolean isNone(byte[] id) {
		for (int i = 0; i < id.length; i++) {
			if (id[i] != 0) {
				return false;
			}
		}
		return true;
	}
}
