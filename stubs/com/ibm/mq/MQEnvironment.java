/*
 * Stand-in for IBM MQ's connection settings (com.ibm.mq.MQEnvironment). The in-process queue manager
 * of this folder needs no host, port or channel; they are kept as given. Tracing writes one line per
 * operation to the stream given.
 */
package com.ibm.mq;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

public class MQEnvironment {

	public static String hostname;
	public static int port;
	public static String channel;
	public static Hashtable<Object, Object> properties = new Hashtable<Object, Object>();

	private static PrintStream trace;

	/**
	 * The level is ignored in this stub, unlike IBM MQ.
	 */
	public static synchronized void enableTracing(int level, OutputStream os) {
		trace = new PrintStream(os, true);
	}

	public static synchronized void disableTracing() {
		trace = null;
	}

	static synchronized void trace(String line) {
		if (trace != null) {
			trace.println(line);
		}
	}
}
