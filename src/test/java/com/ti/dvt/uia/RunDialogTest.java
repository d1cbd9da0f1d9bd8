/*
 * Drives RunDialog through its live (0), binary-file (1) and CSV-file (2) modes. Each test opens
 * the dialog without blocking, sets widgets found by field name through reflection, and presses
 * buttons with synthetic selection events. It then checks what Start leaves behind: children added
 * to the shared m_session activity with their properties, a rewritten config file, or the state
 * that PersistState saved. Modal boxes that the dialog opens are answered by timers registered
 * with answer before the click that opens them, because that click only returns once the box is
 * closed.
 */
package com.ti.dvt.uia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.uia.utils.PersistState;
import com.ti.dvt.uia.utils.RunParam;
import com.ti.uia.host.core.Session;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * RunDialog's live, binary-file and CSV-file sessions
 */
class RunDialogTest extends UiaTestBase {

	/**
	 * Live: the cores of the config, then Start writes the address, the run parameters, the session
	 * and the state
	 */
	@Test
	void liveSession() throws Exception {
		// Two TCP/IP cores; the second uses its own program file, 1500000000 and 2, so its row can
		// be told apart from the defaults of endpoint().
		String file = config("tcp.usmxml", Session.TRANSPORT_TCPIP, "192.168.0.2", endpoint("C66xx_0"),
				new Session.Config.Endpoint("C66xx_1", "/app/b.out", 1500000000L, 2, false));
		RunDialog dialog = open(0, file);
		Table cores = get(dialog, "m_coreTable");
		assertEquals(2, cores.getItemCount());
		// Row 1 is the second endpoint: 1500000000 appears as 1500, that is divided by 1000000,
		// and 2 is shown unchanged.
		assertEquals(Arrays.asList("C66xx_1", "yes", "/app/b.out", "1500", "2"), row(cores.getItem(1)));
		String folder = startLive(dialog, "10.0.0.9");

		// Reloading from disk rather than reading the dialog's copy proves the file itself was
		// rewritten, for both the event and the message transport.
		Session.Config saved = Session.Config.load(file);
		assertEquals("10.0.0.9", saved.getEventTransport().getAddress());
		assertEquals("10.0.0.9", saved.getMsgTransport().getAddress());
		// Start adds the run as the first child of m_session, carrying its RunParam, the loaded
		// config and the ticked actions as properties.
		IActivity live = m_session.getChildren().get(0);
		assertEquals("Live Session", live.getName());
		RunParam runParam = (RunParam) live.getProperty("runParam");
		// 12 is the duration typed in startLive; the capture name is the folder typed there and
		// the config name is the file that was picked.
		assertEquals(12, runParam.duration);
		assertEquals(folder, runParam.captureFilename);
		assertEquals(file, runParam.configFilename);
		assertTrue(live.getProperty("uiaConfig") instanceof Session.Config);
		// Only CPU Load was ticked, so it is the only action.
		assertEquals(Arrays.asList("CPU Load"), names(live.getProperty("actions")));
		// The saved state holds the same live parameters, which persistedState relies on.
		assertEquals(12, PersistState.load().getLiveParam().duration);
	}

	/**
	 * Binary file: the folder becomes the run's capture file name
	 */
	@Test
	void binaryFileSession() throws Exception {
		String file = config("tcp.usmxml", Session.TRANSPORT_TCPIP, "192.168.0.2", endpoint("C66xx_0"));
		// In mode 1 the capture is a folder typed into the file combo, and that folder becomes
		// captureFilename.
		String folder = m_dir.resolve("capture").toString();
		RunDialog dialog = open(1, file);
		((Combo) get(dialog, "m_fileDataCombo")).setText(folder);
		click(button(dialog.getShell(), "Start"));
		IActivity binary = m_session.getChildren().get(0);
		assertEquals("Binary File", binary.getName());
		assertEquals(folder, ((RunParam) binary.getProperty("runParam")).captureFilename);
		assertTrue(binary.getProperty("uiaConfig") instanceof Session.Config);
	}

