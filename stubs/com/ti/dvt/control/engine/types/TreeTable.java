// Stand-in for the IDE's activity engine: a table of rows with named columns.
package com.ti.dvt.control.engine.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table with a heading row and data rows, whose values are kept by column name
 */
public class TreeTable implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String m_label;
	protected String[] m_defaultItems;
	private TreeRow m_row;
	private final ArrayList<TreeRow> m_rows = new ArrayList<TreeRow>();

	public TreeTable(String label, String[] items) {
		m_label = label;
		m_defaultItems = items;
	}

	/**
	 * Sets the heading row, which gets the column names
	 */
	public void setRow(TreeRow row) {
		row.m_items = m_defaultItems;
		m_row = row;
	}

	/**
	 * The heading row
	 */
	public TreeRow getRow() {
		return m_row;
	}

	/**
	 * Adds a data row, which gets the column names
	 */
	public void addRow(TreeRow row) {
		row.m_items = m_defaultItems;
		m_rows.add(row);
	}

	public List<TreeRow> getRows() {
		return m_rows;
	}

	/**
	 * One row: a value for each column name
	 */
	public static class TreeRow implements Serializable {
		private static final long serialVersionUID = 1L;

		private String[] m_items = new String[0];
		private final HashMap<String, Object> m_values = new HashMap<String, Object>();

		/**
		 * The column names
		 */
		public String[] getItems() {
			return m_items;
		}

		public void setValue(String name, Object value) {
			m_values.put(name, value);
		}

		public Object getValue(String name) {
			return m_values.get(name);
		}
	}
}
