package com.ti.dvt.uia.utils;

import java.io.Serializable;

/**
 * Parameters of a run
 */
public class RunParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public int duration = 0;					// seconds; 0 collects until stopped
	public String captureFilename = "";
	public String configFilename = "";
	public boolean transportDataAfter;
	public boolean clearExistingData;
}
