/*
 * Collects the error reporter's settings. The Builder takes context, handler, app name and
 * recipients, and two fluent setters change lockup detection (on by default) and the additional
 * data provider. build() reads the app's version from the package manager and then freezes
 * everything into a Configuration, whose package-private final fields ErrorReporter reads.
 */
package com.fenvalix.common.error;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Builds the configuration that ErrorReporter.initialize takes.
 */
public class DefaultConfigurationBuilder {

	public static class Configuration {
		final Handler handler;
		final String appName;
		final String appVersion;
		final String[] recipients;
		final boolean lockupDetection;
		final AdditionalDataProvider additionalDataProvider;

		/**
		 * appVersion is passed in because build works it out; the other fields are taken from the
		 * builder.
		 */
		Configuration(Builder builder, String appVersion) {
			this.handler = builder.handler;
			this.appName = builder.appName;
			this.appVersion = appVersion;
			this.recipients = builder.recipients;
			this.lockupDetection = builder.lockupDetection;
			this.additionalDataProvider = builder.additionalDataProvider;
		}
	}

	public static class Builder {
		private final Context context;
		private final Handler handler;
		private final String appName;
		private final String[] recipients;
		private boolean lockupDetection = true;
		private AdditionalDataProvider additionalDataProvider;

		/**
		 * The handler's thread is the one watched by lockup detection; reports go by e-mail to the
		 * recipients.
		 */
		public Builder(Context context, Handler handler, String appName, String[] recipients) {
			this.context = context;
			this.handler = handler;
			this.appName = appName;
			this.recipients = recipients;
		}

		public Builder withLockupDatection(boolean enabled) {
			this.lockupDetection = enabled;
			return this;
		}

		public Builder withAdditionalDataProvider(AdditionalDataProvider provider) {
			this.additionalDataProvider = provider;
			return this;
		}

		public Configuration build() {
			String version;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// The version is the versionName followed by the long version code, so name 2.3
				// with code 45 gives "2.3 (45)".
				version = info.versionName + " (" + PackageInfoCompat.getLongVersionCode(info) + ")";
			} catch (PackageManager.NameNotFoundException e) {
				// If the app's own package is not found, the version reads "unknown" and build
				// still succeeds.
				version = "unknown";
			}
			return new Configuration(this, version);
		}
	}
}
