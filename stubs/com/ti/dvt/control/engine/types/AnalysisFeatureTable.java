// Stand-in for the IDE's activity engine: the analysis features of a run and their ticks.
package com.ti.dvt.control.engine.types;

/**
 * One row per analysis feature: its name and whether it is ticked
 */
public class AnalysisFeatureTable extends TreeTable {
	private static final long serialVersionUID = 1L;

	public static final String FEATURE = "Analysis Feature";
	public static final String TICKED = "Ticked";

	public AnalysisFeatureTable() {
		super("Analysis Features", new String[] { FEATURE, TICKED });
		TreeRow row = new TreeRow();
		setRow(row);
		for (String name : row.getItems()) {
			row.setValue(name, name);
		}
	}

	/**
	 * Adds a feature row
	 */
	public void addFeature(String name, boolean ticked) {
		TreeRow row = new TreeRow();
		row.setValue(FEATURE, name);
		row.setValue(TICKED, ticked);
		addRow(row);
	}
}