	/**
	 * CSV file: trace data opens the Trace Viewer with no actions, other data the CSV viewer
	 */
	@Test
	void csvFileSession() throws Exception {
		// Only the headers differ: a Trace Status column makes the file count as trace data.
		String trace = Files.writeString(m_dir.resolve("trace.csv"), "Time,Trace Status\n1,ok\n").toString();
		String plain = Files.writeString(m_dir.resolve("log.csv"), "Time,Message\n1,hello\n").toString();
		// A fresh mode 2 dialog per file; children are appended in order, so index 0 is the trace
		// file and index 1 the plain one.
		for (String csv : new String[] { trace, plain }) {
			RunDialog dialog = open(2);
			((Combo) get(dialog, "m_fileDataCombo")).setText(csv);
			click(button(dialog.getShell(), "Start"));
		}
		IActivity traceViewer = m_session.getChildren().get(0);
		assertEquals("Trace Viewer", traceViewer.getName());
		// The Trace Viewer gets no actions property at all, hence null rather than an empty list.
		assertNull(traceViewer.getProperty("actions"));
		IActivity csvFile = m_session.getChildren().get(1);
		assertEquals("CSV File", csvFile.getName());
		assertEquals(plain, csvFile.getProperty("csvFilePath"));
	}

	/**
	 * Auto-detect: the debug CPU in stop mode; without a debug session Start asks for the address
	 */
	@Test
	void autoDetectFromDebugSession() throws Exception {
		// With a debug CPU set and no config picked, the dialog lists that CPU as its core and
		// selects Stop-Mode JTAG.
		IDEAdapterManager.setCurrentIDECPU(new IDEAdapterManager.CPU("C28xx_0", "/app/c28.out", false));
		RunDialog dialog = open(0);
		TableItem core = ((Table) get(dialog, "m_coreTable")).getItem(0);
		// Only the first three columns are compared.
		assertEquals(Arrays.asList("C28xx_0", "yes", "/app/c28.out"), row(core).subList(0, 3));
		assertEquals("Stop-Mode JTAG", ((Combo) get(dialog, "m_transportCombo")).getText());
		// Under stop-mode JTAG the address field and the clear-data option are disabled.
		assertFalse(((Combo) get(dialog, "m_ipAddressCombo")).isEnabled());
		assertFalse(((Button) get(dialog, "m_clearExistingData")).isEnabled());

		// With no debug CPU and no config, Start has no address to use.
		IDEAdapterManager.setCurrentIDECPU(null);
		dialog = open(0);
		List<String> warnings = new ArrayList<String>();
		// The warning box is modal, so its answer must be scheduled before the click; click
		// returns only after the box has closed.
		answer("Missing Information", shell -> {
			warnings.add(shell.getText());
			shell.close();
		});
		click(button(dialog.getShell(), "Start"));
		assertEquals(1, warnings.size());
		// After the warning the dialog stays open and no run is added.
		assertFalse(dialog.getShell().isDisposed());
		assertTrue(m_session.getChildren().isEmpty());
	}

	/**
	 * Configure Port shows the port text's settings and writes them back in the same form; a port
	 * text in another form is shown whole, with no settings
	 */
	@Test
	void configurePort() throws Exception {
		// Port text in the form port:baud/data bits, parity, stop bits, here 7E2.
		RunDialog dialog = open(0, config("uart.usmxml", Session.TRANSPORT_UART, "/dev/ttyACM3:9600/7E2", endpoint("M4_0")));
		Combo port = get(dialog, "m_ipAddressCombo");
		List<String> shown = new ArrayList<String>();
		answer("Port Name:", shell -> {
			shown.addAll(values(shell));
			click(button(shell, "OK"));
		});
		click(button(dialog.getShell(), "Configure Port"));
		// /dev/ttyACM3:9600/7E2 splits into the port, 9600, 7, E shown as Even, and 2; OK with
		// nothing changed writes the same text back.
		assertEquals(Arrays.asList("/dev/ttyACM3", "9600", "7", "Even", "2"), shown);
		assertEquals("/dev/ttyACM3:9600/7E2", port.getText());

		// Clicking Settings: before OK leaves only the port name in the field.
		answer("Port Name:", shell -> {
			click(button(shell, "Settings:"));
			click(button(shell, "OK"));
		});
		click(button(dialog.getShell(), "Configure Port"));
		assertEquals("/dev/ttyACM3", port.getText());

		// A bare name shows the values 115200, 8, None and 1, yet OK writes back the bare name.
		port.setText("/dev/ttyUSB0");
		shown.clear();
		answer("Port Name:", shell -> {
			shown.addAll(values(shell));
			click(button(shell, "OK"));
		});
		click(button(dialog.getShell(), "Configure Port"));
		assertEquals(Arrays.asList("/dev/ttyUSB0", "115200", "8", "None", "1"), shown);
		assertEquals("/dev/ttyUSB0", port.getText());
	}

