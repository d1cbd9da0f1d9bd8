// Stand-in for the IDE's debugger adapter: the CPU of the current debug session.
package com.ti.dvt.ideadapter;

/**
 * The debugger's current session
 */
public class IDEAdapterManager {
	private static volatile CPU s_currentCPU;

	/**
	 * The CPU of the current debug session, or null when there is none
	 */
	public static CPU getCurrentIDECPU() {
		return s_currentCPU;
	}

	/**
	 * Starts a debug session on the CPU; null ends it
	 */
	public static void setCurrentIDECPU(CPU cpu) {
		s_currentCPU = cpu;
	}

	/**
	 * A CPU under the debugger, with the program loaded on it
	 */
	public static class CPU {
		private final String m_name;
		private final String m_programFile;
		private final boolean m_running;

		public CPU(String name, String programFile, boolean running) {
			m_name = name;
			m_programFile = programFile;
			m_running = running;
		}

		public String getName() {
			return m_name;
		}

		public String getProgramFile() {
			return m_programFile;
		}

		/**
		 * 1 while the target runs, 0 while it is halted
		 */
		public int getTargetRunningState() {
			return m_running ? 1 : 0;
		}
	}
}
