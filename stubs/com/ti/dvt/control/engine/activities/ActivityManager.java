// Stand-in for the IDE's activity engine: the manager of the registered activities and sessions.
package com.ti.dvt.control.engine.activities;

import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the top-level activities and adds activities to sessions
 */
public class ActivityManager {
	private static final ActivityManager s_manager = new ActivityManager();
	private final List<IActivity> m_activities = new ArrayList<IActivity>();

	/**
	 * The one manager
	 */
	public static ActivityManager get() {
		return s_manager;
	}

	/**
	 * Registers a top-level activity, such as a group whose children are templates
	 */
	public synchronized void addActivity(IActivity activity) {
		m_activities.add(activity);
	}

	public synchronized List<IActivity> getActivities() {
		return new ArrayList<IActivity>(m_activities);
	}

	/**
	 * Adds the activity to the session as a child, with the actions kept as its property "actions"
	 */
	public void addActivityToSession(IActivity activity, IActivity session, ArrayList<IAction> actions) {
		ArrayList<String> actionNames = new ArrayList<String>();
		if (actions != null) {
			activity.setProperty("actions", actions);
			for (IAction action : actions) {
				actionNames.add(action.getName());
			}
		}
		session.getChildren().add(activity);
		Logger.log("Added " + activity.getName() + " to " + session.getName() + " with actions " + actionNames, "ActivityManager");
	}

	/**
	 * Adds the activity to the session with no actions
	 */
	public void addActivityToSession(IActivity activity, IActivity session) {
		addActivityToSession(activity, session, null);
	}

	/**
	 * The additions still under way; adding is done at once here
	 */
	public int numActivitiesAdding() {
		return 0;
	}
}