	/**
	 * A config port that the scan did not find is added, selected and kept as the custom port
	 */
	@Test
	void serialPortFromConfig() throws Exception {
		// setUp cleared the port list, so /dev/ttyUSB7 from the config is not among the scanned
		// ports and has to be added.
		RunDialog dialog = open(0, config("uart.usmxml", Session.TRANSPORT_UART, "/dev/ttyUSB7", endpoint("M4_0")));
		Combo port = get(dialog, "m_ipAddressCombo");
		assertTrue(port.indexOf("/dev/ttyUSB7") >= 0);
		assertEquals("/dev/ttyUSB7", port.getText());
		click(button(dialog.getShell(), "Start"));
		// Start keeps it as the state's custom port.
		assertEquals("/dev/ttyUSB7", PersistState.load().getIPAddress());
	}

	/**
	 * A second dialog shows what the last live Start saved
	 */
	@Test
	void persistedState() throws Exception {
		String file = config("tcp.usmxml", Session.TRANSPORT_TCPIP, "192.168.0.2", endpoint("C66xx_0"));
		String folder = startLive(open(0, file), "10.0.0.9");
		// Swapping in an empty state object means the checks below rest on what the first Start
		// saved, not on the object it filled.
		setField(null, RunDialog.class, "m_state", new PersistState());

		RunDialog dialog = open(0);
		assertEquals("12", ((Text) get(dialog, "m_collectDuration")).getText());
		assertEquals(folder, ((Text) get(dialog, "m_saveDataFile")).getText());
		assertEquals(file, ((Combo) get(dialog, "m_sessionCombo")).getText());
		assertEquals("10.0.0.9", ((Combo) get(dialog, "m_ipAddressCombo")).getText());
		assertEquals(Arrays.asList("CPU Load"), ticked(dialog));
	}

	/**
	 * The port field, Configure Port and the collection options follow the transport
	 */
	@Test
	void transportDependentWidgets() throws Exception {
		// One line per transport: the combo text, the port label, and whether Configure Port,
		// clear data and transport data after are enabled; only UART enables Configure Port, and
		// only TCP/IP and UDP allow the two options.
		String[] expected = {
			"TCP/IP IP Address: port=false clear=true after=true",
			"UDP IP Address: port=false clear=true after=true",
			"UART Port Name: port=true clear=false after=false",
			"USB Port Name: port=false clear=false after=false",
			"Run-Mode JTAG IP Address: port=false clear=false after=false" };
		String[] transports = { Session.TRANSPORT_TCPIP, Session.TRANSPORT_UDP, Session.TRANSPORT_UART, Session.TRANSPORT_USB, Session.TRANSPORT_JTAG };
		for (int i = 0; i < transports.length; i++) {
			// Every config uses the same serial-style address; only the transport type changes.
			RunDialog dialog = open(0, config("t" + i + ".usmxml", transports[i], "/dev/ttyACM0", endpoint("C66xx_0")));
			assertEquals(expected[i], ((Combo) get(dialog, "m_transportCombo")).getText() + " " + ((Label) get(dialog, "m_ipAddressLabel")).getText()
					+ " port=" + ((Button) get(dialog, "m_ipAddressButton")).isEnabled()
					+ " clear=" + ((Button) get(dialog, "m_clearExistingData")).isEnabled()
					+ " after=" + ((Button) get(dialog, "m_transportDataAfter")).isEnabled());
			// open does not block, so each dialog is closed before the next one opens.
			dialog.close();
		}
	}

