/*
 * Shared fixture for the RunDialog and UtilUI tests. The first setUp opens the workbench window,
 * registers the host and runs the plug-in's Activator. Every later setUp resets the static state
 * that would leak between tests. Helpers write config files, open dialogs without blocking, send
 * the events a real click would, find buttons and fields by text or name, and answer modal shells
 * from timers so that a test can click a button that opens one.
 */
package com.ti.dvt.uia;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.uia.utils.PersistState;
import com.ti.dvt.uia.utils.Util;
import com.ti.uia.host.core.Session;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import ide.Ide;

/**
 * Starts the host and the plug-in once, gives each test a fresh workspace, and drives widgets as
 * a user would
 */
abstract class UiaTestBase {
	/**
	 * Static, so the workbench, the host and the Activator, which adds its activity group on every
	 * start, are set up once for all tests of all subclasses.
	 */
	private static boolean s_started;

	/**
	 * A new folder per test, holding the config files and, through dvt.workspace, the saved state.
	 */
	@TempDir
	Path m_dir;
	/**
	 * Parent that RunDialog adds runs to; JUnit makes a new instance per test, so each test starts
	 * with no children.
	 */
	Activity m_session = new Activity("Session");
	Display m_display;

	@BeforeEach
	void setUp() throws Exception {
		m_display = Display.getDefault();
		if (!s_started) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().open();
			Ide.registerHost();
			// start does not use its context, so null is accepted.
			new Activator().start(null);
			s_started = true;
		}
		// The saved state, RunDialog's static state, the debug CPU and the port list all outlive a
		// test, so each is reset here.
		System.setProperty("dvt.workspace", m_dir.toString());
		setField(null, RunDialog.class, "m_state", new PersistState());
		IDEAdapterManager.setCurrentIDECPU(null);
		Util.getComPortMgr().clear();
	}

	@AfterEach
	void closeShells() {
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Disposes dialogs left open by the non-blocking open and any unanswered boxes, sparing
		// only the workbench shell.
		for (Shell shell : m_display.getShells()) {
			if (shell != main) shell.dispose();
		}
	}

	/**
	 * Writes a config file with the event and message transport and the endpoints
	 */
	String config(String name, String transportType, String address, Session.Config.Endpoint... endpoints) throws Exception {
		Session.Config config = new Session.Config();
		for (Session.Config.Endpoint endpoint : endpoints) {
			config.getEndpoints().add(endpoint);
		}
		// A null transport type writes a config with endpoints only.
		if (transportType != null) {
			config.setEventTransport(new Session.Config.Transport(transportType, address));
			config.setMsgTransport(new Session.Config.Transport(transportType, address));
		}
		String file = m_dir.resolve(name).toString();
		config.store(file, null);
		return file;
	}

	static Session.Config.Endpoint endpoint(String name) {
		// Program file /app/<name>.out, with 1000000000 and 1; tests that need other values build
		// their own endpoint.
		return new Session.Config.Endpoint(name, "/app/" + name + ".out", 1000000000L, 1, false);
	}

	/**
	 * Opens a run dialog without blocking
	 */
	RunDialog open(int dataType) {
		RunDialog dialog = new RunDialog(m_session, dataType);
		// Without this, open would run the modal loop and the test would not go on until the
		// dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Opens a live or binary run dialog and picks the config file from its combo
	 */
	RunDialog open(int dataType, String configFile) {
		RunDialog dialog = open(dataType);
		Combo combo = get(dialog, "m_sessionCombo");
		combo.add(configFile);
		combo.setText(configFile);
		// setText sends no Selection event, so one is fired by hand for the dialog to react to the
		// chosen file.
		combo.notifyListeners(SWT.Selection, new Event());
		return dialog;
	}

	/**
	 * Clicks a button: a radio button is selected and its sibling radios cleared, a check box
	 * toggled
	 */
	static void click(Button button) {
		// setSelection sends no event and does no radio grouping, so the sibling radios in the
		// same parent are cleared here before the listener runs.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) ((Button) sibling).setSelection(false);
			}
			button.setSelection(true);
		} else if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		// Push buttons only get the event; their handler may enter a modal loop, and this call
		// then returns only when that loop ends.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The button with that text in the shell
	 */
	static Button button(Composite root, String text) {
		// Depth-first; the first match wins, and null means there is none.
		for (Control control : root.getChildren()) {
			if (control instanceof Button && text.equals(((Button) control).getText())) return (Button) control;
			if (control instanceof Composite) {
				Button button = button((Composite) control, text);
				if (button != null) return button;
			}
		}
		return null;
	}

	/**
	 * Answers the modal shell with that title once it opens
	 */
	void answer(String title, Consumer<Shell> action) {
		// Polls every 100 ms on the UI thread; timers also fire inside a modal loop that a later
		// click enters, so the action runs there. It reschedules until a visible shell with
		// exactly that title appears, then acts once.
		m_display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : m_display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				m_display.timerExec(100, this);
			}
		});
	}

	/**
	 * Runs the event loop until the condition holds
	 */
	void dispatchUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s without failing, so callers assert afterwards; it sleeps 10 ms
		// whenever no event was waiting.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!m_display.readAndDispatch()) Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			// Walks up from the runtime class so that private fields of superclasses are found;
			// past Object, NoSuchFieldException is rethrown and turned into an AssertionError.
			Class<?> type = owner.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					// The cast to T is unchecked; a wrong type fails at the caller's assignment.
					return (T) field.get(owner);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) throw e;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Looks only in the given class, not its superclasses; owner null sets a static field such as
	 * RunDialog.m_state.
	 */
	static void setField(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
