/*
 * Sends a RequestMessage using the context's encoder and decoder, either blocking for the response
 * or reporting it through a callback.
 */
package com.fenvalix.common.server;

public interface IServerApi {
	void asynchronousRequest(final IServerApiContext context, final RequestMessage requestMessage, final IServerResponseCallback serverResponseCallback);
	ResponseMessage request(final IServerApiContext context, final RequestMessage requestMessage);
}
