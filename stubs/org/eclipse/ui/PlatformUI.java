// Stand-in for the IDE's workbench (org.eclipse.ui): its main window and its help system.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The workbench: one main window on the default display, made on first use
 */
public final class PlatformUI {
	/** Control data key that holds a control's help context id */
	public static final String HELP_KEY = "org.eclipse.ui.help";

	private static final Workbench s_workbench = new Workbench();

	private PlatformUI() {
	}

	/**
	 * The running workbench
	 */
	public static Workbench getWorkbench() {
		return s_workbench;
	}

	/**
	 * The workbench, with its window and help system
	 */
	public static class Workbench {
		private final WorkbenchWindow m_window = new WorkbenchWindow();
		private final HelpSystem m_helpSystem = new HelpSystem();

		public WorkbenchWindow getActiveWorkbenchWindow() {
			return m_window;
		}

		public HelpSystem getHelpSystem() {
			return m_helpSystem;
		}
	}

	/**
	 * The IDE's main window
	 */
	public static class WorkbenchWindow {
		private Shell m_shell;

		/**
		 * The main window's shell, made again when it has been closed
		 */
		public Shell getShell() {
			if (m_shell == null || m_shell.isDisposed()) {
				m_shell = new Shell(Display.getDefault());
				m_shell.setText("IDE");
			}
			return m_shell;
		}
	}

	/**
	 * Ties help context ids to controls; there is no help browser
	 */
	public static class HelpSystem {
		public void setHelp(Control control, String contextId) {
			control.setData(HELP_KEY, contextId);
		}
	}
}
