/*
 * Installs a single process-wide handler for uncaught exceptions. It writes a crash report with
 * the time, device model and full stack traces (built by FileUtil) to a timestamped text file on
 * external storage, then kills the process. start() must be called for it to take effect. It saves
 * the previous default handler, which is called only when the thrown value is null.
 */
package com.gallatia.deluxe.catchexce;

import android.os.Build;
import android.os.Environment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Reports go to a fixed folder on external storage and are named
	 * crash-yyyy_MM_dd_HH_mm_ss.txt, so two crashes in the same second share one name and the
	 * later report replaces the earlier.
	 */
	private static final String ERROR_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/bubbleshooterdeluxes/errorlog/";

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private static CrashHandler INSTANCE = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void start() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Writes the crash report to a file; returns false when there is nothing to handle.
	 */
	private boolean handleException(Throwable ex) {
		boolean handled = false;
		if (ex != null) {
			StringBuffer sb = new StringBuffer();
			DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
			String time = formatter.format(new Date(System.currentTimeMillis()));
			sb.append("Time: " + time);
			sb.append("\n");
			sb.append("Phone :" + Build.MODEL);
			sb.append("\n");
			sb.append("Exception: " + FileUtil.getExceptionMsg(ex));
			String fileName = "crash-" + time + ".txt";
			FileUtil.writeStringToFile(sb.toString(), ERROR_DIR + fileName);
			handled = true;
		}
		return handled;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

}
