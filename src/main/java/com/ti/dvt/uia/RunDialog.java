/*
 * Collects the parameters for starting a UIA analysis session from one of three sources, chosen by
 * the dataType argument: 0 for live target data, 1 for a saved binary capture and 2 for a CSV
 * file. The constructor loads the persisted state and the saved RunParam. createDialogArea builds
 * only the groups that source needs, then loads a Session.Config through getConfig and fills the
 * core table, transport, port or address and trace controls from it. Every config change reruns
 * that same chain. okPressed writes the widget values back into the config, its file, the RunParam
 * and the persisted state, copies template activities found in ActivityManager and adds them to
 * the parent session. The static m_state is shared by every dialog of this class.
 */
package com.ti.dvt.uia;

import com.ti.dvt.analysis.traceviewer.TraceViewerManager;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.AnalysisFeatureTable;
import com.ti.dvt.control.engine.types.ConfigCheck;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.TableCellInfo;
import com.ti.dvt.control.engine.types.TreeTable;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.dvt.control.gui.controls.AnalysisFeatures;
import com.ti.dvt.control.gui.controls.TableViewerContentProvider;
import com.ti.dvt.control.gui.dialogs.FileDialogListener;
import com.ti.dvt.control.gui.dialogs.ShellDialog;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.uia.activities.UIAActivity;
import com.ti.dvt.uia.utils.PersistState;
import com.ti.dvt.uia.utils.RunParam;
import com.ti.dvt.uia.utils.Util;
import com.ti.dvt.util.install.Install;
import com.ti.uia.host.core.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ant.core.AntCorePlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class RunDialog extends TrayDialog {
	// widget constants
	private static final String DIALOG_START = "Start";
	
	/**
	 * Shell titles picked in configureShell by m_dataType 0, 1 and 2; any other value leaves the
	 * title unset.
	 */
	private static final String DIALOG_LIVE_TITLE = "Live Parameters:";
	private static final String DIALOG_FILE_TITLE = "Binary File Parameters:";
	private static final String DIALOG_CSV_TITLE = "CSV File Parameters:";
	
	/**
	 * Group and activity names compared with IActivity.getName in getConfig and okPressed to find
	 * the template activities; when a name does not match, the activity stays null and nothing is
	 * added to the session.
	 */
	private static final String VIEWERS = "Viewers";
	private static final String VIEWERS_JAVA = "Viewers-Java";
	
	/**
	 * Property key under which the chosen CSV path is handed to the copied CSV viewer activity.
	 */
	private static final String CSV_FILE_PATH = "csvFilePath";
	
	private static final String UIA_LOG_VIEWER = "UIA Log Viewer";
	private static final String TRACE_VIEWER = "Trace Viewer";
	private static final String CSV_VIEWER = "CSV Viewer";
	private static final String UIA_JAVA = "UIA-Java";
	
	private static final String CONFIG_FILENAME = "Use config filename:";
	/**
	 * Sentinel entry at index 0 of the config combo. getConfig treats it as a request to
	 * auto-configure from the debugger, and okPressed stores it as an empty config filename.
	 */
	private static final String USE_CURRENT_CONFIGURATION = "Auto-detect configuration from Debug Session";
	
	private static final String CAPTURE_DURATION = "Collect data for:"; 
	private static final String COLLECT_UNTIL_STOPPED = "Until data transfer is manually paused";
	
	private static final String IP_ADDRESS = "IP Address:"; 
	private static final String COM_PORTNAME = "Port Name:"; 
	private static final int SAVE_AS=0 ;
	
	// widget properties
	private static final int LABEL_WIDTH = 0;
	private static final int EDIT_WIDTH = 150;
	/**
	 * Minimum height, in pixels, given to the core table's grid cell.
	 */
	private static final int TABLE_HEIGHT = 100;
	
	//persistent state
	private static PersistState m_state = new PersistState();
	/**
	 * RunParam for this data type, taken from m_state in the constructor or newly made. It stays
	 * null for CSV, so okPressed skips its RunParam update for that type.
	 */
	private RunParam m_runParam = null;
	
	// dialog attributes
	private FileDialogListener m_dataFilenameListener;
	private AnalysisFeatures m_analysisFeatures;
	/**
	 * Capture length in seconds. 0 means collect until the data transfer is paused, which selects
	 * the second radio button when the dialog opens.
	 */
	private int m_duration; // live parameter
	/**
	 * Capture folder from the RunParam, with the extension stripped by the constructor.
	 */
	private String m_captureFilename; // live parameter
	/**
	 * Config file path. It stays null for CSV dialogs and is empty when the auto-detect entry was
	 * used last.
	 */
	private String m_configFilename; // live parameter
	private boolean m_bTransportDataAfter; // live parameter
	private boolean m_bClearExistingData; // live parameter
	
	// dialog widgets
	private Combo m_fileDataCombo;  // file parameter	
	private Table m_coreTable;
	private Combo m_transportCombo;
	private Label m_ipAddressLabel;
	private Combo m_ipAddressCombo;
	private Text m_collectDuration;
	private Button m_transportDataAfter;
	private Button m_clearExistingData;
	private Text m_saveDataFile;
	private Button m_captureFilenameButton;
	private Button m_dataFilenameButton;
	
	private Combo m_sessionCombo;
	/**
	 * Session activity that okPressed adds the new activities to.
	 */
	private IActivity m_parent;
	/**
	 * 0 live, 1 binary file, 2 CSV. It is fixed at construction and tested throughout to decide
	 * which widgets exist, so the widget fields of the other types stay null, for example
	 * m_transportCombo outside live dialogs.
	 */
	private int m_dataType;
	private Button m_configFilenameButton;
	private Composite m_composite;
	private TableViewer m_coreViewer;
	
	/**
	 * Endpoint names of the last loaded config; the list is left unchanged when a reload returns
	 * no config.
	 */
	private ArrayList<String> m_endPointNames;
	/**
	 * Config currently shown. It is null when none could be loaded and for CSV dialogs, and the
	 * refresh methods mostly test it before use.
	 */
	private Session.Config m_config;
	
	private Button m_collectDurationButton;
	private Label m_collectUnits;
	private Button m_ipAddressButton;
	/**
	 * Trace checkbox, created only for live and binary dialogs.
	 */
	private Button m_openTraceButton;
	private Button m_openTraceButton2;
	private Combo m_traceDeviceCombo;
	

	/**
	 * Loads the persisted state and, for live or binary dialogs, copies the saved RunParam fields
	 * into the edit fields used by createDialogArea. The chosen RunParam is handed back to the
	 * state, so a newly created default is kept as well. CSV dialogs only get a default CSV path.
	 */
	public RunDialog(IActivity parent, int dataType) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		
		// load persistent state
		PersistState state = PersistState.load();
		// When loading returns null, the static field keeps whatever state an earlier dialog left
		// in it.
		if (state != null) m_state = state;
		
		this.setHelpAvailable(true);
		m_parent = parent;
		m_dataType = dataType;
		
		// Only live and binary dialogs carry a RunParam. A value other than 0 or 1 that passes
		// this test matches neither case and ends up with a default RunParam.
		if (m_dataType != 2) { // CSV file
			switch (m_dataType) {
			case 0:
				m_runParam = m_state.getLiveParam();
				break;
			case 1:
				m_runParam = m_state.getFileParam();
				break;				
			}				
			// create runParam based on defaults
			if (null == m_runParam) { 
				m_runParam = new RunParam();
			}
	
			// assign runParam variables to local variables
			if (m_runParam != null) {
				// Only these edit copies change while the dialog is open; the RunParam itself is
				// updated in okPressed.
				m_duration = m_runParam.duration;
				
				// The extension is stripped for display, so "capture.bin" becomes "capture". Only a
				// dot in the last path element, after its first character, starts an extension, so
				// ".bin" stays ".bin" and "/tmp/run.1/cap" stays whole.
				int extensionIndex = m_runParam.captureFilename.lastIndexOf('.');
				if (extensionIndex > Math.max(m_runParam.captureFilename.lastIndexOf('/'), m_runParam.captureFilename.lastIndexOf(File.separatorChar)) + 1) {
					m_captureFilename = m_runParam.captureFilename.substring(0, extensionIndex);
				} else {
					m_captureFilename = m_runParam.captureFilename;
				}				
				m_configFilename = m_runParam.configFilename;
				m_bTransportDataAfter = m_runParam.transportDataAfter;
				m_bClearExistingData = m_runParam.clearExistingData;
				
				// Hands the RunParam back to the state, so a newly created default becomes the
				// saved one. okPressed later edits this same object.
				switch (m_dataType) {
				case 0:
					m_state.setLiveParam(m_runParam);
					break;
				case 1:
					m_state.setFileParam(m_runParam);
					break;				
				}			
			}
		}	
		// The CSV path defaults to the workspace DVT directory the first time, and the CSV file
		// combo starts there.
		if (m_state.getCSVFile() == null) {
			m_state.setCSVFile(Install.getWorkspaceDVTDirectory());
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (m_dataType == 0) {
			newShell.setText(DIALOG_LIVE_TITLE);
		} else if (m_dataType == 1) {
			newShell.setText(DIALOG_FILE_TITLE);
		} else if (m_dataType == 2) {
			newShell.setText(DIALOG_CSV_TITLE);
		}
	}
	
	/**
	 * Replaces the default OK label with Start. The Start button is the default button, so Enter
	 * starts the session.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, DIALOG_START, true);		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		m_composite = (Composite) super.createDialogArea(parent);
		// context sensitive help
		switch (m_dataType) {
		case 0:
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ControlGUIPlugin.getDefault().getBundle().getSymbolicName() + ".RunLive");
			break;
		case 1:
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ControlGUIPlugin.getDefault().getBundle().getSymbolicName() + ".RunFile");
			break;
		case 2:
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ControlGUIPlugin.getDefault().getBundle().getSymbolicName() + ".RunCSV");
			break;
		}

		// main parameters group
		Composite inputComposite = new Composite(m_composite, SWT.NONE);
		inputComposite.setLayout(new GridLayout(1, false));
		inputComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// file parameters group
		if (m_dataType != 0) {
			Group typeDataGroup = new Group(inputComposite, SWT.NONE);		
			typeDataGroup.setLayout(new GridLayout(3, false));		
			typeDataGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			Label fileDataLabel = new Label(typeDataGroup, SWT.NONE);
			if (m_dataType == 1) {
				fileDataLabel.setText("Folder Name:");
			} else {
				fileDataLabel.setText("File Name:");
			}
			m_fileDataCombo = new Combo(typeDataGroup, SWT.NONE);
			m_fileDataCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	
			m_dataFilenameButton = new Button(typeDataGroup, SWT.NONE);
			m_dataFilenameButton.setData(m_fileDataCombo);
			m_dataFilenameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			m_dataFilenameButton.setText("...");
			// The final flag is true only for the binary type, whose label reads Folder Name. The
			// *.bin filter is set again for each type at the end of this method.
			m_dataFilenameListener = new FileDialogListener(getShell(), fileDataLabel.getText(), SWT.OPEN, "*.bin", (m_dataType==1));
			m_dataFilenameButton.addListener(SWT.Selection, m_dataFilenameListener);
		}
		
		// session parameters group
		if (m_dataType != 2) {
			Group sessionGroup = new Group(inputComposite, SWT.NONE);		
			sessionGroup.setLayout(new GridLayout(5, false));		
			sessionGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));			

			Label sessionLabel = new Label(sessionGroup, SWT.NONE);
			sessionLabel.setText("Instrumentation (UIA) Config:");
			sessionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			m_sessionCombo = new Combo(sessionGroup, SWT.NONE);
			m_sessionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			((GridData)m_sessionCombo.getLayoutData()).horizontalSpan = 2;
			
			m_sessionCombo.add(USE_CURRENT_CONFIGURATION);
			// A saved config path is added and selected. An empty one, which okPressed writes for
			// auto-detect, selects the sentinel at index 0.
			if (m_configFilename.length() > 0) {
				m_sessionCombo.add(m_configFilename);
				m_sessionCombo.setText(m_configFilename);
			} else {
				m_sessionCombo.select(0);				
			}
	
			// Any selection reloads the config and refreshes every dependent control. The endpoint
			// names come first because setCoreTableData reads them.
			m_sessionCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// get new config
					m_config = getConfig();
					setEndpointNames();
					setCoreTableData();
					setTransport();
					setIPAddress();
					setTraceTableData();
					m_analysisFeatures.refresh();
				}
			});
			m_configFilenameButton = new Button(sessionGroup, SWT.NONE);
			m_configFilenameButton.setData(m_sessionCombo);
			m_configFilenameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			m_configFilenameButton.setText("...");
			m_configFilenameButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Event event = new Event();
					event.widget = (Widget) e.getSource();

					// The sentinel text is cleared before the file dialog runs, and it is put back
					// when the combo is still empty afterwards, so closing the chooser without a
					// choice leaves auto-detect selected rather than a blank entry.
					boolean bUseCurrentConfiguration = false;
					if (m_sessionCombo.getText().equals(USE_CURRENT_CONFIGURATION)) {
						bUseCurrentConfiguration = true;
						m_sessionCombo.setText("");
					}
					FileDialogListener configFileListener = new FileDialogListener(getShell(), CONFIG_FILENAME, SWT.OPEN, "*.usmxml");
					configFileListener.handleEvent(event);
					if (bUseCurrentConfiguration && m_sessionCombo.getText().equals("")) {
						m_sessionCombo.setText(USE_CURRENT_CONFIGURATION);
					}
					
					// get new config
					m_config = getConfig();
					setEndpointNames();
					setCoreTableData();
					setTransport();
					setIPAddress();
					setTraceTableData();
					m_analysisFeatures.refresh();
				}
			});
			Button sessionButton = new Button(sessionGroup, SWT.NONE);
			sessionButton.setText("Create UIA Config File");
			sessionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					
					// Loads the config editor by class name through the Ant core plugin's class
					// loader and looks up its onSaveAs method. Each reflection failure is only
					// printed, and the ShellDialog below is opened with whatever was obtained.
					Object sessionManager = null;
					Class<?> classSessionManager = null;
					Method callMethod = null;
					try {
						classSessionManager = AntCorePlugin.getPlugin().getNewClassLoader().loadClass("com.ti.uia.sessionmgr.view.ui.SmvView$SessionManager");
						sessionManager = classSessionManager.getDeclaredConstructor(Composite.class).newInstance(m_composite);
						callMethod = classSessionManager.getMethod("onSaveAs");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

					ShellDialog shellDialog = new ShellDialog(getShell(), "UIA Config", (Composite) sessionManager, callMethod);
					shellDialog.open();
					
					// A null result means the editor closed without saving. Otherwise the file is
					// added once, selected, and the config reloaded as in the other listeners.
					String fileName = (String) shellDialog.getResult();
					if (fileName != null) { // not cancelled
						// put file in combo box and select it
						if (m_sessionCombo.indexOf(fileName) < 0)  m_sessionCombo.add(fileName);
						m_sessionCombo.setText(fileName);

						// get new config
						m_config = getConfig();
						setEndpointNames();
						setCoreTableData();
						setTransport();
						setIPAddress();
						setTraceTableData();
						m_analysisFeatures.refresh();
					}
				}
			});
		
			m_coreTable = new Table(sessionGroup, SWT.BORDER);
			// Clearing SWT.SELECTED on each erase stops rows from painting a selection highlight,
			// so the core table reads as display only.
			m_coreTable.addListener(SWT.EraseItem, new Listener() {
				public void handleEvent(Event event) {
					if ((event.detail & SWT.SELECTED) != 0) { 
						/* clear SWT.SELECTED flag -- doesn't clear properly using native values */
						event.detail &= ~SWT.SELECTED;
					}
				}
			});			
			
			m_coreTable.setLayoutData(new GridData(GridData.FILL_BOTH));
			((GridData)m_coreTable.getLayoutData()).horizontalSpan = 5;
			((GridData)m_coreTable.getLayoutData()).minimumHeight = TABLE_HEIGHT;
						
			m_coreViewer = new TableViewer(m_coreTable);
			m_coreViewer.setContentProvider(new TableViewerContentProvider());
			
			// transport-specific widgets
			if (m_dataType == 0) { // live parameters
				// transport
				Label transportLabel = new Label(sessionGroup, SWT.NONE);
				transportLabel.setText("Transport:");
				
				// Read-only and disabled. Its entries come from setTransport, which adds the
				// config's transport type.
				m_transportCombo = new Combo(sessionGroup, SWT.READ_ONLY);
				m_transportCombo.setEnabled(false);
				m_transportCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				((GridData)m_transportCombo.getLayoutData()).horizontalSpan = 4;
				// Matches the combo text to the address widgets. TCP/IP and UDP ask for an IP
				// address with Configure Port off. UART and USB ask for a port name, with
				// Configure Port turned on only for UART; for USB the button keeps its previous
				// state. Any other transport disables both.
				m_transportCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Combo combo = (Combo) e.getSource();
						if (combo.getText().equals(Session.TRANSPORT_TCPIP) || combo.getText().equals(Session.TRANSPORT_UDP)) {
							m_ipAddressCombo.setEnabled(true);
							m_ipAddressLabel.setText(IP_ADDRESS);
							m_ipAddressButton.setEnabled(false);
						} else if (combo.getText().equals(Session.TRANSPORT_UART) || combo.getText().equals(Session.TRANSPORT_USB)) {
							m_ipAddressCombo.setEnabled(true); // COM Port
							m_ipAddressLabel.setText(COM_PORTNAME);
							if (combo.getText().equals(Session.TRANSPORT_UART)) {
								m_ipAddressButton.setEnabled(true);
							}
						} else {
							m_ipAddressCombo.setEnabled(false);
							m_ipAddressButton.setEnabled(false);
						}
					}
				});
				
				m_ipAddressLabel = new Label(sessionGroup, SWT.NONE);
				m_ipAddressLabel.setText(IP_ADDRESS);
				
				m_ipAddressCombo = new Combo(sessionGroup, SWT.NONE);
				m_ipAddressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
				((GridData)m_ipAddressCombo.getLayoutData()).horizontalSpan = 3;
				// Scans serial ports only when the address combo first gains focus.
				m_ipAddressCombo.addListener(SWT.FocusIn, new Listener() {
					// Set while the confirmation box is showing. Closing the box returns focus to
					// the combo and fires this listener again, and the flag makes that one extra
					// event return at once.
					boolean bDialogOpen = false;
					@Override
					public void handleEvent(Event event) {
						if (bDialogOpen) {
							bDialogOpen = false;
							return;
						}
						
						// only need to scan once
						if (Util.getComPortMgr().isEmpty() == false) return;

						// state 1: target is running
						if (m_config.getEventTransport().getType().equals(Session.TRANSPORT_USB) && 
								(IDEAdapterManager.getCurrentIDECPU() == null || IDEAdapterManager.getCurrentIDECPU().getTargetRunningState() != 1)) {
							bDialogOpen = true;
							boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Confirm Port Scan", "Note: Since target is not running, it may take up to 30 seconds to show list of ports. Run the target to avoid this delay.");
							if (result) {
								scanCommPorts();
							}
						} else {
							scanCommPorts();
						}
					}
				});
				m_ipAddressCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
					}
				});
				
				// Opens an inline dialog that splits the port text into a name and serial
				// settings, and on OK writes the combined form back into the address combo.
				m_ipAddressButton = new Button(sessionGroup, SWT.NONE);
				m_ipAddressButton.setText("Configure Port");
				m_ipAddressButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Dialog dialog = new Dialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
							// Every group is optional: 1 is the port number, 2 the speed, 3 the
							// data bits, 4 the parity letter and 5 the stop bits. For
							// COM3:115200/8N1 they are 3, 115200, 8, N and 1.
							String regexComPort = "COM(\\d+)?:?(\\d+)?[/\\-\\.]?([78])?([NEOMS])?([12])?"; // Windows
							
							private Text m_portName;
							private Text m_speed;
							private Combo m_dataBits;
							private Combo m_parity;
							private Combo m_stopBits;
							private Button m_settingsButton;
							
							@Override
							protected void configureShell(Shell newShell) {
								super.configureShell(newShell);
								newShell.setText(COM_PORTNAME);
							}
							
							@Override
							protected Control createDialogArea(Composite parent) {
								Composite composite = (Composite) super.createDialogArea(parent);

								// On Linux the same grammar is used with the /dev/ttyACM prefix,
								// so /dev/ttyACM0:9600 gives port 0 and speed 9600.
								if (System.getProperty("os.name").toLowerCase().contains("linux")) {
									regexComPort = "/dev/ttyACM(\\d+)?:?(\\d+)?[/\\-\\.]?([78])?([NEOMS])?([12])?"; // Linux
								}
								Pattern pattern = Pattern.compile(regexComPort);
								Matcher m = pattern.matcher(m_ipAddressCombo.getText());
								// The groups read below come from this full match of the current
								// port text. Text in another form, "" or "/dev/ttyUSB0" say, is
								// matched as the bare prefix: no settings, and its own text as
								// the port name.
								if (!m.matches()) {
									// Because every group is optional, the bare prefix always
									// matches. matches() must run so that the group calls below
									// have a match state and do not throw.
									m = pattern.matcher(regexComPort.substring(0, regexComPort.indexOf('(')));
									m.matches();
								}
								
								composite.setLayout(new GridLayout(2, false));
								composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

								// PortName
								Label portNameLabel = new Label(composite, SWT.NONE);
								portNameLabel.setText(COM_PORTNAME);
								m_portName = new Text(composite, SWT.BORDER);
								if (System.getProperty("os.name").toLowerCase().contains("linux")) {
									// The name is rebuilt from the port number alone, dropping any
									// settings suffix. When there is no number, the raw combo text
									// is kept.
									m_portName.setText((m.group(1) != null) ? "/dev/ttyACM" + m.group(1) : m_ipAddressCombo.getText()); // Linux
								} else {
									m_portName.setText((m.group(1) != null) ? "COM" + m.group(1) : m_ipAddressCombo.getText()); // Windows
								}
								
								// Settings
								m_settingsButton = new Button(composite, SWT.CHECK);
								m_settingsButton.setText("Settings:");
								m_settingsButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
								((GridData)m_settingsButton.getLayoutData()).horizontalSpan = 2;
								// The four setting fields can be edited only while Settings is
								// ticked, and okPressed appends them to the name only in that
								// case.
								m_settingsButton.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										if (((Button)e.getSource()).getSelection()) {
											m_speed.setEnabled(true);
											m_dataBits.setEnabled(true);
											m_parity.setEnabled(true);
											m_stopBits.setEnabled(true);
										} else {
											m_speed.setEnabled(false);
											m_dataBits.setEnabled(false);
											m_parity.setEnabled(false);
											m_stopBits.setEnabled(false);
										}
									}
								});
								
								Label speedLabel = new Label(composite, SWT.NONE);
								speedLabel.setText("Speed:");
								m_speed = new Text(composite, SWT.BORDER);
								// A missing speed falls back to 115200.
								m_speed.setText((m.group(2) != null) ? m.group(2) : "115200");
								
								Label dataBitsLabel = new Label(composite, SWT.NONE);
								dataBitsLabel.setText("Data Bits:");
								m_dataBits = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
								m_dataBits.add("8");
								m_dataBits.add("7");
								// The combos are read-only, so a parsed value is used only when it
								// is one of the listed items. Otherwise the first item is chosen:
								// 8 data bits, None parity and 1 stop bit.
								if (m.group(3) != null && m_dataBits.indexOf(m.group(3)) >= 0) {
									m_dataBits.setText(m.group(3));
								} else {
									m_dataBits.select(0);
								}
								
								// Maps the parity letter to its listed name. The letters are the
								// same set as the regex class, so every parsed letter has a case.
								String parity = m.group(4);
								if (parity != null) {
									switch (parity.charAt(0)) {
									case 'E':
										parity = "Even";
										break;
									case 'M':
										parity = "Mark";
										break;
									case 'N':
										parity = "None";
										break;
									case 'O':
										parity = "Odd";
										break;
									case 'S':
										parity = "Space";
										break;									
									}
								}
								Label parityLabel = new Label(composite, SWT.NONE);
								parityLabel.setText("Parity:");
								m_parity = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
								m_parity.add("None");
								m_parity.add("Odd");
								m_parity.add("Even");
								m_parity.add("Mark");
								m_parity.add("Space");
								if (parity != null && m_parity.indexOf(parity) >= 0) {
									m_parity.setText(parity);
								} else {
									m_parity.select(0);
								}
									
								Label stopBitsLabel = new Label(composite, SWT.NONE);
								stopBitsLabel.setText("Stop Bits:");
								m_stopBits = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
								m_stopBits.add("1");
								m_stopBits.add("2");
								if (m.group(5) != null && m_stopBits.indexOf(m.group(5)) >= 0) {
									m_stopBits.setText(m.group(5));
								} else {
									m_stopBits.select(0);
								}
								
								// SetState
								if (m.group(2) == null && m.group(3) == null && m.group(4) == null && m.group(5) == null) {
									m_settingsButton.setSelection(false);	
									m_speed.setEnabled(false);
									m_dataBits.setEnabled(false);
									m_parity.setEnabled(false);
									m_stopBits.setEnabled(false);
								} else {
									m_settingsButton.setSelection(true);	
									m_speed.setEnabled(true);
									m_dataBits.setEnabled(true);
									m_parity.setEnabled(true);
									m_stopBits.setEnabled(true);
								}
								
								return composite;
							}
							
							@Override
							protected void okPressed() {
								if (m_settingsButton.getSelection()) {
									// Writes name:speed/bits, then parity and stop bits, with the
									// parity cut to its first letter: None, Odd, Even, Mark and
									// Space give N, O, E, M and S, the letters the regex accepts.
									// COM3 at 9600 baud with 7 bits, Even parity and 2 stop bits
									// becomes COM3:9600/7E2, which parses back to the same
									// settings.
									m_ipAddressCombo.setText(m_portName.getText() + ":" + m_speed.getText() + "/" + m_dataBits.getText() + m_parity.getText().charAt(0) + m_stopBits.getText());
								} else {
									m_ipAddressCombo.setText(m_portName.getText());
								}
								super.okPressed();
							}
						};
						dialog.open();
					}
				});
			}
			
			// Emptying the port list makes the focus listener scan again for this dialog instead
			// of reusing the ports an earlier one found.
			Util.getComPortMgr().clear();
			
			// get new config
			m_config = getConfig();
			setEndpointNames();
			setCoreTableData();
			setTransport();
			setIPAddress();
		} else { // CSV File
			// CSV dialogs never load a config, so m_config stays null, this call leaves the
			// endpoint list unset, and the analysis features see no endpoints.
			setEndpointNames();
		}
		
		// Event Actions group
		m_analysisFeatures = new MyAnalysisFeatures(inputComposite);
		m_analysisFeatures.setData("dvt.data.type", "UIA");
		
		// assign run parameter variables to proper widgets
		m_analysisFeatures.setAnalysisTable((AnalysisFeatureTable)m_state.getAnalysisTable());

		m_analysisFeatures.refresh();
				
		if (m_dataType != 2) { // CSV File
			// Trace group
			Group traceGroup = new Group(inputComposite, SWT.NONE);		
			traceGroup.setLayout(new GridLayout(2, false));		
			traceGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
	        m_openTraceButton = new Button(traceGroup, SWT.CHECK);
			m_openTraceButton.setText("Open Hardware STM Trace Viewer\u0085");

			m_openTraceButton.setEnabled(false);
			m_openTraceButton.setSelection(false);
			// Keeps the device combo in step with the trace selection, using the same rule as
			// setTraceTableData.
			m_openTraceButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// disable device combo box when trace is not enabled
					if (m_traceDeviceCombo != null) {
						if ((m_openTraceButton.getEnabled() && m_openTraceButton.getSelection()) || (m_openTraceButton2 != null && m_openTraceButton2.getEnabled() && m_openTraceButton2.getSelection())) {
							m_traceDeviceCombo.setEnabled(true);
						} else {
							m_traceDeviceCombo.deselectAll();
							m_traceDeviceCombo.setEnabled(false);
						}
					}
				}
			});
			
			setTraceTableData();
		}
		
		// live data parameters
		if (m_dataType == 0) { // live parameters
			// capture group
			Group collectDataGroup = new Group(inputComposite, SWT.NONE);		
			collectDataGroup.setLayout(new GridLayout(6, false));		
			collectDataGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
						
			// Two radio buttons choose between a fixed duration and collecting until paused. Only
			// the duration choice allows the seconds field and the Transport Data option.
			m_collectDurationButton = new Button(collectDataGroup, SWT.RADIO);					
			m_collectDurationButton.setText(CAPTURE_DURATION);
			m_collectDurationButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));						
			m_collectDurationButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					m_collectDuration.setEnabled(true);
					m_collectUnits.setEnabled(true);
					m_transportDataAfter.setEnabled(true);
				}
			});
			m_collectDuration = new Text(collectDataGroup, SWT.BORDER);
			m_collectDuration.setText(Integer.toString(m_duration));
			m_collectDuration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			((GridData)m_collectDuration.getLayoutData()).minimumWidth = 30;
			
			m_collectUnits = new Label(collectDataGroup, SWT.NONE);
			m_collectUnits.setText("sec");
			Label space = new Label(collectDataGroup, SWT.NONE);	// spacer						
			space.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			((GridData)space.getLayoutData()).minimumWidth = LABEL_WIDTH;				
			m_transportDataAfter = new Button(collectDataGroup, SWT.CHECK);
			m_transportDataAfter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			m_transportDataAfter.setText("Transport Data only after collection");
			
			new Label(collectDataGroup, SWT.NONE);	// spacer
			Button collectUntilStoppedButton = new Button(collectDataGroup, SWT.RADIO);					
			collectUntilStoppedButton.setText(COLLECT_UNTIL_STOPPED);				
			collectUntilStoppedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));				
			collectUntilStoppedButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Choosing until paused also unticks Transport Data, because a disabled box
					// would otherwise keep its old tick.
					m_collectDuration.setEnabled(false);		
					m_collectUnits.setEnabled(false);
					m_transportDataAfter.setEnabled(false);
					m_transportDataAfter.setSelection(false);
				}
			});
			
			new Label(collectDataGroup, SWT.NONE);	// spacer
			new Label(collectDataGroup, SWT.NONE);	// spacer
			Label space2 = new Label(collectDataGroup, SWT.NONE);	// spacer						
			space2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			((GridData)space2.getLayoutData()).minimumWidth = LABEL_WIDTH;
			
			m_clearExistingData = new Button(collectDataGroup, SWT.CHECK);
			m_clearExistingData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			m_clearExistingData.setText("Clear existing data before collection");
			m_clearExistingData.setSelection(m_bClearExistingData);

			// Save data to folder group
			new Label(collectDataGroup, SWT.NONE); // spacer
			Label saveData = new Label(collectDataGroup, SWT.NONE);
			saveData.setText("Save data to folder also:");
			
			m_saveDataFile = new Text(collectDataGroup, SWT.BORDER);
			m_saveDataFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			((GridData)m_saveDataFile.getLayoutData()).horizontalSpan = 4;
			// Shown with the extension the constructor stripped removed; okPressed saves this text
			// as the new capture folder.
			m_saveDataFile.setText(m_captureFilename);
			
			m_captureFilenameButton = new Button(collectDataGroup, SWT.NONE);
			m_captureFilenameButton.setData(m_saveDataFile);
			m_captureFilenameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			m_captureFilenameButton.setText("...");
			// Uses SWT.SAVE with the folder flag set, like the binary source chooser.
			m_captureFilenameButton.addListener(SWT.Selection, new FileDialogListener(getShell(), "Save data to Folder:", SWT.SAVE, "*.bin", true));
						
			// initialize widget states
			if (m_duration == 0) { // collect until manually paused
				m_collectDurationButton.setSelection(false);
				collectUntilStoppedButton.setSelection(true);
				m_collectDuration.setEnabled(false);
				m_collectUnits.setEnabled(false);
				m_transportDataAfter.setEnabled(false);
				m_transportDataAfter.setSelection(false);
			} else {
				m_collectDurationButton.setSelection(true);
				collectUntilStoppedButton.setSelection(false);
				m_collectDuration.setText(Integer.toString(m_duration));
				m_transportDataAfter.setEnabled(true);
				m_transportDataAfter.setSelection(m_bTransportDataAfter);
			}
			// setTransport ran before these buttons existed and skipped its own check. The
			// clear-data rule for the first transport is therefore applied here, and later config
			// changes go through setTransport.
			if(m_transportCombo.getText().contains(Session.TRANSPORT_JTAG) ) {
				// On ETB/Jtag, we do not support Clear data... So disable this button...
				m_clearExistingData.setEnabled(false);
				m_clearExistingData.setSelection(false);
			}
			else if (m_transportCombo.getText().equals(Session.TRANSPORT_UART) || m_transportCombo.getText().equals(Session.TRANSPORT_USB)) {
				m_clearExistingData.setEnabled(false);
				m_clearExistingData.setSelection(false);
			} else {
				m_clearExistingData.setEnabled(true);
			}

		}
		
		
		// Prefills the source combo with the stripped capture name for binary files or the saved
		// CSV path for CSV, each with its own filter.
		switch (m_dataType){
		case 1:
			m_fileDataCombo.setText(m_captureFilename);
			m_dataFilenameListener.setFilterExtensions("*.bin");			
			break;
		case 2:
			m_fileDataCombo.setText(m_state.getCSVFile());
			m_dataFilenameListener.setFilterExtensions("*.csv");			
			break;					
		default:
			break;
		}
		
		return m_composite;
	}
		
	/**
	 * Rebuilds the name list in config order, keeping empty names; the callers that show them skip
	 * those. With no config, the previous list is left in place.
	 */
	protected void setEndpointNames() {
		if (m_config != null) {
			m_endPointNames = new ArrayList<String>();
			for (Session.Config.Endpoint endPoint : m_config.getEndpoints()) {
				m_endPointNames.add(endPoint.getName());
			}
		}
	}
	
	/**
	 * Shows the config's event transport in the read-only combo and sets the two capture options
	 * to match. Only live dialogs use it.
	 */
	protected void setTransport() {
		if (m_dataType != 0) return; // only applies to live
		
		Session.Config.Transport transport = null;
		if (m_config != null) {
			transport = m_config.getEventTransport();

			// set transport based on transport obtained from config or default to None
			String transportType = Session.TRANSPORT_NONE;				
			if (transport != null) transportType = transport.getType();									
			// JTAG becomes Run-Mode JTAG. With no event transport, or with type None, an endpoint
			// that is a JTAG monitor turns it into Stop-Mode JTAG. Both forms contain
			// TRANSPORT_JTAG, and the contains checks here and in createDialogArea depend on that.
			if (transportType.equals(Session.TRANSPORT_JTAG)) transportType = "Run-Mode " + transportType; 
			
			// set Jtag stop mode if only present in Jtag monitor
			if (transportType.equals(Session.TRANSPORT_NONE)) {
				for (Session.Config.Endpoint endPoint : m_config.getEndpoints()) {
					if (endPoint.isJtagMonitor()) {
						transportType = "Stop-Mode " + Session.TRANSPORT_JTAG;
						break;
					}
				}
			}	
			
			// The entry is added only if it is absent, so reloading the same config does not
			// duplicate it.
			if (m_transportCombo.indexOf(transportType) < 0) {
				m_transportCombo.add(transportType);
			}
									
			m_transportCombo.setText(transportType);
			// These buttons are null until the capture group is built, which happens after the
			// first call from createDialogArea. JTAG, UART and USB transports turn off both Clear
			// existing data and Transport Data; other transports enable both again without
			// changing their ticks.
			if (m_clearExistingData != null && m_transportDataAfter != null) {
				if (m_transportCombo.getText().contains(Session.TRANSPORT_JTAG)) {
					m_clearExistingData.setEnabled(false);
					m_clearExistingData.setSelection(false);
					m_transportDataAfter.setEnabled(false);
					m_transportDataAfter.setSelection(false);
				} else if (m_transportCombo.getText().contains(Session.TRANSPORT_UART) || m_transportCombo.getText().contains(Session.TRANSPORT_USB)) {
					m_clearExistingData.setEnabled(false);
					m_clearExistingData.setSelection(false);
					m_transportDataAfter.setEnabled(false);
					m_transportDataAfter.setSelection(false);
				} else {
					m_clearExistingData.setEnabled(true);
					m_transportDataAfter.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Forces a fresh scan and appends only ports not yet listed, so entries typed or saved earlier
	 * stay in the combo.
	 */
	protected void scanCommPorts() {
		Vector<String> comPorts = Util.getComPortMgr().getList(Util.ComPortMgr.ScanMode.AlwaysScan);
		for (String port : comPorts) {
			if (m_ipAddressCombo.indexOf(port) < 0) m_ipAddressCombo.add(port);
		}
	}
			
	/**
	 * Fills the address combo from the event transport: an IP address for TCP/IP and UDP, a port
	 * name for UART and USB, and nothing for other transports, which disable the combo. Only live
	 * dialogs use it.
	 */
	protected void setIPAddress() {
		if (m_dataType != 0) return; // only applies to live
		
		Session.Config.Transport transport = null;
		if (m_config != null) {
			transport = m_config.getEventTransport();
			if (transport != null && (transport.getType().equals(Session.TRANSPORT_TCPIP) || transport.getType().equals(Session.TRANSPORT_UDP))) {						
				m_ipAddressCombo.setEnabled(true);
				m_ipAddressLabel.setText(IP_ADDRESS);
				m_ipAddressCombo.setText(transport.getAddress());
				m_ipAddressButton.setEnabled(false);
			} else if (transport != null && (transport.getType().equals(Session.TRANSPORT_UART) || transport.getType().equals(Session.TRANSPORT_USB))) {						
				m_ipAddressCombo.setEnabled(true);
				m_ipAddressButton.setEnabled(transport.getType().equals(Session.TRANSPORT_UART));
				m_ipAddressLabel.setText(COM_PORTNAME);
				if (transport.getType().equals(Session.TRANSPORT_UART)) scanCommPorts();

				String addr = transport.getAddress();
				
				// set ipAddressCombo state based on comport scan
				if (addr == null || addr.length() == 0) { // no comport setting in xml file
					if  (m_ipAddressCombo.getItemCount() > 0) { // comport found in scan
						m_ipAddressCombo.select(0);
					} else {
						m_ipAddressCombo.setText("");
					}									
				} else { // comport setting in xml file
					int idx = m_ipAddressCombo.indexOf(addr);
					if (idx < 0) { // not found in scan
						m_ipAddressCombo.add(addr);
						m_ipAddressCombo.setText(addr);
					} else { // found in scan
						m_ipAddressCombo.select(idx);
					}
				}
				
				// add last custom port name if it exists to the combo box
				if ((addr == null || addr.length() == 0) && m_state.getIPAddress() != null && m_state.getIPAddress().length() != 0) {
					int idx = m_ipAddressCombo.indexOf(m_state.getIPAddress());
					if (idx < 0) { // add it since not found
						m_ipAddressCombo.add(m_state.getIPAddress());
						m_ipAddressCombo.setText(m_state.getIPAddress());
					} else { // already exists, just select
						m_ipAddressCombo.select(idx);
					}
				}
			} else {
				m_ipAddressCombo.setEnabled(false);
				m_ipAddressButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Rebuilds the core table. The CoreTable constructor adds the row of column names first, then
	 * one row is added for each named endpoint.
	 */
	protected void setCoreTableData() {
		CoreTable coreTableData = new CoreTable("");
		
		if (m_endPointNames != null) {
			for (String endPointName : m_endPointNames) {
				if (endPointName.length() == 0) continue; // skip no-name endpoints
				
				CoreRow coreRow = new CoreRow();
				coreRow.setValue(CoreTable.CORE, endPointName);
				// Without a config, only the core name is filled in. An endpoint the config cannot
				// find by name is marked as not instrumented.
				if (m_config != null) {
					Session.Config.Endpoint endPoint = m_config.getEndpoint(endPointName);
					if (endPoint != null) {
						coreRow.setValue(CoreTable.INSTRUMENTED, "yes");
						coreRow.setValue(CoreTable.SYMBOL_FILE, endPoint.getOutFile());
						// Integer division truncates: 200000000 Hz shows 200, and 1500000 Hz shows
						// 1.
						coreRow.setValue(CoreTable.CPU_SPEED, Long.toString(endPoint.getClockFreq()/1000000L));  /* Hz to MHz */
						coreRow.setValue(CoreTable.CYCLES_PER_TICK, Long.toString(endPoint.getCyclePerTick()));
					} else {
						coreRow.setValue(CoreTable.INSTRUMENTED, "no");
					}
				}
				coreTableData.addRow(coreRow);
			}
		}
		m_coreViewer.setInput(coreTableData);
	}
	
	
	/**
	 * Enables and ticks the trace checkbox only for an STM event transport, then brings the device
	 * combo in line with it. It is called only after the trace group exists, because it reads
	 * m_openTraceButton.
	 */
	protected void setTraceTableData() {
		if (m_dataType != 2) { // CSV File
			Session.Config.Transport transport = null;
			if (m_config != null) {
				transport = m_config.getEventTransport();
			}
			if (transport != null && transport.getType().equals(Session.TRANSPORT_STM)) {
				m_openTraceButton.setEnabled(true);
				m_openTraceButton.setSelection(true);
			} else {
				m_openTraceButton.setEnabled(false);
				m_openTraceButton.setSelection(false);
			}
		}
		
		// get list of devices
		UIAActivity.STMInfo stmInfo = new UIAActivity.STMInfo();
		stmInfo.parse(m_config);

		// disable device combo box when trace is not enabled
		if (m_traceDeviceCombo != null) {
			if ((m_openTraceButton.getEnabled() && m_openTraceButton.getSelection()) || (m_openTraceButton2 != null && m_openTraceButton2.getEnabled() && m_openTraceButton2.getSelection())) {
				m_traceDeviceCombo.setEnabled(true);
			} else {
				m_traceDeviceCombo.deselectAll();
				m_traceDeviceCombo.setEnabled(false);
			}
		}
	}
	
	
	/**
	 * Asks the UIA Log Viewer activity under the UIA-Java group for a config: auto-detected from
	 * the debugger for the sentinel entry, or opened from the path in the combo. Returns null for
	 * CSV or when no such activity exists; when several match, the last one wins.
	 */
	protected Session.Config getConfig() {
		Session.Config config = null;

		// find the UIA log viewer activity and get its config
		for (IActivity activity : ActivityManager.get().getActivities()) {
			switch (m_dataType) {
			case 0:
			case 1:
				// open config file 
				if (activity.getName().equals(UIA_JAVA)) {
					for (IActivity child : activity.getChildren()) {
						if (child.getName().equals(UIA_LOG_VIEWER) && child instanceof UIAActivity) {
							UIAActivity uiaActivity = (UIAActivity) child;
							String configFile = m_sessionCombo.getText();
							if (configFile.equals(USE_CURRENT_CONFIGURATION)) {
								config = uiaActivity.autoConfigFromDebugger();
							} else {
								config = uiaActivity.openConfig(m_sessionCombo.getText());
							}
						}
					}
				}
				break;
			case 2:
				//no Config 
				break;
			}
		}
		return config;
	}
	
	/**
	 * Checks the input, saves the widget values, builds the session activities and persists the
	 * state. A failed check returns before super.okPressed, so the dialog stays open.
	 */
	@Override
	protected void okPressed() {

		// Initialize variables to their default values
		int duration = 0;
		String captureFilename = null;
		String configFilename = null;
		boolean transportDataAfter = true;
		boolean clearExistingData = false;
		
		// Check for valid values
		if ((m_ipAddressCombo != null) && (m_ipAddressCombo.isEnabled() == true) && (m_ipAddressCombo.getText().length() == 0)) {
			// The message names the field through the label's current text, IP Address or Port
			// Name.
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Missing Information", "Please fill in " + m_ipAddressLabel.getText());
			return;
		}
		
		// save values from widgets
		switch (m_dataType) {
		case 0: // Live
			// A blank or non-numeric duration leaves 0, which the next opening shows as until
			// paused; the until-paused choice always saves 0.
			if (m_collectDurationButton.getSelection()) {
				String sCollectDuration = m_collectDuration.getText();
				if (sCollectDuration != null && sCollectDuration.length() > 0) {
					try {
						duration = Integer.parseInt(sCollectDuration);
					} catch (NumberFormatException e) {} // ignore
				}
			} else {
				duration = 0;
			}
			configFilename = m_sessionCombo.getText();
			captureFilename = m_saveDataFile.getText();
			transportDataAfter = m_transportDataAfter.getSelection();
			clearExistingData = m_clearExistingData.getSelection();
			
			// Creates the save folder, with any missing parents, before the session starts.
			File captureFile = new File(captureFilename);
			if (captureFile != null) {
				if (!captureFile.exists())
					captureFile.mkdirs();
			}
			
			break;
		case 1: // Binary File
			configFilename = m_sessionCombo.getText();
			captureFilename = m_fileDataCombo.getText();
			break;
		case 2: // CSV File
			// CSV dialogs save only the chosen path; the RunParam and config steps below are
			// skipped for them.
			m_state.setCSVFile(m_fileDataCombo.getText());
			break;
		}

		if (m_dataType != 2) { // CSV File
			// The sentinel is saved as an empty name, which the next dialog turns back into the
			// auto-detect selection.
			if (configFilename != null && configFilename.equals(USE_CURRENT_CONFIGURATION)) {
				configFilename = "";
			}


			// save values to xml
			if (m_config != null) {
				// update transport address in xml file
				if (m_ipAddressCombo != null) {
					// The chosen address goes into both the event and the message transport of the
					// in-memory config, which is later passed to the activity as uiaConfig. UART
					// and USB ports are also kept in the state for setIPAddress.
					Session.Config.Transport transport = m_config.getEventTransport();
					String address = m_ipAddressCombo.getText();
					if (transport != null && address != null && address.length() > 0) {
						
						// update state
						if (transport.getType().equals(Session.TRANSPORT_UART) || transport.getType().equals(Session.TRANSPORT_USB)) {
							m_state.setIPAddress(address);
						}
						
						// update event transport
						transport.setAddress(address);
						
						// update message transport
						transport = m_config.getMsgTransport();
						if (transport != null) {
							transport.setAddress(address);
						}
					}
				}
					
				if (m_traceDeviceCombo != null && m_traceDeviceCombo.getEnabled()) {
					m_config.customProperties.setProperty("DeviceName", m_traceDeviceCombo.getText());
				}
				
				// Only a config opened from a file is written back; an auto-detected one lives
				// only in memory. A write failure is printed, and the session still starts.
				if (configFilename.length() > 0) {
					try {
						m_config.store(configFilename, null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// save values to run parameters
			if (m_runParam != null) {
				// These fields go into the RunParam object the constructor passed to setLiveParam
				// or setFileParam; no setter is called again before m_state.save().
				m_runParam.duration = duration;
				m_runParam.captureFilename = captureFilename;
				m_runParam.configFilename = configFilename;
				m_runParam.transportDataAfter = transportDataAfter;
				m_runParam.clearExistingData = clearExistingData;
			}
		}
		
		// wait for all pending activities to finish adding
		while (ActivityManager.get().numActivitiesAdding() > 0) {
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}				
		}

		// create activities and put them in session
		IActivity uiaActivity = null;
		IActivity traceActivity = null;

		// determine if the CSV file holds trace data
		boolean bTraceCSV = false;
		// A CSV file whose first line contains Trace Status is treated as trace data: it opens in
		// the Trace Viewer instead of the CSV Viewer and gets no analysis actions. A missing file
		// or a read error leaves it as plain CSV.
		if (m_dataType == 2) {
			File csvFile = new File(m_fileDataCombo.getText());
			if (csvFile.exists()) {
				BufferedReader csvFileReader;
				try {
					csvFileReader = new BufferedReader(new FileReader(csvFile));
					String header = csvFileReader.readLine();
					if (header != null && header.contains("Trace Status")) bTraceCSV = true;	
					csvFileReader.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}					
			}
		}
		
		// only the first child of each activity group is checked
		for (IActivity activity : ActivityManager.get().getActivities()) {
			switch (m_dataType) {
			// Live and binary runs copy the UIA Log Viewer template and pass it the RunParam and
			// config; the Trace Viewer is copied only when trace was ticked.
			case 0: // Live
				if (activity.getName().equals(UIA_JAVA)) {
					Iterator<? extends IActivity> children = activity.getChildren().iterator();
					if (children.hasNext()) {
						IActivity child = children.next();
						if (child.getName().equals(UIA_LOG_VIEWER)) {
							uiaActivity = child.copy();
							uiaActivity.setName("Live Session");
							uiaActivity.setProperty("runParam", m_runParam);
							uiaActivity.setProperty("uiaConfig", m_config);
						}
					}							
				} else if (activity.getName().equals(VIEWERS_JAVA)){		
					if (m_openTraceButton.getSelection() || (m_openTraceButton2 != null && m_openTraceButton2.getSelection())) {
						Iterator<? extends IActivity> children = activity.getChildren().iterator();
						if (children.hasNext()) {
							IActivity child = children.next();
							if (child.getName().equals(TRACE_VIEWER)) {
								traceActivity = child.copy();
								String endpoint = null;
								// The live trace viewer is tied to the first config endpoint and
								// given the capture folder as its auto-save folder.
								if (m_config != null && m_config.getEndpoints() != null) endpoint = m_config.getEndpoints().get(0).getName();
								traceActivity.setProperty("auto_open", "LIVE");
								traceActivity.setProperty("auto_open.endpoint_name", endpoint);
								TraceViewerManager.getDefault().getConnectedTraceNames();
								TraceViewerManager.getDefault().setAutoSaveFolder(captureFilename);
								TraceViewerManager.getDefault().clearEtbDrainCapture();
							}
						}
					}
				}
				break;
			case 1: // Binary File
				if (activity.getName().equals(UIA_JAVA)) {					
					Iterator<? extends IActivity> children = activity.getChildren().iterator();
					if (children.hasNext()) {
						IActivity child = children.next();
						if (child.getName().equals(UIA_LOG_VIEWER)) {
							uiaActivity = child.copy();
							uiaActivity.setName("Binary File");
							uiaActivity.setProperty("runParam", m_runParam);
							uiaActivity.setProperty("uiaConfig", m_config);
						}
					}							
				} else if (activity.getName().equals(VIEWERS_JAVA)){		
					if (m_openTraceButton.getSelection() || (m_openTraceButton2 != null && m_openTraceButton2.getSelection())) {
						Iterator<? extends IActivity> children = activity.getChildren().iterator();
						if (children.hasNext()) {
							IActivity child = children.next();
							if (child.getName().equals(TRACE_VIEWER)) {
								traceActivity = child.copy();
								// For a binary source, the trace viewer is set to auto-open the
								// saved file, with the chosen folder as its save folder.
								traceActivity.setProperty("auto_open", "AUTO_SAVED_FILE");
								TraceViewerManager.getDefault().setAutoSaveFolder(captureFilename);
							}
						}
					}
				}
				break;
			case 2: // CSV File
				if (bTraceCSV) {
					if (activity.getName().equals(VIEWERS_JAVA)) {
						// For trace CSV data every child is scanned, unlike in the other cases,
						// and the last Trace Viewer found is used.
						for (IActivity child : activity.getChildren()) {
							if (child.getName().equals(TRACE_VIEWER)) uiaActivity = child.copy();
						}
					}
				} else {				
					if (activity.getName().equals(VIEWERS)) {
						Iterator<? extends IActivity> children = activity.getChildren().iterator();
						if (children.hasNext()) {
							IActivity child = children.next();
							if (child.getName().equals(CSV_VIEWER)) {
								uiaActivity = child.copy();
								uiaActivity.setName("CSV File");
								// The CSV viewer receives the chosen path under csvFilePath.
								uiaActivity.setProperty(CSV_FILE_PATH, m_fileDataCombo.getText());
							}
						}
					}
				}
				break;
			}
		}

		// add the activities to the session, with the analysis features
		if (uiaActivity != null) {
			ArrayList<IAction> actions = m_analysisFeatures.getActions();
			if (m_dataType == 2 && bTraceCSV) actions = null; // don't add analysis features for trace.csv data
			ActivityManager.get().addActivityToSession(uiaActivity, m_parent, actions);

			if (traceActivity != null) {
				if (m_openTraceButton.getSelection()){
					ActivityManager.get().addActivityToSession(traceActivity.copy(), m_parent);
				}
				if (m_openTraceButton2 != null && m_openTraceButton2.getSelection()){
					ActivityManager.get().addActivityToSession(traceActivity.copy(), m_parent);
				}
			}			
		}
		
		// save run parameters to state
		m_state.setAnalysisTable(m_analysisFeatures.getAnalysisTable());
		m_state.save();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {

		super.cancelPressed();
	}
	
	@Override
	protected void buttonPressed(int id) {
		if (id == IDialogConstants.CLIENT_ID) {
			FileDialogListener saveConfigListener = new FileDialogListener(getShell(), "config.xml", SWT.SAVE, "*.xml");
			Text t = new Text(getButton(id).getParent(), SWT.BORDER);
			Event e = new Event();
			e.widget = getButton(id);
			e.widget.setData(t);
			saveConfigListener.handleEvent(e);
		} else {
			super.buttonPressed(id);
		}
	}
	
	/**
	 * Five-column model for the core table. The constructor sets a first row whose cells hold the
	 * column names themselves.
	 */
	protected static class CoreTable extends TreeTable {
		protected static final String CORE = "Cores";
		protected static final String INSTRUMENTED = "Instrumented";
		protected static final String SYMBOL_FILE = "Symbol File";
		protected static final String CPU_SPEED = "Timestamp Freq. (MHz)";
		protected static final String CYCLES_PER_TICK = "Cycles per tick";
		
		/**
		 * Column names in display order, passed to the TreeTable constructor.
		 */
		@SuppressWarnings("hiding")
		private static final String[] m_defaultItems = {
			CORE, 
			INSTRUMENTED,
			SYMBOL_FILE,
			CPU_SPEED,
			CYCLES_PER_TICK
		};


		public CoreTable(String label) {
			super(label, m_defaultItems);
			
			CoreRow coreRow = new CoreRow();
			this.setRow(coreRow);
			for (String name : coreRow.getItems()) {
				coreRow.setValue(name, name);
			}
		}
	}

	/**
	 * Each handler runs the widget when it implements IRun and ignores it otherwise.
	 */
	protected static class CoreRow extends TreeTable.TreeRow {
		
		public void instrumented(ConfigWidget actionWidget) {
			if (actionWidget instanceof IRun) {
				((IRun)actionWidget).run();
			}
		}
		
		public void symbolFile(ConfigWidget actionWidget) {
			if (actionWidget instanceof IRun) {
				((IRun)actionWidget).run();
			}
		}
		
	}


	/**
	 * Supplies the endpoint list to the analysis features from the dialog's current state. Live
	 * and binary dialogs with a config list every config endpoint, empty names included. Otherwise
	 * the cached names are used with empty ones skipped, which gives an empty list for CSV.
	 */
	public class MyAnalysisFeatures extends AnalysisFeatures {
		public MyAnalysisFeatures(Composite parent) {
			super(parent, null);			
		}
		
		@Override
		protected Vector<String> getEndPoints() {
			Vector<String> endPoints = new Vector<String>();
			if (m_dataType != 2 && m_config != null) {
				for (Session.Config.Endpoint endPoint : m_config.getEndpoints()) {
					endPoints.add(endPoint.getName());
				}
			} else if (m_endPointNames != null) {
				for (String endPointName : m_endPointNames) {
					if (endPointName.length() == 0) continue;	// skip no-name endpoints
					endPoints.add(endPointName);
				}
			}
			return endPoints;
		}
	}

	/**
	 * Single-column model built the same way as CoreTable, with a first row holding the column
	 * name.
	 */
	protected static class TraceTable extends TreeTable {
		protected static final String TRACE = "Trace";

		@SuppressWarnings("hiding")
		private static final String[] m_defaultItems = {
			TRACE
		};


		public TraceTable(String label) {
			super(label, m_defaultItems);
			
			TraceRow traceRow = new TraceRow();
			this.setRow(traceRow);
			for (String name : traceRow.getItems()) {
				traceRow.setValue(name, name);
			}
		}
	}

	/**
	 * Maps each check label to its ticked state; TraceRow reads and updates cells stored as this
	 * type.
	 */
	protected class TraceChecks extends HashMap<String, Boolean> {
		private static final long serialVersionUID = 1L;
	}
	
	protected static class TraceRow extends TreeTable.TreeRow {
		
		/**
		 * Builds the cell for one column. A stored TraceChecks with entries becomes a checkbox
		 * cell wired to runAction, a String becomes a label, and anything else becomes an empty
		 * label. A check requested as disabled is still enabled once any check in the Trace column
		 * is ticked.
		 */
		protected TableCellInfo getCheckInfo(String name, boolean bEnabled) {
			TableCellInfo cellInfo = new TableCellInfo(this);
			cellInfo.setDescription(name);
	
			Object object = this.getValue(name);
			if (object != null && object instanceof TraceChecks && ((TraceChecks)object).size() > 0) {
				cellInfo.setMode(TableCellInfo.Mode.CHECKBOX);
				cellInfo.setAction("runAction");
				
				// checkbox subitems
				for (Map.Entry<String, Boolean> entry: ((TraceChecks)object).entrySet()) {
					ConfigCheck check = new ConfigCheck();
					check.setText(entry.getKey());
					check.setCheck(entry.getValue());
					if (!bEnabled) {
						object = this.getValue(TraceTable.TRACE);
						if (object != null && object instanceof TraceChecks) {
							for (boolean bCheck : ((TraceChecks)object).values()) {
								if (bCheck) {
									bEnabled = true;
									break;
								}
							}
						}
					}
					check.setEnabled(bEnabled);
					cellInfo.addActionWidget(check);
				}
			} else if (object != null && object instanceof String) {
				// unique value for column
				String value = object.toString();
				cellInfo.setLabel(value);
			} else {
				cellInfo.setLabel("");
			}
			return cellInfo;
		}	
				
		/**
		 * The Trace column is always requested as enabled.
		 */
		public TableCellInfo getTraceInfo() {
			return this.getCheckInfo(TraceTable.TRACE, true);
		}

		/**
		 * Toggles the clicked check and records its new state under its text in the TraceChecks of
		 * the cell's column. The value stored there must be a TraceChecks, or the cast fails.
		 */
		public void runAction(ConfigWidget actionWidget, TableCellInfo info) {
			// handle checkbox mode
			actionWidget.setCheck(!actionWidget.getCheck());
			TraceChecks traceChecks = (TraceChecks)this.getValue(info.getDescription());
			traceChecks.put(actionWidget.getText(), actionWidget.getCheck());
		}
	}
	
}
