package com.ti.dvt.uia;

import com.ti.dvt.control.gui.dialogs.FileDialogListener;
import com.ti.dvt.uia.utils.RunParam;
import com.ti.dvt.uia.utils.Util;

import org.eclipse.jface.dialogs.Dialog;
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
 * Dialog for the capture file and config file parameters of a run
 */
public class RunFileDialog extends Dialog {
	// Strings, used in multiple locations
	private static final String DIALOG_TITLE 	= "File Parameters:";
	private static final String CAPTURE_FILENAME 	= "Filename:";
	private static final String USE_CURRENT_CONFIGURATION = "Use Debug Session Configuration";
	private static final String CONFIG_FILENAME	= "Use Config Filename:";
	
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
	private Text 	m_configFilename;				// Config filename
	private Button	m_configFilenameButton;
	private Button 	m_configButton;
			
	/**
	 * Create the dialog with the given parent shell
	 */
	protected RunFileDialog(Shell parentShell) {
		super(parentShell);
		// Title bar and close box only, so the dialog cannot be resized. Closing it from the title
		// bar gives Window.CANCEL, the same as the Cancel button.
		setShellStyle(SWT.CLOSE | SWT.TITLE);
	}

	/**
	 * Set the RunParam object
	 * @param runParam The RunParam object
	 */
	public void setRunParam(RunParam runParam) {
		// Must be called before open(). createDialogArea reads this object. okPressed writes the
		// user's choices straight back into it.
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
	 * Create the dialog (specify capture and config parameters)
	 *   The caller has ensure that RunParam has defaults set-up
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite inputComposite;
		Label label;
		Button button;
		GridData gridData;
		
		inputComposite = new Composite(composite, SWT.NONE);
		// Three columns: label, text field, browse button. The config group below spans all three.
		inputComposite.setLayout(new GridLayout(3, false));
		
		//------------------------------------------------------------------------------------------
		// File capture name
		//------------------------------------------------------------------------------------------
		label = new Label(inputComposite, SWT.NONE);
		label.setText(CAPTURE_FILENAME);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		gridData = (GridData) label.getLayoutData();
		gridData.widthHint = LABEL_WIDTH;
				
		m_captureFilename = new Text(inputComposite, SWT.BORDER);
		m_captureFilename.setData(m_runParam);
		
		m_captureFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// SWT's Text.setText rejects null, so captureFilename must be non-null here, though it may
		// be empty.
		m_captureFilename.setText(m_runParam.captureFilename);
		gridData = (GridData) m_captureFilename.getLayoutData();
		gridData.minimumWidth = EDIT_WIDTH;
		
		button = new Button(inputComposite, SWT.NONE);
		button.setData(m_captureFilename);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		button.setText("...");
		// Uses SWT.OPEN, where the live dialog uses SWT.SAVE for the same *.bin capture file.
		button.addListener(SWT.Selection, new FileDialogListener(getShell(), CAPTURE_FILENAME, SWT.OPEN, "*.bin"));
		
		//------------------------------------------------------------------------------------------
		// Config file
		//------------------------------------------------------------------------------------------
		Group configGroup = new Group(inputComposite, SWT.NONE);
		// Both radio buttons have this Group as parent, which is what makes SWT treat them as one
		// exclusive choice.
		configGroup.setLayout(new GridLayout(3, false));
		configGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gridData = (GridData) configGroup.getLayoutData();
		// Span the whole outer row so the group sits below the filename row.
		gridData.horizontalSpan = 3;
		
		Button useCurrentConfigButton = new Button(configGroup, SWT.RADIO);
		useCurrentConfigButton.setText(USE_CURRENT_CONFIGURATION);
		useCurrentConfigButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		gridData = (GridData) useCurrentConfigButton.getLayoutData();
		gridData.widthHint = LABEL_WIDTH;
		gridData.horizontalSpan = 2;	// An empty label fills the third column
		useCurrentConfigButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_configFilename.setEnabled(false);
				m_configFilenameButton.setEnabled(false);
			}
		});
	
		// Fills the third cell of the first row, so the second radio button starts a new row.
		label = new Label(configGroup, SWT.NONE);
		
		m_configButton = new Button(configGroup, SWT.RADIO);
		m_configButton.setText(CONFIG_FILENAME);
		m_configButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		gridData = (GridData) m_configButton.getLayoutData();
		gridData.widthHint = LABEL_WIDTH;	 
		m_configButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_configFilename.setEnabled(true);
				m_configFilenameButton.setEnabled(true);
			}
		});
				
		m_configFilename = new Text(configGroup, SWT.BORDER);
		m_configFilename.setData(m_runParam);
		
		m_configFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Must also be non-null. The defaults block below sets the same text again when a config
		// file is given.
		m_configFilename.setText(m_runParam.configFilename);
		gridData = (GridData) m_configFilename.getLayoutData();
		gridData.minimumWidth = EDIT_WIDTH;
		
		m_configFilenameButton = new Button(configGroup, SWT.NONE);
		m_configFilenameButton.setData(m_configFilename);
		m_configFilenameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		m_configFilenameButton.setText("...");
		m_configFilenameButton.addListener(SWT.Selection, new FileDialogListener(getShell(), CONFIG_FILENAME, SWT.OPEN, "*." + Util.UIA_CFG_EXT));
		
		//------------------------------------------------------------------------------------------
		// Select the initial defaults
		//------------------------------------------------------------------------------------------
		if (m_runParam.configFilename != null && m_runParam.configFilename.length() > 0) {
			// A non-empty config filename selects the file option. Null or empty selects the
			// session configuration. setSelection fires no selection listener, so the field and
			// its browse button are disabled by hand here.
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
		m_runParam.duration = 0;
		// The filename is stored as typed, even when empty. duration is always reset to 0 just
		// above, whatever the caller had set.
		m_runParam.captureFilename = m_captureFilename.getText();

		// The typed config name is kept only when the file option is chosen. Otherwise "" is
		// written, which the next open reads as "use session configuration".
		if (m_configButton.getSelection()) {
			m_runParam.configFilename = m_configFilename.getText();	
		} else {
			m_runParam.configFilename = "";
		}
		
		// Must come last: super.okPressed sets OK and closes the dialog, after which the text
		// widgets are disposed and can no longer be read.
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
