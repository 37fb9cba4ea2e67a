/*
 * Declares the record-store contract: registration and login, reading the latest record or its
 * timestamp, reading a page of records, counting records in a date range, and posting new records.
 */
package com.fenvalix.common.datastore;

import java.util.Collection;
import java.util.Date;

public interface IDataStore {


	void authenticate(String userId, String password);

	Record getLastRecord(String scope);
	Long getLastTimestamp(String scope);
	Collection<Record> getRecords(Date date, String scope, Integer offset, Integer limit);
	long getRecordsCount(Date from, Date to);

	boolean isAuthenticated();
	
	void postNewRecords(Collection<Record> records);

	/**
	 * @param userName
	 * @param login
	 * @param password
	 */
	void register(String userName, String login, String password);
	
	
}
