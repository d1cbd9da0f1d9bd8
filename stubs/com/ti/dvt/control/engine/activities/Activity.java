// Stand-in for the IDE's activity engine: the plain activity.
package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plain activity: a name, children and properties
 */
public class Activity implements IActivity, Cloneable {
	private String m_name;
	private ArrayList<IActivity> m_children = new ArrayList<IActivity>();
	private LinkedHashMap<String, Object> m_properties = new LinkedHashMap<String, Object>();

	public Activity(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public List<IActivity> getChildren() {
		return m_children;
	}

	/**
	 * Gives the properties, for a listing of the activity
	 */
	public Map<String, Object> getProperties() {
		return m_properties;
	}

	/**
	 * An activity of the same class with the same name, a copy of the properties and copies of the
	 * children
	 */
	public IActivity copy() {
		try {
			Activity activity = (Activity) clone();
			activity.m_properties = new LinkedHashMap<String, Object>(m_properties);
			activity.m_children = new ArrayList<IActivity>();
			for (IActivity child : m_children) {
				activity.m_children.add(child.copy());
			}
			return activity;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setProperty(String key, Object value) {
		m_properties.put(key, value);
	}

	public Object getProperty(String key) {
		return m_properties.get(key);
	}
}
