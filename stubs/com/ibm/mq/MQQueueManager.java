/*
 * Stand-in for IBM MQ's queue manager, which can't be had here: an in-process queue manager. Every
 * connection to a name in this JVM shares one manager, made on first use, that holds its named
 * queues in memory. Puts and gets take effect at once, so commit and backout have nothing to do.
 */
package com.ibm.mq;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MQQueueManager {

	private static final Map<String, Map<String, LinkedList<MQQueue.Entry>>> managers =
			new HashMap<String, Map<String, LinkedList<MQQueue.Entry>>>();

	private final String name;
	private final Map<String, LinkedList<MQQueue.Entry>> queues;
	private boolean connected = true;

	public MQQueueManager(String name) throws MQException {
		this.name = name;
		synchronized (managers) {
			Map<String, LinkedList<MQQueue.Entry>> q = managers.get(name);
			if (q == null) {
				q = new HashMap<String, LinkedList<MQQueue.Entry>>();
				managers.put(name, q);
			}
			queues = q;
		}
		MQEnvironment.trace("MQQueueManager " + name + ": conectado");
	}

	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
			String dynamicQueueName, String alternateUserId) throws MQException {
		checkConnected();
		LinkedList<MQQueue.Entry> messages;
		synchronized (queues) {
			messages = queues.get(queueName);
			if (messages == null) {
				messages = new LinkedList<MQQueue.Entry>();
				queues.put(queueName, messages);
			}
		}
		return new MQQueue(this, queueName, messages);
	}

	/**
	 * Only checks the connection; real MQ would commit pending puts and gets, which this stub
	 * applied at once.
	 */
	public void commit() throws MQException {
		checkConnected();
	}

	public void backout() throws MQException {
		checkConnected();
	}

	public void disconnect() throws MQException {
		connected = false;
		MQEnvironment.trace("MQQueueManager " + name + ": desconectado");
	}

	void checkConnected() throws MQException {
		if (!connected) {
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_HCONN_ERROR);
		}
	}
}
