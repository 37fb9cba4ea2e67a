/*
 * Mutable, serializable bean mirroring Record, used as the transfer form of a record. GaeDataStore
 * posts and reads collections of these, and DefaultRequestEncoder writes its five properties as
 * XML. The no-argument constructor and the setters allow field-by-field construction, while
 * fromRecord copies a Record.
 */
package com.fenvalix.common.datastore.serialization;

import com.fenvalix.common.datastore.Record;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecordDTO implements Serializable {
	
	private Long id;
	
	private String postedByUserId;
	
	private Long postedDate;
	
	private String scope;
	
	private Map<String, Serializable> values;

	/**
	 * Leaves every field null until the setters assign them.
	 */
	public RecordDTO() {
		// default constructor
	}
	
	/**
	 * id is a primitive, so a null Long passed by a caller fails on unboxing. values is copied
	 * into a new HashMap and must not be null.
	 */
	public RecordDTO(long id, String postedByUserId, Long postedDate, String scope, Map<String, Serializable> values) {
		this.id = id;
		this.postedByUserId = postedByUserId;
		this.postedDate = postedDate;
		this.scope = scope;
		this.values = new HashMap<String, Serializable>(values);
	}
	
	public static RecordDTO fromRecord(Record requestDataRecord) {
		// The Record's read-only view is copied by the constructor, so the resulting DTO's map can
		// be modified without touching the Record.
		return new RecordDTO(requestDataRecord.getId(),
				requestDataRecord.getPostedByUserId(),
				requestDataRecord.getPostedDate(),
				requestDataRecord.getScope(),
				requestDataRecord.getValues());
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
		// Unlike Record, this returns the live map, so changes through it alter this DTO.
		return values;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public void setPostedByUserId(String postedByUserId) {
		this.postedByUserId = postedByUserId;
	}

	public void setPostedDate(Long postedDate) {
		this.postedDate = postedDate;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setValues(Map<String, Serializable> values) {
		// Stores the given map as is, without the copy the constructor makes.
		this.values = values;
	}
	
}
