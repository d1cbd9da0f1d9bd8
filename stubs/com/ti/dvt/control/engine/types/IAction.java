// Stand-in for the IDE's activity engine: an action that an analysis feature adds to a session.
package com.ti.dvt.control.engine.types;

/**
 * An action on an activity
 */
public interface IAction {
	String getName();
}
