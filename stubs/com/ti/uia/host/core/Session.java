// Stand-in for the instrumentation host's session and its config file (*.usmxml), stored here as
// java.util.Properties XML.
package com.ti.uia.host.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An instrumentation session
 */
public class Session {
	/**
	 * Keeps the transport type names and a Config of endpoints, event and message transports and
	 * custom properties; store flattens the Config into Properties keys (an endpoint count,
	 * endpoint.<i>.name and the other fields of each endpoint, type and address for each transport
	 * that is set, and custom.-prefixed copies of the custom properties), and load reads that same
	 * layout back.
	 */
	public static final String TRANSPORT_NONE = "None";
	public static final String TRANSPORT_JTAG = "JTAG";
	public static final String TRANSPORT_TCPIP = "TCP/IP";
	public static final String TRANSPORT_UDP = "UDP";
	public static final String TRANSPORT_UART = "UART";
	public static final String TRANSPORT_USB = "USB";
	public static final String TRANSPORT_STM = "STM";

	/**
	 * A session config: its endpoints, its event and message transports and custom properties
	 */
	public static class Config {
		private static final String CUSTOM = "custom.";

		public Properties customProperties = new Properties();
		private final List<Endpoint> m_endpoints = new ArrayList<Endpoint>();
		private Transport m_eventTransport;
		private Transport m_msgTransport;

		public List<Endpoint> getEndpoints() {
			return m_endpoints;
		}

		/**
		 * The endpoint of that name, or null
		 */
		public Endpoint getEndpoint(String name) {
			for (Endpoint endpoint : m_endpoints) {
				if (endpoint.getName().equals(name)) return endpoint;
			}
			return null;
		}

		public Transport getEventTransport() {
			return m_eventTransport;
		}

		public void setEventTransport(Transport transport) {
			m_eventTransport = transport;
		}

		public Transport getMsgTransport() {
			return m_msgTransport;
		}

		public void setMsgTransport(Transport transport) {
			m_msgTransport = transport;
		}

		/**
		 * Writes the config file
		 */
		public void store(String fileName, String comment) throws FileNotFoundException {
			Properties properties = new Properties();
			properties.setProperty("endpoints", Integer.toString(m_endpoints.size()));
			for (int i = 0; i < m_endpoints.size(); i++) {
				Endpoint endpoint = m_endpoints.get(i);
				String key = "endpoint." + i + ".";
				properties.setProperty(key + "name", endpoint.getName());
				properties.setProperty(key + "outFile", endpoint.getOutFile());
				properties.setProperty(key + "clockFreq", Long.toString(endpoint.getClockFreq()));
				properties.setProperty(key + "cyclePerTick", Long.toString(endpoint.getCyclePerTick()));
				properties.setProperty(key + "jtagMonitor", Boolean.toString(endpoint.isJtagMonitor()));
			}
			storeTransport(properties, "eventTransport.", m_eventTransport);
			storeTransport(properties, "msgTransport.", m_msgTransport);
			for (String name : customProperties.stringPropertyNames()) {
				properties.setProperty(CUSTOM + name, customProperties.getProperty(name));
			}
			try (OutputStream out = new FileOutputStream(fileName)) {
				properties.storeToXML(out, comment);
			} catch (FileNotFoundException e) {
				throw e;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * Reads a config file that store wrote
		 */
		public static Config load(String fileName) throws IOException {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(fileName)) {
				properties.loadFromXML(in);
			}
			Config config = new Config();
			int count = Integer.parseInt(properties.getProperty("endpoints", "0"));
			for (int i = 0; i < count; i++) {
				String key = "endpoint." + i + ".";
				config.m_endpoints.add(new Endpoint(properties.getProperty(key + "name"), properties.getProperty(key + "outFile"),
						Long.parseLong(properties.getProperty(key + "clockFreq")), Long.parseLong(properties.getProperty(key + "cyclePerTick")),
						Boolean.parseBoolean(properties.getProperty(key + "jtagMonitor"))));
			}
			config.m_eventTransport = loadTransport(properties, "eventTransport.");
			config.m_msgTransport = loadTransport(properties, "msgTransport.");
			for (String name : properties.stringPropertyNames()) {
				if (name.startsWith(CUSTOM)) config.customProperties.setProperty(name.substring(CUSTOM.length()), properties.getProperty(name));
			}
			return config;
		}

		private static void storeTransport(Properties properties, String key, Transport transport) {
			if (transport == null) return;
			properties.setProperty(key + "type", transport.getType());
			properties.setProperty(key + "address", transport.getAddress());
		}

		private static Transport loadTransport(Properties properties, String key) {
			if (properties.getProperty(key + "type") == null) return null;
			return new Transport(properties.getProperty(key + "type"), properties.getProperty(key + "address", ""));
		}

		/**
		 * A core that sends events
		 */
		public static class Endpoint {
			private final String m_name;
			private final String m_outFile;
			private final long m_clockFreq;
			private final long m_cyclePerTick;
			private final boolean m_jtagMonitor;

			public Endpoint(String name, String outFile, long clockFreq, long cyclePerTick, boolean jtagMonitor) {
				m_name = name;
				m_outFile = outFile;
				m_clockFreq = clockFreq;
				m_cyclePerTick = cyclePerTick;
				m_jtagMonitor = jtagMonitor;
			}

			public String getName() {
				return m_name;
			}

			/**
			 * The program (symbol file) running on the core
			 */
			public String getOutFile() {
				return m_outFile;
			}

			/**
			 * The timestamp clock frequency in Hz
			 */
			public long getClockFreq() {
				return m_clockFreq;
			}

			public long getCyclePerTick() {
				return m_cyclePerTick;
			}

			public boolean isJtagMonitor() {
				return m_jtagMonitor;
			}
		}

		/**
		 * How data leaves the target: a transport type and its address
		 */
		public static class Transport {
			private final String m_type;
			private String m_address;

			public Transport(String type, String address) {
				m_type = type;
				m_address = address;
			}

			public String getType() {
				return m_type;
			}

			public String getAddress() {
				return m_address;
			}

			public void setAddress(String address) {
				m_address = address;
			}
		}
	}
}
