package com.fenvalix.common.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.InputStreamUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records uncaught exceptions (and, when enabled, lockups of the handler's thread) in a file, and
 * sends them with app, device and additional data in a bug report by e-mail when the user asks.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String RECORD_FILE = "error_reports.txt";
	private static final long LOCKUP_TIMEOUT = 5000L;

	private static ErrorReporter instance;

	private final Context context;
	private final DefaultConfigurationBuilder.Configuration configuration;
	private final Thread.UncaughtExceptionHandler previousHandler;

	private ErrorReporter(Context context, DefaultConfigurationBuilder.Configuration configuration) {
		this.context = context.getApplicationContext();
		this.configuration = configuration;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second initialize replaces the first reporter instead of chaining to it.
		this.previousHandler = current instanceof ErrorReporter ? ((ErrorReporter) current).previousHandler : current;
	}

	public static void initialize(Context context, DefaultConfigurationBuilder.Configuration configuration) {
		instance = new ErrorReporter(context, configuration);
		Thread.setDefaultUncaughtExceptionHandler(instance);
		if (configuration.lockupDetection) {
			instance.watchLockups();
		}
	}

	public static ErrorReporter getInstance() {
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		record("Uncaught exception in thread " + thread.getName(), e);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, e);
		}
	}

	/**
	 * Posts to the handler and records a lockup when the post has not run within the timeout;
	 * one lockup is recorded once, however long it lasts.
	 */
	private void watchLockups() {
		Thread watchdog = new Thread(() -> {
			while (true) {
				AtomicBoolean ran = new AtomicBoolean();
				configuration.handler.post(() -> ran.set(true));
				SystemClock.sleep(LOCKUP_TIMEOUT);
				if (!ran.get()) {
					Thread blocked = configuration.handler.getLooper().getThread();
					Throwable lockup = new Throwable("Thread " + blocked.getName() + " blocked for " + LOCKUP_TIMEOUT + " ms");
					lockup.setStackTrace(blocked.getStackTrace());
					record("Lockup", lockup);
					while (!ran.get()) {
						SystemClock.sleep(LOCKUP_TIMEOUT);
					}
				}
			}
		}, "LockupDetection");
		watchdog.setDaemon(true);
		watchdog.start();
	}

	private synchronized void record(String title, Throwable e) {
		StringBuilder text = new StringBuilder().append(new Date()).append(' ').append(title).append('\n')
				.append(Log.getStackTraceString(e));
		for (String line : Logger.getRecordedLines()) {
			text.append(line).append('\n');
		}
		try (FileWriter writer = new FileWriter(getRecordFile(), true)) {
			writer.write(text.append('\n').toString());
		} catch (IOException ioe) {
			Log.e(Logger.defaultTag, "Cannot record error", ioe);
		}
	}

	private File getRecordFile() {
		return new File(context.getFilesDir(), RECORD_FILE);
	}

	/**
	 * The report: app and version, device, the additional data, the log lines recorded in this
	 * run and the errors recorded since the last report was sent.
	 */
	private synchronized String buildReport() {
		StringBuilder report = new StringBuilder()
				.append(configuration.appName).append(' ').append(configuration.appVersion).append('\n')
				.append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(", Android ")
				.append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n\n");
		if (configuration.additionalDataProvider != null) {
			report.append(configuration.additionalDataProvider.getAdditionalData()).append("\n\n");
		}
		for (String line : Logger.getRecordedLines()) {
			report.append(line).append('\n');
		}
		File file = getRecordFile();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				report.append('\n').append(InputStreamUtil.read(in));
			} catch (IOException e) {
				Logger.logSevere(e);
			}
		}
		return report.toString();
	}

	/**
	 * Shows the report; OK hands it to an e-mail app addressed to the configured recipients and
	 * clears the recorded errors.
	 */
	public AlertDialog provideOnDemandDialog(final Activity activity) {
		final String report = buildReport();
		return new MaterialAlertDialogBuilder(activity)
				.setTitle(configuration.appName)
				.setMessage(report)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, configuration.recipients);
					intent.putExtra(Intent.EXTRA_SUBJECT, configuration.appName + " " + configuration.appVersion);
					intent.putExtra(Intent.EXTRA_TEXT, report);
					activity.startActivity(Intent.createChooser(intent, configuration.appName));
					getRecordFile().delete();
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
