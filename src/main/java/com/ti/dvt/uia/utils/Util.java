package com.ti.dvt.uia.utils;

import com.fazecast.jSerialComm.SerialPort;

import java.util.Vector;

/**
 * The plug-in's shared parts: its UI and the serial port list
 */
public class Util {
	public static final String UIA_CFG_EXT = "usmxml";

	private static IUtilUI s_ui;
	private static final ComPortMgr s_comPortMgr = new ComPortMgr();

	public static void setUI(IUtilUI ui) {
		s_ui = ui;
	}

	/**
	 * The UI that the plug-in's other code calls
	 */
	public static IUtilUI getUI() {
		return s_ui;
	}

	public static ComPortMgr getComPortMgr() {
		return s_comPortMgr;
	}

	/**
	 * The serial ports found by the last scan
	 */
	public static class ComPortMgr {
		public enum ScanMode {
			AlwaysScan
		}

		private final Vector<String> m_ports = new Vector<String>();

		/**
		 * Scan the serial ports: their paths (/dev/ttyACM0) on Linux, their names (COM3) elsewhere
		 */
		public synchronized Vector<String> getList(ScanMode mode) {
			boolean linux = System.getProperty("os.name").toLowerCase().contains("linux");
			m_ports.clear();
			for (SerialPort port : SerialPort.getCommPorts()) {
				m_ports.add(linux ? port.getSystemPortPath() : port.getSystemPortName());
			}
			return new Vector<String>(m_ports);
		}

		/**
		 * True until a scan has found ports
		 */
		public synchronized boolean isEmpty() {
			return m_ports.isEmpty();
		}

		public synchronized void clear() {
			m_ports.clear();
		}
	}
}
