// Stand-in for the IDE's install utilities: where the workspace's DVT folder lies.
package com.ti.dvt.util.install;

import java.io.File;

/**
 * Install and workspace locations
 */
public class Install {
	/**
	 * The workspace's DVT folder, made when missing: ".dvt" in the folder that the system property
	 * dvt.workspace names (default: "workspace" in the user's home)
	 */
	public static String getWorkspaceDVTDirectory() {
		String workspace = System.getProperty("dvt.workspace", System.getProperty("user.home") + File.separator + "workspace");
		File dir = new File(workspace, ".dvt");
		dir.mkdirs();
		return dir.getPath();
	}
}
