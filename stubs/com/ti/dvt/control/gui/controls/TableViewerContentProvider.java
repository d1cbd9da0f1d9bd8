// Stand-in for the IDE's control GUI: shows a TreeTable in a JFace table viewer.
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.types.TreeTable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The elements are the TreeTable's data rows; the columns come from its heading row
 */
public class TableViewerContentProvider implements IStructuredContentProvider {
	private String[] m_items = new String[0];

	public Object[] getElements(Object inputElement) {
		return ((TreeTable) inputElement).getRows().toArray();
	}

	/**
	 * Makes the table's columns from the new input's heading row and shows each row's values
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (!(newInput instanceof TreeTable)) return;
		final Table table = ((TableViewer) viewer).getTable();
		TreeTable.TreeRow heading = ((TreeTable) newInput).getRow();
		m_items = heading.getItems();
		if (table.getColumnCount() == 0) {
			for (String item : m_items) {
				new TableColumn(table, SWT.NONE).setText(String.valueOf(heading.getValue(item)));
			}
			table.setHeaderVisible(true);
			((TableViewer) viewer).setLabelProvider(new RowLabelProvider());
		}
		// size the columns once the viewer has shown the new rows
		table.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (table.isDisposed()) return;
				for (TableColumn column : table.getColumns()) {
					column.pack();
				}
			}
		});
	}

	/**
	 * Shows a row's value for each column
	 */
	private class RowLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Object value = ((TreeTable.TreeRow) element).getValue(m_items[columnIndex]);
			return (value == null) ? "" : value.toString();
		}
	}
}
