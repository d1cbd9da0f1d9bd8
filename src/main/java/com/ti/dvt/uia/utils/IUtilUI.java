package com.ti.dvt.uia.utils;

import com.ti.dvt.control.engine.activities.IActivity;

import org.eclipse.core.runtime.IStatus;

/**
 * The UI calls that the plug-in's other code makes, from any thread
 */
public interface IUtilUI {
	/**
	 * Open the run dialog for a live (0), binary file (1) or CSV file (2) session
	 */
	void RunDialog(IActivity parent, int dataType);

	/**
	 * Ask for the parameters of a live run
	 * @return the updated parameters, or null when cancelled
	 */
	RunParam RunLiveDialog(RunParam runParam);

	/**
	 * Ask for the capture and config files of a run
	 * @return the updated parameters, or null when cancelled
	 */
	RunParam RunFileDialog(RunParam runParam);

	void OpenView();

	/**
	 * Open the session manager to create a config file
	 */
	void OpenConfig();

	void ShowMessage(String title, String text);

	void LogInfo(String info);

	/**
	 * End the busy state that showProgress started
	 */
	void setProgessDone();

	void showProgress(String message);

	void LogStatus(IStatus status);
}
