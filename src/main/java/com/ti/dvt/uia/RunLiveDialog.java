package com.ti.dvt.uia;

import com.ti.dvt.control.gui.dialogs.FileDialogListener;
import com.ti.dvt.uia.utils.RunParam;
import com.ti.dvt.uia.utils.Util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for the parameters of a live run
 */
public class RunLiveDialog extends Dialog {
	// Strings, used in multiple locations
	private static final String COLLECT_UNITS = "sec";
	private static final String DIALOG_TITLE 	= "Run Live Parameters:";
	private static final String CAPTURE_DURATION	= "Collect data for:";	
	private static final String DEFAULT_DURATION = "5";
	private static final String COLLECT_UNTIL_STOPPED = "Until stop is requested";
	private static final String CAPTURE_FILENAME 	= "Save data to filename:";
	private static final String USE_CURRENT_CONFIGURATION = "Auto-detect configuration from Debug Session";
	private static final String CONFIG_FILENAME	= "Use config filename:";
	
	private static final int LABEL_WIDTH = 150;
	private static final int EDIT_WIDTH = 150;
	
	/**
	 * RunParam object describing runs requested by the user
	 */
	private RunParam m_runParam;
	
	/**
	 * GUI objects that need to be accessed after being created
	 */
	private Text 	m_captureFilename;				// Capture filename
	private Text	m_collectDuration;
	private Label	m_collectUnits;
	private Button 	m_captureFilenameButton;
	private Text 	m_configFilename;				// Config filename
	private Button	m_configFilenameButton;
	private Button	m_collectDurationButton;
	private Button	m_captureDataButton;
	private Button 	m_configButton;
			
	/**
	 * Create the dialog with the given parent shell
	 */
	protected RunLiveDialog(Shell parentShell) {
		super(parentShell);
		// Title bar and close box only. Closing from the title bar returns Window.CANCEL, like the
		// Cancel button.
		setShellStyle(SWT.CLOSE | SWT.TITLE);
	}

	/**
	 * Set the RunParam object
	 * @param runParam The RunParam object
	 */
	public void setRunParam(RunParam runParam) {
		// Must be called before open(). createDialogArea reads this object, and okPressed writes
		// the user's choices back into the same instance.
		this.m_runParam = runParam;
	}
	
	/**
	 * Return the RunParam object.
	 * Note that the dialog may have modified the object.
	 * @return RunParam object
	 */
	public RunParam getConnectParam() {
		return (m_runParam);
	}
	
	/**
	 * Close the dialog
	 */
	@Override
	public boolean close() {
		return (super.close());
	}
	
