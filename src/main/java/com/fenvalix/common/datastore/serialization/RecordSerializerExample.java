/*
 * Standalone program that builds a sample RecordDTO whose values include a nested map, then opens
 * a buffered output stream to a file.
 */
package com.fenvalix.common.datastore.serialization;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class RecordSerializerExample {

	public static void main(String[] args) throws FileNotFoundException {

		
		HashMap<String, Serializable> values = new HashMap<String, Serializable>();
		// A value may itself be a map of serializable values; DefaultRequestEncoder writes such
		// maps recursively.
		HashMap<String, Serializable> innerMap = new HashMap<String, Serializable>();
		innerMap.put("testVal2", 1);
		innerMap.put("testVal22", 2);
		
		values.put("test", 1);
		values.put("test2", 2);
		values.put("testMap", innerMap);
		values.put("test3", 3);
		
		// Id 0 and the current time in epoch milliseconds fill the id and posting-time fields.
		final RecordDTO r = new RecordDTO(0, "user", new Date().getTime(), "scope", values);
		final File file = new File("/tmp/ser");
		// FileOutputStream creates or truncates the file, and throws FileNotFoundException if it
		// cannot be opened, which main declares.
		final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		
	}
	

	
	/**
	 * Prints the given exception's stack trace to standard error; main does not call it.
	 */
	public void exceptionThrown(Exception e) {
		e.printStackTrace();
	}
	

}
