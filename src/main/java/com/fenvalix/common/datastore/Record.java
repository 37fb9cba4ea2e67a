/*
 * Immutable record holding a scope and a map of serializable values, plus the id, poster and
 * posting time the server assigns. Records read from the server come through fromDTO. Records
 * built locally through the public constructor carry id -1, an empty poster and a null posting
 * time. The values map is copied on construction and only handed out as a read-only view.
 */
package com.fenvalix.common.datastore;

import com.fenvalix.common.datastore.serialization.RecordDTO;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Record {

	private final Long id;

	private final String postedByUserId;

	private final Long postedDate;

	private final String scope;

	private final Map<String, Serializable> values;

	/**
	 * Stores the date as epoch milliseconds; postedDate and values must both be non-null here.
	 */
	private Record(long id, String postedByUserId, Date postedDate,
			String scope, Map<String, Serializable> values) {
		this.id = id;
		this.postedByUserId = postedByUserId;
		this.postedDate = postedDate.getTime();
		this.scope = scope;
		this.values = new HashMap<String, Serializable>(values);
	}

	public Record(String scope, Map<String, Serializable> values) {

		// fill dummy
		this.id = -1l;
		this.postedByUserId = "";
		this.postedDate = null;

		this.scope = scope;
		this.values = new HashMap<String, Serializable>(values);
	}
	
	public static Record fromDTO(RecordDTO dto) {
		// The DTO's id and posting time are unboxed for the long parameter and the Date
		// constructor, so a DTO with either one null throws NullPointerException.
		return new Record(dto.getId(), dto.getPostedByUserId(), new Date(dto
				.getPostedDate()), dto.getScope(), dto.getValues());
	}

	public Long getId() {
		return this.id;
	}

	public String getPostedByUserId() {
		return this.postedByUserId;
	}

	public Long getPostedDate() {
		return this.postedDate;
	}

	public String getScope() {
		return this.scope;
	}

	public Map<String, Serializable> getValues() {
		// Callers get a read-only view over the private copy, so the map cannot be changed through
		// a Record.
		return Collections.unmodifiableMap(values);
	}

	/**
	 * Useful for debugging
	 * 
	 */
	@Override
	public String toString() {
		return "ID: " + id + " Posted: " + postedByUserId + " Posted date " + postedDate + " Scope: " + scope + " VALUES: " + values; 
	}
	
	
}
