// Stand-in for the IDE's log: each entry is one line on standard output.
package com.ti.dvt.datamodel.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * The IDE's log
 */
public class Logger {
	/**
	 * Logs a message with the name of its source
	 */
	public static void log(String message, String source) {
		System.out.println("[" + source + "] " + message);
	}

	/**
	 * Logs a status: its severity, plug-in and message, then its exception, if any
	 */
	public static void logStatus(IStatus status) {
		String severity;
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			severity = "ERROR";
			break;
		case IStatus.WARNING:
			severity = "WARNING";
			break;
		case IStatus.CANCEL:
			severity = "CANCEL";
			break;
		default:
			severity = "INFO";
			break;
		}
		System.out.println("[" + severity + " " + status.getPlugin() + "] " + status.getMessage());
		if (status.getException() != null) {
			status.getException().printStackTrace(System.out);
		}
	}
}
