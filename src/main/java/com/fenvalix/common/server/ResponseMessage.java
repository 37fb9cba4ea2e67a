/*
 * Mutable holder for a reply's HTTP status code and decoded object. ServerApi fills it while
 * handling the reply, and GaeDataStore checks the object's type.
 */
package com.fenvalix.common.server;

import java.io.Serializable;

public class ResponseMessage {

	private int responseCode;
	
	private Serializable responseObject;

	public ResponseMessage() {
		// default contructor
	}
	
	public int getResponseCode() {
		return responseCode;
	}

	public Serializable getResponseObject() {
		return responseObject;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseObject(Serializable responseObject) {
		this.responseObject = responseObject;
	}
	
}
