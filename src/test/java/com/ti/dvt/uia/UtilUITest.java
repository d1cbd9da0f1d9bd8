package com.ti.dvt.uia;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.uia.utils.RunParam;
import com.ti.dvt.uia.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The UI calls that the plug-in's other code makes through Util.getUI()
 */
class UtilUITest extends UiaTestBase {
	private Throwable m_failure;
	private Runnable m_watchdog;
	private volatile long m_doneAt;

	/**
	 * Answers the shell; a failure inside is kept and the shell closed, as the dialog's event loop
	 * would swallow it. Shells still open after 10 s are closed
	 */
	private void reply(String title, Consumer<Shell> action) {
		m_watchdog = () -> {
			m_failure = new AssertionError("\"" + title + "\" not answered and closed");
			closeShells();
		};
		m_display.timerExec(10000, m_watchdog);
		answer(title, shell -> {
			try {
				action.accept(shell);
			} catch (Throwable t) {
				m_failure = t;
				shell.close();
			}
		});
	}

	/**
	 * Rethrows a failure kept by reply
	 */
	private void check() throws Throwable {
		m_display.timerExec(-1, m_watchdog);
		if (m_failure != null) throw m_failure;
	}

	/**
	 * The dialog's Text field of that name
	 */
	private static Text text(Shell shell, String field) {
		return get(shell.getData(), field);
	}

	/**
	 * Run parameters with that duration, capture file and config file
	 */
	private static RunParam param(int duration, String capture, String config) {
		RunParam runParam = new RunParam();
		runParam.duration = duration;
		runParam.captureFilename = capture;
		runParam.configFilename = config;
		return runParam;
	}

	/**
	 * The live dialog shows the parameters and OK returns the same object with the typed duration
	 */
	@Test
	void runLiveDialogShowsAndReturnsParameters() throws Throwable {
		RunParam runParam = param(10, "cap.bin", "a.usmxml");
		reply("Run Live Parameters:", shell -> {
			assertEquals("10", text(shell, "m_collectDuration").getText());
			assertEquals("cap.bin", text(shell, "m_captureFilename").getText());
			assertEquals("a.usmxml", text(shell, "m_configFilename").getText());
			text(shell, "m_collectDuration").setText("20");
			click(button(shell, "OK"));
		});
		RunParam result = Util.getUI().RunLiveDialog(runParam);
		check();
		assertSame(runParam, result);
		assertEquals(20, result.duration);
		assertEquals("cap.bin", result.captureFilename);
		assertEquals("a.usmxml", result.configFilename);
	}

	/**
	 * A duration that is no number gets a warning and keeps the dialog open and the parameters
	 * unchanged; Cancel then returns null
	 */
	@Test
	void runLiveDialogRejectsBadDurationAndCancels() throws Throwable {
		RunParam runParam = param(10, "cap.bin", "a.usmxml");
		reply("Run Live Parameters:", shell -> {
			text(shell, "m_collectDuration").setText("5s");
			text(shell, "m_captureFilename").setText("other.bin");
			String[] warning = new String[1];
			answer("Missing Information", box -> {
				warning[0] = ((Label) get(box.getData(), "messageLabel")).getText();
				box.close();
			});
			click(button(shell, "OK"));
			assertEquals("Please fill in Collect data for: in whole seconds", warning[0]);
			assertFalse(shell.isDisposed());
			assertEquals(10, runParam.duration);
			assertEquals("cap.bin", runParam.captureFilename);
			click(button(shell, "Cancel"));
		});
		RunParam result = Util.getUI().RunLiveDialog(runParam);
		check();
		assertNull(result);
		assertEquals(10, runParam.duration);
		assertEquals("cap.bin", runParam.captureFilename);
	}

	/**
	 * The file dialog returns the typed file names and resets the duration
	 */
	@Test
	void runFileDialogReturnsFileNames() throws Throwable {
		RunParam runParam = param(10, "cap.bin", "a.usmxml");
		reply("File Parameters:", shell -> {
			text(shell, "m_captureFilename").setText("new.bin");
			text(shell, "m_configFilename").setText("new.usmxml");
			click(button(shell, "OK"));
		});
		RunParam result = Util.getUI().RunFileDialog(runParam);
		check();
		assertSame(runParam, result);
		assertEquals("new.bin", result.captureFilename);
		assertEquals("new.usmxml", result.configFilename);
		assertEquals(0, result.duration);
	}

	/**
	 * Choosing the debug session's configuration stores no config file
	 */
	@Test
	void runFileDialogUsesSessionConfiguration() throws Throwable {
		reply("File Parameters:", shell -> {
			click(button(shell, "Use Debug Session Configuration"));
			click(button(shell, "OK"));
		});
		RunParam result = Util.getUI().RunFileDialog(param(10, "cap.bin", "a.usmxml"));
		check();
		assertEquals("", result.configFilename);
		assertEquals("cap.bin", result.captureFilename);
	}

	/**
	 * LogInfo and LogStatus put their text in the log
	 */
	@Test
	void logReachesLog() {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Util.getUI().LogInfo("info line");
			Util.getUI().LogStatus(new Status(IStatus.ERROR, "com.ti.dvt.uia", "status line"));
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("info line"), log.toString());
		assertTrue(log.toString().contains("status line"), log.toString());
	}

	/**
	 * showProgress from a worker shows the busy cursor while the UI thread goes on handling
	 * events, until setProgessDone
	 */
	@Test
	@Timeout(10)
	void showProgressShowsBusyCursorUntilDone() throws Exception {
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor[] cursor = new Cursor[1];
		long[] handledAt = new long[1];
		Thread worker = new Thread(() -> {
			Util.getUI().showProgress("Working");
			m_display.asyncExec(() -> {
				cursor[0] = main.getCursor();
				handledAt[0] = System.nanoTime();
			});
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			m_doneAt = System.nanoTime();
			Util.getUI().setProgessDone();
		});
		worker.start();
		dispatchUntil(() -> handledAt[0] != 0 && m_doneAt != 0);
		assertTrue(handledAt[0] < m_doneAt, "events held until setProgessDone");
		assertSame(m_display.getSystemCursor(SWT.CURSOR_WAIT), cursor[0]);
		dispatchUntil(() -> main.getCursor() == null);
		assertNull(main.getCursor());
		assertTrue(System.nanoTime() - m_doneAt < TimeUnit.MILLISECONDS.toNanos(1500), "held after setProgessDone");
	}

	/**
	 * ShowMessage from a worker returns at once and opens the information box
	 */
	@Test
	void showMessageFromWorkerOpensBox() throws Throwable {
		String[] message = new String[1];
		reply("UIA Message", shell -> {
			message[0] = ((Label) get(shell.getData(), "messageLabel")).getText();
			click(button(shell, "OK"));
		});
		Thread worker = new Thread(() -> Util.getUI().ShowMessage("UIA Message", "Some text"));
		worker.start();
		worker.join(5000);
		assertFalse(worker.isAlive(), "ShowMessage waits for the box");
		dispatchUntil(() -> message[0] != null || m_failure != null);
		check();
		assertEquals("Some text", message[0]);
	}
}
