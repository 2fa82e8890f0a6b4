/*
 * Installs one shared handler as the process-wide default for uncaught exceptions. init stores the
 * context the report needs and the handler it replaces. On a crash it writes a report to a new
 * file in the app's files folder: the app name, device model, Android release, thread name and
 * stack trace. It then passes the exception on to that earlier handler.
 */
package com.fw.gps.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception to a report file in the app's files folder (crash-&lt;time&gt;.log),
 * then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Skipping itself keeps a second init from storing this handler as its own successor,
		// which would make uncaughtException call itself without end.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Millisecond precision keeps reports of crashes within the same second in separate files
		// named crash-yyyyMMdd-HHmmss-SSS.log.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		File report = new File(context.getFilesDir(), "crash-" + time + ".log");
		try (PrintStream out = new PrintStream(new FileOutputStream(report), true, "UTF-8")) {
			out.println(Contents.APPName + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
