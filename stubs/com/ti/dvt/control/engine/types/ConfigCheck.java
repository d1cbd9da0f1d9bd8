// Stand-in for the IDE's activity engine: the model of a checkbox in a table cell.
package com.ti.dvt.control.engine.types;

/**
 * A checkbox
 */
public class ConfigCheck extends ConfigWidget {
}
