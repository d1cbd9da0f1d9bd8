// Stand-in for the IDE's activity engine: a widget that runs when its cell is used.
package com.ti.dvt.control.engine.types;

/**
 * Something that runs
 */
public interface IRun {
	void run();
}
