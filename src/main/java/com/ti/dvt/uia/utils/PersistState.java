package com.ti.dvt.uia.utils;

import com.ti.dvt.control.engine.types.TreeTable;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The run dialog's choices, kept from one run to the next in the workspace's DVT folder
 */
public class PersistState implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String STATE_FILE = "uiaRunState.ser";

	private RunParam m_liveParam;
	private RunParam m_fileParam;
	private String m_csvFile;
	private String m_ipAddress;			// last custom port name
	private TreeTable m_analysisTable;

	public RunParam getLiveParam() {
		return m_liveParam;
	}

	public void setLiveParam(RunParam liveParam) {
		m_liveParam = liveParam;
	}

	public RunParam getFileParam() {
		return m_fileParam;
	}

	public void setFileParam(RunParam fileParam) {
		m_fileParam = fileParam;
	}

	public String getCSVFile() {
		return m_csvFile;
	}

	public void setCSVFile(String csvFile) {
		m_csvFile = csvFile;
	}

	public String getIPAddress() {
		return m_ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		m_ipAddress = ipAddress;
	}

	public TreeTable getAnalysisTable() {
		return m_analysisTable;
	}

	public void setAnalysisTable(TreeTable analysisTable) {
		m_analysisTable = analysisTable;
	}

	/**
	 * The state saved last, or null when there is none or it cannot be read
	 */
	public static PersistState load() {
		File file = new File(Install.getWorkspaceDVTDirectory(), STATE_FILE);
		if (!file.exists()) return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (PersistState) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			Logger.log("Cannot read " + file + ": " + e, "UIA");
			return null;
		}
	}

	/**
	 * Write the state to the workspace's DVT folder
	 */
	public void save() {
		File file = new File(Install.getWorkspaceDVTDirectory(), STATE_FILE);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(this);
		} catch (IOException e) {
			Logger.log("Cannot write " + file + ": " + e, "UIA");
		}
	}
}
