// Stand-in for the IDE's activity engine: an activity (a session, a group, a viewer or a template).
package com.ti.dvt.control.engine.activities;

import java.util.List;

/**
 * An activity, with children and named properties
 */
public interface IActivity {
	String getName();

	void setName(String name);

	List<IActivity> getChildren();

	/**
	 * A copy of this activity, its properties and its children
	 */
	IActivity copy();

	void setProperty(String key, Object value);

	Object getProperty(String key);
}