	/**
	 * Configure the shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DIALOG_TITLE);
	}
	
	/**
	 * Create the dialog (specify capture duration, capture file, and config parameters)
	 *   The caller has ensure that RunParam has defaults set-up
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite inputComposite;
		Group groupOfButtons;

		inputComposite = new Composite(composite, SWT.NONE);
		// Single column, so each of the three groups below takes a full row.
		inputComposite.setLayout(new GridLayout(1, false));
		
		//------------------------------------------------------------------------------------------
		// Group that configures how long to collect data
		//------------------------------------------------------------------------------------------
		groupOfButtons = new Group(inputComposite, SWT.NONE);
		// Each choice gets its own Group because SWT makes radio buttons exclusive only among
		// siblings of one parent. With one shared parent, only one of all six buttons could be
		// selected.
		groupOfButtons.setLayout(new GridLayout(3, false));
		groupOfButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Button to collect data for a certain # of seconds
		m_collectDurationButton = new Button(groupOfButtons, SWT.RADIO);
		m_collectDurationButton.setText(CAPTURE_DURATION);
		m_collectDurationButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) m_collectDurationButton.getLayoutData()).widthHint = LABEL_WIDTH;
		m_collectDurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_collectDuration.setEnabled(true);
				m_collectUnits.setEnabled(true);
			}
		});
		
		m_collectDuration = new Text(groupOfButtons, SWT.BORDER);
		// This value stays when duration is 0 (until stopped), so switching to timed collection
		// starts from 5 seconds. A non-zero duration replaces it below.
		m_collectDuration.setText(DEFAULT_DURATION);
		m_collectDuration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) m_collectDuration.getLayoutData()).minimumWidth = EDIT_WIDTH;
		
		m_collectUnits = new Label(groupOfButtons, SWT.NONE);
		m_collectUnits.setText(COLLECT_UNITS);
				
		// Button to collect data until the user stops the capture
		Button collectUntilStoppedButton = new Button(groupOfButtons, SWT.RADIO);
		collectUntilStoppedButton.setText(COLLECT_UNTIL_STOPPED);
		collectUntilStoppedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) collectUntilStoppedButton.getLayoutData()).widthHint = LABEL_WIDTH;
		collectUntilStoppedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_collectDuration.setEnabled(false);
				m_collectUnits.setEnabled(false);
			}
		});
		
		//------------------------------------------------------------------------------------------
		// Group that configures where to store raw capture data
		//------------------------------------------------------------------------------------------
		groupOfButtons = new Group(inputComposite, SWT.NONE);
		groupOfButtons.setLayout(new GridLayout(3, false));
		groupOfButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Button to collect data to a file.  Radio buttons indicate what the use wants.
		m_captureDataButton = new Button(groupOfButtons, SWT.RADIO);
		m_captureDataButton.setText(CAPTURE_FILENAME);
		m_captureDataButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) m_captureDataButton.getLayoutData()).widthHint = LABEL_WIDTH;
		m_captureDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_captureFilename.setEnabled(true);
				m_captureFilenameButton.setEnabled(true);
			}
		});
				
		m_captureFilename = new Text(groupOfButtons, SWT.BORDER);
		m_captureFilename.setData(m_runParam);
		m_captureFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		m_captureFilename.setText(m_runParam.captureFilename);
		((GridData) m_captureFilename.getLayoutData()).minimumWidth = EDIT_WIDTH;
		m_captureFilenameButton = new Button(groupOfButtons, SWT.NONE);
		m_captureFilenameButton.setData(m_captureFilename);
		m_captureFilenameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		m_captureFilenameButton.setText("...");
		// SWT.SAVE matches the "Save data to" choice. The config picker below uses SWT.OPEN.
		m_captureFilenameButton.addListener(SWT.Selection, new FileDialogListener(getShell(), CAPTURE_FILENAME, SWT.SAVE, "*.bin"));

		// Button to not collect data to a file
		Button doNotCaptureDataButton = new Button(groupOfButtons, SWT.RADIO);
		doNotCaptureDataButton.setText("Do not save data to file");
		doNotCaptureDataButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) doNotCaptureDataButton.getLayoutData()).widthHint = LABEL_WIDTH;
		doNotCaptureDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_captureFilename.setEnabled(false);
				m_captureFilenameButton.setEnabled(false);
			}
		});
		// Overridden by the defaults block below, which sets both radio buttons of this group.
		doNotCaptureDataButton.setSelection(true);

		//------------------------------------------------------------------------------------------
		// Group that configures where to get the configuration used to gather the data
		//------------------------------------------------------------------------------------------
		groupOfButtons = new Group(inputComposite, SWT.NONE);
		groupOfButtons.setLayout(new GridLayout(3, false));
		groupOfButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button useCurrentConfigButton = new Button(groupOfButtons, SWT.RADIO);
		useCurrentConfigButton.setText(USE_CURRENT_CONFIGURATION);
		useCurrentConfigButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) useCurrentConfigButton.getLayoutData()).widthHint = LABEL_WIDTH;
		((GridData) useCurrentConfigButton.getLayoutData()).horizontalSpan = 2;	// An empty label fills the third column
		useCurrentConfigButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_configFilename.setEnabled(false);
				m_configFilenameButton.setEnabled(false);
			}
		});
	
		new Label(groupOfButtons, SWT.NONE);	// Third column
		
		// Button to specify the config filename.  Radio buttons indicate what the use wants.
		m_configButton = new Button(groupOfButtons, SWT.RADIO);
		m_configButton.setText(CONFIG_FILENAME);
		m_configButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) m_configButton.getLayoutData()).widthHint = LABEL_WIDTH;	 
		m_configButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_configFilename.setEnabled(true);
				m_configFilenameButton.setEnabled(true);
			}
		});
				
		m_configFilename = new Text(groupOfButtons, SWT.BORDER);
		m_configFilename.setData(m_runParam);
		m_configFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		m_configFilename.setText(m_runParam.configFilename);
		((GridData) m_configFilename.getLayoutData()).minimumWidth = EDIT_WIDTH;
		
		m_configFilenameButton = new Button(groupOfButtons, SWT.NONE);
		m_configFilenameButton.setData(m_configFilename);
		m_configFilenameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		m_configFilenameButton.setText("...");
		m_configFilenameButton.addListener(SWT.Selection, new FileDialogListener(getShell(), CONFIG_FILENAME, SWT.OPEN, "*." + Util.UIA_CFG_EXT));
		
		//------------------------------------------------------------------------------------------
		// Select the initial defaults
		//------------------------------------------------------------------------------------------
		// Do the collection buttons
		if (m_runParam.duration == 0) {
			// duration 0 means collect until stopped. Any other value selects the timed option and
			// is shown in the field. setSelection fires no selection listener, so the field and
			// units label are disabled by hand.
			m_collectDurationButton.setSelection(false);
			collectUntilStoppedButton.setSelection(true);
			m_collectDuration.setEnabled(false);
			m_collectUnits.setEnabled(false);
		} else {
			m_collectDurationButton.setSelection(true);
			collectUntilStoppedButton.setSelection(false);
			// Shows the stored number as decimal text, e.g. 10 as "10". okPressed parses it back.
			m_collectDuration.setText(Integer.toString(m_runParam.duration));
		}
		
		// Do the capture buttons
		if (m_runParam.captureFilename != null && m_runParam.captureFilename.length() > 0) {
			// A non-empty capture filename selects saving to that file. Null or empty selects "do
			// not save", with the field and browse button disabled.
			m_captureDataButton.setSelection(true);
			doNotCaptureDataButton.setSelection(false);
			m_captureFilename.setText(m_runParam.captureFilename);
		} else {
			m_captureDataButton.setSelection(false);
			doNotCaptureDataButton.setSelection(true);
			m_captureFilename.setEnabled(false);
			m_captureFilenameButton.setEnabled(false);			
		}
		
		// Do the config file buttons
		if (m_runParam.configFilename != null && m_runParam.configFilename.length() > 0) {
			// A non-empty config filename selects the file option. Null or empty selects
			// auto-detection from the debug session.
			useCurrentConfigButton.setSelection(false);
			m_configButton.setSelection(true);
			m_configFilename.setText(m_runParam.configFilename);
		} else {
			useCurrentConfigButton.setSelection(true);
			m_configButton.setSelection(false);
			m_configFilename.setEnabled(false);
			m_configFilenameButton.setEnabled(false);			
		}
		
		return (composite);
	}
	
	/**
	 * Save the changes the user made in text boxes
	 */
	@Override
	protected void okPressed() {
		// The caller knows that RunParam is defaulted.  We just
		// need to replace things altered by the user.
		if (m_collectDurationButton.getSelection()) {
			// Text like "", "5s" or "1.5", or values beyond the int range, get a warning and
			// leave okPressed before any field is written or the dialog closes. Typing 0 stores
			// 0, the same value as "until stopped".
			try {
				m_runParam.duration = Integer.parseInt(m_collectDuration.getText());
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(getShell(), "Missing Information", "Please fill in " + CAPTURE_DURATION + " in whole seconds");
				return;
			}
		} else {
			// 0 is the value createDialogArea tests for when choosing "until stopped".
			m_runParam.duration = 0;
		}
			
		if (m_captureDataButton.getSelection()) {
			m_runParam.captureFilename = m_captureFilename.getText();
		} else {
			// "" means no capture file and matches the emptiness test in createDialogArea.
			m_runParam.captureFilename = "";
		}
		
		if (m_configButton.getSelection()) {
			m_runParam.configFilename = m_configFilename.getText();	
		} else {
			m_runParam.configFilename = "";
		}
		
		// Must come last: super.okPressed sets OK and closes the dialog, disposing the widgets
		// read above.
		super.okPressed();
	}
	
	/**
	 * Cancel the dialog
	 */
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}	
}
