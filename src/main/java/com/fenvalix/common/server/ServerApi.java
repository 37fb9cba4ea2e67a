/*
 * Sends RequestMessages over HTTP through an HttpAgent. request turns type 0 into a GET carrying
 * the parameters and any other type into a POST, which also carries the encoded request object
 * when one is present. Every request gets the same fixed headers. The reply text is decoded with
 * the context's decoder into a ResponseMessage, and error status codes and handler failures are
 * thrown as exceptions. asynchronousRequest runs request on an AsyncTask and passes either the
 * result or the exception to the callback.
 */
package com.fenvalix.common.server;

import android.os.AsyncTask;

import com.fenvalix.common.http.GenericHttpGetRequestProvider;
import com.fenvalix.common.http.GenericHttpPostRequestProvider;
import com.fenvalix.common.http.HttpAgent;
import com.fenvalix.common.http.IRequestProvider;
import com.fenvalix.common.http.StringResponseHandlerTemplate;
import com.fenvalix.common.logging.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes use of the Fenvalix HTTP library.
 * Errors are thrown as:
 * 
 * ServerErrorReponseException
 * ServerCommunicationException
 *
 */
public class ServerApi	implements IServerApi {

	/**
	 * One agent serves every request made through this instance, including those started by
	 * asynchronousRequest.
	 */
	private HttpAgent agent = new HttpAgent();
	
	
	private Map<String, String> generateCommonHeaders() {
		// A new header map is built on each request.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		headers.put("Accept-Encoding", "gzip,deflate");
		headers.put("Content-Type", "application/xml");
		return headers;
	}

	/**
	 * Wraps synchronous request into asynchronous call.
	 */
	public void asynchronousRequest(final IServerApiContext context,
			final RequestMessage requestMessage, final IServerResponseCallback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// Returning the exception as the task result lets it reach the callback, which an
				// exception thrown from doInBackground would not do.
				try {
					return request(context, requestMessage);
				} catch (Exception e) {
					return e;
				}
			}
			@Override
			protected void onPostExecute(Object result) {
				// this is executed in UI thread
				if (result instanceof Exception) {
					callback.onExceptionThrown((Exception) result);
				} else {
					callback.onResponseReceived((ResponseMessage) result);
				}
			}
		}.execute();

	}

	/**
	 * Performs the request synchronously; do not call from the UI thread.
	 * Request type 0 is GET, any other is POST.
	 */
	public ResponseMessage request(IServerApiContext context,
			RequestMessage requestMessage) {

		IRequestProvider requestProvider = null;

		Map<String, String> commonHeaders = generateCommonHeaders();
		
		
		if (requestMessage.getRequestType() == 0) {
			
			// A GET carries no body, so a request object is rejected before any network work.
			if (requestMessage.getRequestObject() != null) {
				throw new IllegalArgumentException("Get request cannot contain request object");
			}
			
			requestProvider = new GenericHttpGetRequestProvider(
					requestMessage.getRequestUrl(), commonHeaders,
					requestMessage.getParameters());

		} else {

			// Without a request object only the parameters are passed to the provider; with one,
			// the encoded bytes are passed as well, converted to a string.
			if (requestMessage.getRequestObject() == null) {
				requestProvider = new GenericHttpPostRequestProvider(
						requestMessage.getRequestUrl(), commonHeaders,
						requestMessage.getParameters());
			} else {
				byte[] data = context.getEncoder().encode(requestMessage.getRequestObject());
				// new String decodes with the platform default charset, the same charset
				// DefaultRequestEncoder uses with getBytes.
				requestProvider = new GenericHttpPostRequestProvider(
						requestMessage.getRequestUrl(), commonHeaders,
						requestMessage.getParameters(), new String(data));
			}

		}

		// Declared final so the anonymous handler can set its status code and object.
		final ResponseMessage response = new ResponseMessage();
		
		agent.request(requestProvider, new StringResponseHandlerTemplate() {
			
			// Kept so onException can log the raw reply; it is still null if the failure happened
			// before processResponse ran.
			private String responseString;
			
			@Override
			public void onException(Exception e) {
				Logger.logWarning("Failed to parse response: " + responseString);
				// The cause is wrapped in the unchecked ServerCommunicationException.
				throw new ServerCommunicationException(e);
			}

			@Override
			protected void processError(int responseCode) {
				// Error status codes become ServerErrorReponseException, with the code in the
				// message.
				throw new ServerErrorReponseException("Server returned error code: " + responseCode);
			}

			@Override
			protected void processResponse(String responseString,
					int responseCode) {
				
				this.responseString = responseString;
				
				response.setResponseCode(responseCode);
				// A null body leaves the response object null, and only the status code is
				// recorded.
				if (responseString != null) {
					long timeBeforeProcessing = System.currentTimeMillis();
					// The decoder is fetched from the context at this moment, so an override set
					// on GaeDataStore applies; the text is converted back with getBytes in the
					// default charset.
					Serializable object = context.getDecoder().decode(responseString.getBytes());
					response.setResponseObject(object);
				}
			}

		});
		
		return response;
	}


}
