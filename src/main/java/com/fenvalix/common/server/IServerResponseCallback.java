/*
 * Receives the outcome of an asynchronous request: either the response or the exception.
 */
package com.fenvalix.common.server;

public interface IServerResponseCallback {

	void onResponseReceived(ResponseMessage responce);
	void onExceptionThrown(Exception e);
	
}
