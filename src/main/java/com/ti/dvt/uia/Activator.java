package com.ti.dvt.uia;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.uia.activities.UIAActivity;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the plug-in: its UI and its activity templates
 */
public class Activator implements BundleActivator {

	/**
	 * Create the UI and register the "UIA-Java" group with its "UIA Log Viewer" template
	 */
	public void start(BundleContext context) throws Exception {
		new UtilUI();
		Activity group = new Activity("UIA-Java");
		group.getChildren().add(new UIAActivity("UIA Log Viewer"));
		ActivityManager.get().addActivity(group);
	}

	public void stop(BundleContext context) throws Exception {
	}
}
