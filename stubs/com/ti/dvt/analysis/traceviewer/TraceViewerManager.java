// Stand-in for the IDE's hardware trace viewer; there is no trace hardware here.
package com.ti.dvt.analysis.traceviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace sources and where captured trace is saved
 */
public class TraceViewerManager {
	private static final TraceViewerManager s_manager = new TraceViewerManager();
	private String m_autoSaveFolder;
	private final List<String> m_captured = new ArrayList<String>();

	public static TraceViewerManager getDefault() {
		return s_manager;
	}

	/**
	 * The trace sources connected: none, as no trace hardware is here
	 */
	public List<String> getConnectedTraceNames() {
		return new ArrayList<String>();
	}

	/**
	 * Sets where captured trace is saved
	 */
	public void setAutoSaveFolder(String folder) {
		m_autoSaveFolder = folder;
	}

	/**
	 * Forgets the trace captured so far
	 */
	public void clearEtbDrainCapture() {
		m_captured.clear();
	}
}
