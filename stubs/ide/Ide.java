// Stand-in for the IDE that loads the plug-in: it opens the workbench window, registers the host's
// activities and analysis features, starts the plug-in and runs one command through its UI.
package ide;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.gui.controls.AnalysisFeatures;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.uia.Activator;
import com.ti.dvt.uia.utils.IUtilUI;
import com.ti.dvt.uia.utils.RunParam;
import com.ti.dvt.uia.utils.Util;
import com.ti.uia.host.core.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Usage: [--debug=CPU,PROGRAM[,running]] COMMAND [ARGS]
 * Commands: live, file, csv, runlive|runfile [DURATION CAPTURE CONFIG], config,
 * message TITLE TEXT, progress TEXT SECONDS, log TEXT
 */
public class Ide {
	private static volatile boolean s_finished;
	private static boolean s_opened;

	public static void main(String[] args) throws Exception {
		List<String> argList = new ArrayList<String>(Arrays.asList(args));
		if (!argList.isEmpty() && argList.get(0).startsWith("--debug=")) {
			String[] cpu = argList.remove(0).substring("--debug=".length()).split(",");
			IDEAdapterManager.setCurrentIDECPU(new IDEAdapterManager.CPU(cpu[0], cpu[1], cpu.length > 2 && cpu[2].equals("running")));
		}
		if (argList.isEmpty()) {
			System.err.println("usage: [--debug=CPU,PROGRAM[,running]] live|file|csv|runlive|runfile|config|message|progress|log [ARGS]");
			System.exit(2);
		}
		String command = argList.get(0);
		final List<String> params = argList.subList(1, argList.size());

		Display display = Display.getDefault();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The window is sized and opened here by hand, whereas in Eclipse the workbench opens its
		// own window when it starts.
		shell.setSize(640, 480);
		shell.open();
		registerHost();
		// The plug-in's start is called directly with a null context, whereas in Eclipse the OSGi
		// framework calls it and passes the bundle's context.
		new Activator().start(null);
		final IUtilUI ui = Util.getUI();

		Activity session = new Activity("Session");
		switch (command) {
		case "live":
		case "file":
		case "csv":
			ui.RunDialog(session, Arrays.asList("live", "file", "csv").indexOf(command));
			break;
		case "runlive":
		case "runfile":
			RunParam runParam = new RunParam();
			if (params.size() > 0) runParam.duration = Integer.parseInt(params.get(0));
			if (params.size() > 1) runParam.captureFilename = params.get(1);
			if (params.size() > 2) runParam.configFilename = params.get(2);
			RunParam result = command.equals("runlive") ? ui.RunLiveDialog(runParam) : ui.RunFileDialog(runParam);
			System.out.println(result == null ? "cancelled" : describe(result));
			s_finished = true;
			break;
		case "config":
			ui.OpenConfig();
			break;
		case "message":
			new Thread(() -> ui.ShowMessage(params.get(0), params.get(1))).start();
			break;
		case "progress":
			new Thread(() -> {
				ui.showProgress(params.get(0));
				sleep(Integer.parseInt(params.get(1)) * 1000L);
				ui.setProgessDone();
				finish();
			}).start();
			break;
		case "log":
			ui.LogInfo(params.get(0));
			ui.LogStatus(new Status(IStatus.ERROR, "com.ti.dvt.uia", params.get(0)));
			s_finished = true;
			break;
		default:
			System.err.println("unknown command: " + command);
			System.exit(2);
		}

		// run until the command's dialog or box has opened and closed again
		display.addFilter(SWT.Show, e -> s_opened |= (e.widget instanceof Shell));
		// Unlike Eclipse, whose event loop runs until the workbench closes, this loop ends once
		// s_finished is set, or once a shell has been shown and only one shell is left.
		while (!s_finished && !(s_opened && display.getShells().length == 1)) {
			if (!display.readAndDispatch()) display.sleep();
		}
		for (IActivity activity : session.getChildren()) {
			System.out.println(activity.getName() + " " + describe(((Activity) activity).getProperties()));
		}
		display.dispose();
	}

	/**
	 * Registers the host's activities and analysis features that the plug-in looks for
	 */
	public static void registerHost() {
		Activity viewersJava = new Activity("Viewers-Java");
		viewersJava.getChildren().add(new Activity("Trace Viewer"));
		ActivityManager.get().addActivity(viewersJava);
		Activity viewers = new Activity("Viewers");
		viewers.getChildren().add(new Activity("CSV Viewer"));
		ActivityManager.get().addActivity(viewers);
		AnalysisFeatures.addFeature("UIA", "Execution Graph");
		AnalysisFeatures.addFeature("UIA", "CPU Load");
		AnalysisFeatures.addFeature("UIA", "Statistics");
	}

	private static String describe(Object value) {
		if (value instanceof RunParam) {
			RunParam p = (RunParam) value;
			return "{duration=" + p.duration + ", captureFilename=" + p.captureFilename + ", configFilename=" + p.configFilename
					+ ", transportDataAfter=" + p.transportDataAfter + ", clearExistingData=" + p.clearExistingData + "}";
		}
		if (value instanceof Session.Config) {
			Session.Config c = (Session.Config) value;
			List<String> names = new ArrayList<String>();
			c.getEndpoints().forEach(e -> names.add(e.getName()));
			Session.Config.Transport t = c.getEventTransport();
			return "{endpoints=" + names + ", eventTransport=" + (t == null ? "none" : t.getType() + " " + t.getAddress()) + "}";
		}
		if (value instanceof Map) {
			List<String> entries = new ArrayList<String>();
			((Map<?, ?>) value).forEach((k, v) -> entries.add(k + "=" + describe(v)));
			return entries.toString();
		}
		return String.valueOf(value);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void finish() {
		s_finished = true;
		Display.getDefault().wake();
	}
}
