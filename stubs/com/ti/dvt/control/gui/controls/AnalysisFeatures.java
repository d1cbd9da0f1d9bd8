// Stand-in for the IDE's control GUI: the analysis features that a run can add to its session.
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.types.AnalysisFeatureTable;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.control.engine.types.TreeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A checkbox table of the analysis features registered for the data type kept in this control's
 * data under "dvt.data.type", with the endpoints each covers
 */
public class AnalysisFeatures extends Composite {
	public static final String DATA_TYPE = "dvt.data.type";

	private static final Map<String, List<String>> s_features = new HashMap<String, List<String>>();

	private final Table m_table;

	public AnalysisFeatures(Composite parent, AnalysisFeatureTable table) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Group group = new Group(this, SWT.NONE);
		group.setText("Analysis Features");
		group.setLayout(new FillLayout());
		m_table = new Table(group, SWT.CHECK | SWT.BORDER);
		m_table.setHeaderVisible(true);
		new TableColumn(m_table, SWT.NONE).setText(AnalysisFeatureTable.FEATURE);
		new TableColumn(m_table, SWT.NONE).setText("Endpoints");
		if (table != null) setAnalysisTable(table);
	}

	/**
	 * Registers an analysis feature for a data type, as the IDE's plug-ins contribute them
	 */
	public static synchronized void addFeature(String dataType, String name) {
		List<String> names = s_features.get(dataType);
		if (names == null) {
			names = new ArrayList<String>();
			s_features.put(dataType, names);
		}
		if (!names.contains(name)) names.add(name);
	}

	/**
	 * Shows the table's rows and ticks; null shows every feature registered for the data type,
	 * unticked
	 */
	public void setAnalysisTable(AnalysisFeatureTable table) {
		if (table == null) {
			table = new AnalysisFeatureTable();
			synchronized (AnalysisFeatures.class) {
				List<String> names = s_features.get(getData(DATA_TYPE));
				if (names != null) {
					for (String name : names) {
						table.addFeature(name, false);
					}
				}
			}
		}
		show(table);
	}

	/**
	 * Redraws the rows, keeping their ticks, with the current endpoints
	 */
	public void refresh() {
		show(getAnalysisTable());
	}

	/**
	 * An action for each ticked feature, covering the endpoints shown
	 */
	public ArrayList<IAction> getActions() {
		ArrayList<IAction> actions = new ArrayList<IAction>();
		for (TableItem item : m_table.getItems()) {
			if (item.getChecked()) actions.add(new FeatureAction(item.getText(0), getEndPoints()));
		}
		return actions;
	}

	/**
	 * The features shown, with their current ticks
	 */
	public AnalysisFeatureTable getAnalysisTable() {
		AnalysisFeatureTable table = new AnalysisFeatureTable();
		for (TableItem item : m_table.getItems()) {
			table.addFeature(item.getText(0), item.getChecked());
		}
		return table;
	}

	/**
	 * The endpoints that the features cover; none by default
	 */
	protected Vector<String> getEndPoints() {
		return new Vector<String>();
	}

	private void show(AnalysisFeatureTable table) {
		m_table.removeAll();
		String endPoints = String.join(", ", getEndPoints());
		for (TreeTable.TreeRow row : table.getRows()) {
			TableItem item = new TableItem(m_table, SWT.NONE);
			item.setText(new String[] { (String) row.getValue(AnalysisFeatureTable.FEATURE), endPoints });
			item.setChecked(Boolean.TRUE.equals(row.getValue(AnalysisFeatureTable.TICKED)));
		}
		for (TableColumn column : m_table.getColumns()) {
			column.pack();
		}
	}

	/**
	 * The action of a ticked feature on the endpoints it covers
	 */
	private static class FeatureAction implements IAction {
		private final String m_name;
		private final List<String> m_endPoints;

		FeatureAction(String name, List<String> endPoints) {
			m_name = name;
			m_endPoints = endPoints;
		}

		public String getName() {
			return m_name;
		}

		@Override
		public String toString() {
			return m_name + " " + m_endPoints;
		}
	}
}
