// Stand-in for the IDE's activity engine: how one cell of a TreeTable row is shown.
package com.ti.dvt.control.engine.types;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a TreeTable row: a label, or action widgets handled by a method of the row
 */
public class TableCellInfo {
	public enum Mode {
		LABEL, CHECKBOX
	}

	private final TreeTable.TreeRow m_row;
	private String m_description;
	private String m_label = "";
	private Mode m_mode = Mode.LABEL;
	private String m_action;
	private final List<ConfigWidget> m_actionWidgets = new ArrayList<ConfigWidget>();

	public TableCellInfo(TreeTable.TreeRow row) {
		m_row = row;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	public void setMode(Mode mode) {
		m_mode = mode;
	}

	/**
	 * Names the row's method that handles the action widgets
	 */
	public void setAction(String action) {
		m_action = action;
	}

	public void addActionWidget(ConfigWidget widget) {
		m_actionWidgets.add(widget);
	}
}
