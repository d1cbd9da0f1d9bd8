// Stand-in for the instrumentation host's session manager view: a form that writes a config file.
package com.ti.uia.sessionmgr.view.ui;

import com.ti.uia.host.core.Session;

import java.io.FileNotFoundException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The session manager view
 */
public class SmvView {
	/**
	 * A form for one endpoint and the event transport, saved as a config file
	 */
	public static class SessionManager extends Composite {
		private final Text m_name;
		private final Text m_outFile;
		private final Text m_clockFreq;
		private final Text m_cyclePerTick;
		private final Button m_jtagMonitor;
		private final Combo m_transport;
		private final Text m_address;

		public SessionManager(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout(2, false));
			m_name = field("Endpoint:", "");
			m_outFile = field("Out File:", "");
			m_clockFreq = field("Timestamp Freq. (Hz):", "1000000000");
			m_cyclePerTick = field("Cycles per tick:", "1");
			new Label(this, SWT.NONE);
			m_jtagMonitor = new Button(this, SWT.CHECK);
			m_jtagMonitor.setText("JTAG monitor");
			new Label(this, SWT.NONE).setText("Event Transport:");
			m_transport = new Combo(this, SWT.READ_ONLY);
			m_transport.setItems(new String[] { Session.TRANSPORT_NONE, Session.TRANSPORT_JTAG, Session.TRANSPORT_TCPIP, Session.TRANSPORT_UDP,
					Session.TRANSPORT_UART, Session.TRANSPORT_USB, Session.TRANSPORT_STM });
			m_transport.select(0);
			m_address = field("Address:", "");
		}

		/**
		 * Asks for a file name and stores the config made from the form there
		 * @return the file name, or null when the file dialog is cancelled
		 */
		public String onSaveAs() throws FileNotFoundException {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(new String[] { "*.usmxml" });
			String fileName = dialog.open();
			if (fileName == null) return null;

			Session.Config config = new Session.Config();
			config.getEndpoints().add(new Session.Config.Endpoint(m_name.getText(), m_outFile.getText(), Long.parseLong(m_clockFreq.getText().trim()),
					Long.parseLong(m_cyclePerTick.getText().trim()), m_jtagMonitor.getSelection()));
			if (!m_transport.getText().equals(Session.TRANSPORT_NONE)) {
				config.setEventTransport(new Session.Config.Transport(m_transport.getText(), m_address.getText()));
				config.setMsgTransport(new Session.Config.Transport(m_transport.getText(), m_address.getText()));
			}
			config.store(fileName, "UIA config");
			return fileName;
		}

		private Text field(String label, String value) {
			new Label(this, SWT.NONE).setText(label);
			Text text = new Text(this, SWT.BORDER);
			text.setText(value);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 250;
			text.setLayoutData(data);
			return text;
		}
	}
}
