package com.ti.dvt.uia.activities;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.uia.host.core.Session;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The UIA log viewer activity, and where its session config comes from
 */
public class UIAActivity extends Activity {

	public UIAActivity(String name) {
		super(name);
	}

	/**
	 * Load a config file
	 * @return the config, or null when the file cannot be read
	 */
	public Session.Config openConfig(String fileName) {
		try {
			return Session.Config.load(fileName);
		} catch (IOException | RuntimeException e) {
			Logger.log("Cannot read config file " + fileName + ": " + e, "UIA");
			return null;
		}
	}

	/**
	 * The config of the current debug session: one JTAG monitor endpoint for the debug CPU, with
	 * no event transport; null without a debug session
	 */
	public Session.Config autoConfigFromDebugger() {
		IDEAdapterManager.CPU cpu = IDEAdapterManager.getCurrentIDECPU();
		if (cpu == null) return null;
		Session.Config config = new Session.Config();
		config.getEndpoints().add(new Session.Config.Endpoint(cpu.getName(), cpu.getProgramFile(), 0, 1, true));
		return config;
	}

	/**
	 * The STM trace devices that a config names
	 */
	public static class STMInfo {
		private final ArrayList<String> m_deviceNames = new ArrayList<String>();

		/**
		 * Collect the trace device names from the config; none for a null config
		 */
		public void parse(Session.Config config) {
			m_deviceNames.clear();
			if (config == null) return;
			String deviceName = config.customProperties.getProperty("DeviceName");
			if (deviceName != null && deviceName.length() > 0) m_deviceNames.add(deviceName);
		}
	}
}