	/**
	 * Collecting until paused stores duration 0 and unticks Transport data after
	 */
	@Test
	void collectUntilPaused() throws Exception {
		RunDialog dialog = open(0, config("tcp.usmxml", Session.TRANSPORT_TCPIP, "192.168.0.2", endpoint("C66xx_0")));
		// A fixed duration is chosen first and 30 is typed, so the run shows that the until-paused
		// choice discards the typed value.
		click(get(dialog, "m_collectDurationButton"));
		((Text) get(dialog, "m_collectDuration")).setText("30");
		// This toggles the check box; whatever state that leaves, the paused choice must untick
		// it.
		click(get(dialog, "m_transportDataAfter"));
		click(button(dialog.getShell(), "Until data transfer is manually paused"));
		assertFalse(((Button) get(dialog, "m_transportDataAfter")).getSelection());
		click(button(dialog.getShell(), "Start"));
		RunParam runParam = (RunParam) m_session.getChildren().get(0).getProperty("runParam");
		// 0 is RunParam's collect-until-stopped value, not the typed 30.
		assertEquals(0, runParam.duration);
		assertFalse(runParam.transportDataAfter);
	}

	/**
	 * An STM event transport ticks the trace option, and Start adds the Trace Viewer
	 */
	@Test
	void stmTransportOpensTraceViewer() throws Exception {
		// An STM event transport with an empty address.
		RunDialog dialog = open(0, config("stm.usmxml", Session.TRANSPORT_STM, "", endpoint("C66xx_0")));
		assertTrue(((Button) get(dialog, "m_openTraceButton")).getSelection());
		click(button(dialog.getShell(), "Start"));
		// The Trace Viewer comes second, after the run at index 0, and is marked to open live.
		assertEquals("Trace Viewer", m_session.getChildren().get(1).getName());
		assertEquals("LIVE", m_session.getChildren().get(1).getProperty("auto_open"));
	}

	/**
	 * Fills the live dialog (address, 12 s, a capture folder, CPU Load) and presses Start
	 * @return the capture folder
	 */
	private String startLive(RunDialog dialog, String address) {
		// A nested folder under the test's temp dir.
		String folder = m_dir.resolve("run.1").resolve("cap").toString();
		((Combo) get(dialog, "m_ipAddressCombo")).setText(address);
		click(get(dialog, "m_collectDurationButton"));
		((Text) get(dialog, "m_collectDuration")).setText("12");
		((Text) get(dialog, "m_saveDataFile")).setText(folder);
		// Ticks CPU Load and unticks every other feature, so exactly one action results.
		for (TableItem item : features(dialog).getItems()) {
			item.setChecked(item.getText(0).equals("CPU Load"));
		}
		click(button(dialog.getShell(), "Start"));
		// Start closes the dialog, and a JFace Window has no shell once closed.
		assertTrue(dialog.getShell() == null);
		return folder;
	}

	/**
	 * The feature table is the first child of the first child of m_analysisFeatures; any change to
	 * that nesting breaks this lookup.
	 */
	private static Table features(RunDialog dialog) {
		Composite features = get(dialog, "m_analysisFeatures");
		return (Table) ((Composite) features.getChildren()[0]).getChildren()[0];
	}

	/**
	 * First-column texts of the ticked rows, in table order.
	 */
	private static List<String> ticked(RunDialog dialog) {
		List<String> ticked = new ArrayList<String>();
		for (TableItem item : features(dialog).getItems()) {
			if (item.getChecked()) ticked.add(item.getText(0));
		}
		return ticked;
	}

	/**
	 * Every cell of one row, one per column of its table.
	 */
	private static List<String> row(TableItem item) {
		List<String> row = new ArrayList<String>();
		for (int i = 0; i < item.getParent().getColumnCount(); i++) {
			row.add(item.getText(i));
		}
		return row;
	}

	/**
	 * The actions property is read as a list of IAction; any other element type fails with
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> names(Object actions) {
		List<String> names = new ArrayList<String>();
		for (IAction action : (List<IAction>) actions) {
			names.add(action.getName());
		}
		return names;
	}

	/**
	 * The texts of the Text and Combo widgets in the composite, in order
	 */
	private static List<String> values(Composite composite) {
		// Depth-first, so texts come in widget order, as the configurePort lists expect.
		List<String> values = new ArrayList<String>();
		for (Control control : composite.getChildren()) {
			if (control instanceof Text) values.add(((Text) control).getText());
			if (control instanceof Combo) values.add(((Combo) control).getText());
			// Combo is itself an SWT Composite, so after its text is added its children are
			// searched too.
			if (control instanceof Composite) values.addAll(values((Composite) control));
		}
		return values;
	}
}
