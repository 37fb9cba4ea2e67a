/*
 * Fetches the newest published version of one application from a remote record store, logging in
 * on demand before each read. getLatestMarketVersionString first calls login, then reads the last
 * record stored under a key built from the application name, and turns that record's name and code
 * fields into an ApplicationVersionInfo. Rejected logins, a missing record, fields of the wrong
 * type and store errors are all logged and give null rather than an exception. The fetch is
 * synchronized, so concurrent callers share the one store and its login state.
 */
package com.fenvalix.common.version;

import com.fenvalix.common.datastore.GaeDataStore;
import com.fenvalix.common.datastore.GaeDataStoreConfiguration;
import com.fenvalix.common.datastore.IDataStore;
import com.fenvalix.common.datastore.InvalidLoginPasswordException;
import com.fenvalix.common.datastore.Record;
import com.fenvalix.common.datastore.UnexpectedResponseException;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.server.ServerApi;

/**
 * Class that fetches version.
 */
public class GaeMarketVersionFetcher implements IMarketVersionFetcher {
	
	/**
	 * Built once per fetcher, so a session opened by login carries over to later fetches.
	 */
	private final IDataStore dataStore;
	private final String uniqueApplicationName;
	
	private final String VERSION_NAME_FIELD = "version_name";
	private final String VERSION_CODE_FIELD = "version_code";
	
	public GaeMarketVersionFetcher(GaeDataStoreConfiguration dataStoreConfiguration, String uniquApplicationName) {
		dataStore = new GaeDataStore(new ServerApi(), dataStoreConfiguration.getUrl());
		this.uniqueApplicationName = uniquApplicationName;
	}
	
	/**
	 * Constructor of the class.
	 * @param uniquApplicationName
	 * 	The unique application name.
	 */
	public GaeMarketVersionFetcher(String uniquApplicationName) {
		this(new GaeDataStoreConfiguration("version-store.example"), uniquApplicationName);
	}
	
	/**
	 * @return
	 * 	True on success or false on failure to log in.
	 */
	private boolean login() {
		// Authentication runs only when the store reports no session, so repeated fetches log in
		// once.
		if (!dataStore.isAuthenticated()) {
			try {
				dataStore.authenticate("market", "YOUR_PASSWORD");
			} catch (InvalidLoginPasswordException ex) {
				Logger.logDebug("Login for user market has failed. Cannot perform market check!");
				return false;
			} catch (Exception ex) {
				Logger.logWarning("Login for user market has failed. Cannot perform market check!", ex);
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized ApplicationVersionInfo getLatestMarketVersionString() {
		if (!login()) {
			return null;
		}
		ApplicationVersionInfo applicationVersion = null;
		try {
			// The key joins a fixed prefix and the application name; for the name "app" the record
			// is read under "version-app".
			Record lastRecord = dataStore.getLastRecord("version-" + uniqueApplicationName);
			if (lastRecord == null) {
				Logger.logDebug("No record fetched from data store.");
			} else {
				try {
					// A value of another type makes the cast throw; the inner catch logs it and
					// leaves applicationVersion null. A missing field casts to null without
					// throwing.
					String versionNameString = (String) lastRecord.getValues().get(VERSION_NAME_FIELD);
					Integer versionCode = (Integer) lastRecord.getValues().get(VERSION_CODE_FIELD);
					applicationVersion = new ApplicationVersionInfo(versionCode, versionNameString);
				} catch (Exception ex) {
					Logger.logWarning("Failed to parse version from gae.", ex);
				}
			}

		} catch (UnexpectedResponseException ex) {
			Logger.logWarning("Unexpected response for version fetch.", ex);
		} catch (Exception e) {
			Logger.logSevere("Failed to parse version fetch response.", e);
		}
		// Logged on success and failure alike; a failed fetch prints "null" as the version.
		Logger.logInfo("Fetched application version: " + applicationVersion + " For application: " + uniqueApplicationName);
		return applicationVersion;
	}
}
