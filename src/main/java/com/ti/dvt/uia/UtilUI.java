/*
 * Lets non-UI code open SWT and JFace dialogs by moving each request onto the UI thread: the two
 * run-parameter dialogs use syncExec and block until closed, handing back the edited RunParam or
 * null, while the run dialog, config view, messages and progress use asyncExec and return at once.
 * The constructor registers the instance with Util. Progress state lives in m_bDone and
 * progressThread: showProgress clears the flag and starts a loop that sleeps until the flag is
 * set, and setProgessDone sets it and interrupts the loop's thread.
 */
package com.ti.dvt.uia;

import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.gui.dialogs.ShellDialog;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.uia.utils.IUtilUI;
import com.ti.dvt.uia.utils.RunParam;
import com.ti.dvt.uia.utils.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import org.eclipse.ant.core.AntCorePlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UtilUI implements IUtilUI {
	/**
	 * Written by caller threads and read by the wait loop on another thread, hence volatile; true
	 * means no progress wait is active.
	 */
	volatile boolean m_bDone;
	private RunParam m_runParam;
	private IActivity m_parent;
	private int m_dataType;
    /**
     * The thread running the current wait loop, recorded on each pass and cleared in its finally
     * block, so it is null when no loop runs.
     */
    volatile Thread progressThread;

	public UtilUI() {
		Util.setUI(this);
	}

	public void RunDialog(final IActivity parent, final int dataType) {
		m_parent = parent;
		m_dataType = dataType;
		// asyncExec returns at once. The dialog opens later on the UI thread with this call's own
		// parent and data type, so a second call before it runs opens a dialog of its own.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ActivityManager.get().getActivities();
				
				RunDialog dialog = new RunDialog(parent, dataType);
				dialog.open();
			}
		});
	}
	
	/**
	 * Run the RunLiveDialog class on the UI event thread
	 * @param runParam caller or Tools has already assigned lots of information
	 * @return Collected information
	 */
	public RunParam RunLiveDialog(RunParam runParam) {
		// Kept in a field so the runnable can read and replace it; syncExec blocks until the
		// dialog closes, so the return below sees the dialog's result.
		m_runParam = runParam;
		
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				RunLiveDialog dialog = new RunLiveDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				dialog.setRunParam(m_runParam);
				// OK hands back the same object the dialog edited in place, and cancel yields
				// null, so callers must test for null.
				if (dialog.open() == Window.CANCEL) {
					m_runParam = null;
				} else {
					m_runParam = dialog.getConnectParam();
				}
			}				
		});
		
		return (m_runParam);
	}
	
	/**
	 * Run the RunFileDialog class on the UI event thread
	 * @param runParam caller or Tools has already assigned lots of information
	 * @return Collected information
	 */
	public RunParam RunFileDialog(RunParam runParam) {
		// Same blocking pattern as RunLiveDialog, with the file dialog in place of the live one.
		m_runParam = runParam;
		
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				RunFileDialog dialog = new RunFileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				dialog.setRunParam(m_runParam);
				if (dialog.open() == Window.CANCEL) {
					m_runParam = null;
				} else {
					m_runParam = dialog.getConnectParam();
				}
			}				
		});
		
		return (m_runParam);
	}

	public void OpenView() {
	}

	public void OpenConfig() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Object sessionManager = null;
				Method callMethod = null;
				try {
					// Loads the session manager class by name through a new Ant class loader,
					// builds it with the workbench shell as its Composite parent, and looks up its
					// no-argument onSaveAs method.
					Class c = AntCorePlugin.getPlugin().getNewClassLoader().loadClass("com.ti.uia.sessionmgr.view.ui.SmvView$SessionManager");

					Constructor ctor = c.getDeclaredConstructor(Composite.class);
					sessionManager = ctor.newInstance(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					
					callMethod = c.getMethod("onSaveAs");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				// Each reflective failure above is only printed, so this line runs whatever
				// happened, with sessionManager or callMethod still null if their step failed.
				ShellDialog shellDialog = new ShellDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "UIA Config", (Composite) sessionManager, callMethod);
				shellDialog.open();
			}
		});
	}

	public void ShowMessage(final String title, final String text) {
	
		// On the UI thread the message box opens at once and blocks until dismissed; from any
		// other thread it is queued and this call returns immediately.
		if (Display.getDefault().getThread() == Thread.currentThread()) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, text);
		}
		else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, text);
				}
			});
		}
	}

	public void LogInfo(String info) {
		Logger.log(info, "UIA Session View");
	}

	/**
	 * The interrupt wakes the loop out of its sleep instead of letting it wait up to 2.5 seconds;
	 * setting the flag also ends a loop that is between sleeps.
	 */
	public void setProgessDone() {
		if (!m_bDone && progressThread != null)
			progressThread.interrupt();
		m_bDone = true;
	}
	
	public void showProgress(String message) {
		showProgressBusy(message);
	}
	
    /**
     * Runs the wait loop forked and not cancelable inside a ProgressMonitorDialog, whose bar shows
     * 50 of 100 units until the flag is set.
     */
    private void showProgressDialog(final String message) {
        m_bDone = false;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                IRunnableWithProgress op = new IRunnableWithProgress() {
                    public void run(final IProgressMonitor monitor) {
                        try {
                            monitor.beginTask(message, 100);
                            monitor.worked(50);
                            while (!m_bDone) {
                                // Recorded inside the loop so setProgessDone interrupts the thread
                                // actually sleeping.
                                progressThread = Thread.currentThread();
                                try {
                                    // The flag is checked every 2.5 seconds; an interrupt ends the
                                    // wait sooner.
                                    Thread.sleep(2500);
                                } catch (InterruptedException e1) {
                                    // sleep interrupted
                                    m_bDone = true;
                                }
                            }
                        } finally {
                            progressThread = null;
                            monitor.done();
                        }
                    }
                };
                Shell shell = Display.getDefault().getActiveShell();
                try {
                    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
                    progressDialog.run(true, false, op);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showProgressBusy(final String message) {

        // Shows the busy cursor until setProgessDone() is called
        class IndicatorThread extends Thread {
            /**
             * Runs on a thread of its own, so progressThread is that thread. The UI thread goes on
             * handling events, and the busy cursor stays until this loop ends.
             */
            public void run() {
                try {
                    while (!m_bDone) {
                        progressThread = Thread.currentThread();
                        try {
                            Thread.sleep(2500);
                        } catch (InterruptedException e1) {
                            // sleep interrupted
                            m_bDone = true;
                        }
                    }
                } finally {
                    progressThread = null;
                }
            }
        }

        // Cleared before the runnable is queued, so a setProgessDone that arrives before the loop
        // starts still makes the loop exit at its first check.
        m_bDone = false;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
            	// The executor starts a new Thread for each task, so IndicatorThread serves only
            	// as a Runnable: its run() executes on that new thread, which is what
            	// progressThread records, and showWhile keeps the busy cursor until the future
            	// completes.
            	BusyIndicator.showWhile(CompletableFuture.runAsync(new IndicatorThread(), command -> new Thread(command).start()));
            }
        });
    }
    
	public void LogStatus(IStatus status) {
        Logger.logStatus(status);
	}
}
