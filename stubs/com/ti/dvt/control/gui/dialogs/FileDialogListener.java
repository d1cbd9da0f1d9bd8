// Stand-in for the IDE's control GUI: a browse button's listener that fills a text or combo.
package com.ti.dvt.control.gui.dialogs;

import java.io.File;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Opens a file or folder dialog and puts the chosen path into the Text or Combo that is the event
 * widget's data
 */
public class FileDialogListener implements Listener {
	private final Shell m_shell;
	private final String m_title;
	private final int m_style;
	private String m_filterExtension;
	private final boolean m_folder;

	public FileDialogListener(Shell shell, String title, int style, String filterExtension) {
		this(shell, title, style, filterExtension, false);
	}

	public FileDialogListener(Shell shell, String title, int style, String filterExtension, boolean folder) {
		m_shell = shell;
		m_title = title;
		m_style = style;
		m_filterExtension = filterExtension;
		m_folder = folder;
	}

	public void setFilterExtensions(String filterExtension) {
		m_filterExtension = filterExtension;
	}

	/**
	 * A chosen path replaces the widget's text; a cancelled dialog leaves it
	 */
	public void handleEvent(Event event) {
		Object target = event.widget.getData();
		String text = (target instanceof Combo) ? ((Combo) target).getText() : ((Text) target).getText();
		String path;
		if (m_folder) {
			DirectoryDialog dialog = new DirectoryDialog(m_shell);
			dialog.setText(m_title);
			dialog.setFilterPath(text);
			path = dialog.open();
		} else {
			FileDialog dialog = new FileDialog(m_shell, m_style);
			dialog.setText(m_title);
			dialog.setFilterExtensions(new String[] { m_filterExtension });
			File file = new File(text);
			if (file.getParent() != null) dialog.setFilterPath(file.getParent());
			dialog.setFileName(file.getName());
			path = dialog.open();
		}
		if (path == null) return;
		if (target instanceof Combo) {
			((Combo) target).setText(path);
		} else {
			((Text) target).setText(path);
		}
	}
}
