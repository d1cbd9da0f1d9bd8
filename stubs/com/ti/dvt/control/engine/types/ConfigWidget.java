// Stand-in for the IDE's activity engine: the model of a widget in a table cell.
package com.ti.dvt.control.engine.types;

/**
 * A cell widget's text, check and enabled state
 */
public class ConfigWidget {
	private String m_text = "";
	private boolean m_check;
	private boolean m_enabled = true;

	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		m_text = text;
	}

	public boolean getCheck() {
		return m_check;
	}

	public void setCheck(boolean check) {
		m_check = check;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}
}
