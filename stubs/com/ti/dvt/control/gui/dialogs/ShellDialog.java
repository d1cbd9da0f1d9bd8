// Stand-in for the IDE's control GUI: a dialog around a composite whose method runs on OK.
package com.ti.dvt.control.gui.dialogs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a composite; OK calls its method and keeps what it returns as the result
 */
public class ShellDialog extends Dialog {
	private final String m_title;
	private final Composite m_content;
	private final Method m_onOk;
	private Object m_result;

	public ShellDialog(Shell parent, String title, Composite content, Method onOk) {
		super(parent);
		m_title = title;
		m_content = content;
		m_onOk = onOk;
	}

	/**
	 * What the OK method returned; null when cancelled
	 */
	public Object getResult() {
		return m_result;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(m_title);
	}

	/**
	 * Moves the content into the dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		m_content.setParent(area);
		m_content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return area;
	}

	/**
	 * Calls the content's OK method; the dialog stays open when it fails
	 */
	@Override
	protected void okPressed() {
		try {
			m_result = m_onOk.invoke(m_content);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return;
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			return;
		}
		super.okPressed();
	}
}
