// Stand-in for the IDE's control GUI plug-in: only its bundle's symbolic name is used.
package com.ti.dvt.control.gui;

/**
 * The control GUI plug-in
 */
public class ControlGUIPlugin {
	private static final ControlGUIPlugin s_plugin = new ControlGUIPlugin();
	private final Bundle m_bundle = new Bundle("com.ti.dvt.control.gui");

	/**
	 * The one instance
	 */
	public static ControlGUIPlugin getDefault() {
		return s_plugin;
	}

	public Bundle getBundle() {
		return m_bundle;
	}

	/**
	 * The plug-in's bundle
	 */
	public static class Bundle {
		private final String m_symbolicName;

		public Bundle(String symbolicName) {
			m_symbolicName = symbolicName;
		}

		public String getSymbolicName() {
			return m_symbolicName;
		}
	}
}
