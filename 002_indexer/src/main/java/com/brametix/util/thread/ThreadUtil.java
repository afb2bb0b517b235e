package com.brametix.util.thread;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class ThreadUtil {

	public static ExecutorService createThreadExecutor(int threadCount) {
		return Executors.newFixedThreadPool(threadCount);
	}

	/**
	 * Runs the job in a thread of its own behind a modal JFace progress dialog on the display
	 * thread, and returns when it is done. cancelable shows the cancel button.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable, boolean cancelable) {
		Display display = Display.getDefault();
		display.syncExec(() -> {
			try {
				new ProgressMonitorDialog(display.getActiveShell()).run(true, cancelable, runnable);
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
			}
		});
	}
}
