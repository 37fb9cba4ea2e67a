/*
 * Implements IDataStore as a client of an IServerApi. Each method builds a RequestMessage with a
 * type, a URL under serverUrl, parameters and sometimes a request object. It sends the message
 * synchronously through server.request, passing this object as the context, and then checks the
 * type of the returned response object. Because the class is also the IServerApiContext, requests
 * use the encoder and decoder set here, or the DefaultServerApiContext ones when none is set. The
 * only local state is the isAuthenticated flag, which a successful authenticate sets.
 */
package com.fenvalix.common.datastore;

import com.fenvalix.common.datastore.serialization.RecordDTO;
import com.fenvalix.common.server.DefaultServerApiContext;
import com.fenvalix.common.server.IRequestEncoder;
import com.fenvalix.common.server.IResponseDecoder;
import com.fenvalix.common.server.IServerApi;
import com.fenvalix.common.server.IServerApiContext;
import com.fenvalix.common.server.RequestMessage;
import com.fenvalix.common.server.ResponseMessage;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Data store backed by the server API. Request type 0 is GET, 1 is POST.
 */
public class GaeDataStore implements IServerApiContext, IDataStore {

	private final String serverUrl;
	private final IServerApi server;
	/**
	 * Set to true only by authenticate; nothing in this class sets it back to false.
	 */
	private boolean isAuthenticated = false;
	/**
	 * Fallback for getEncoder and getDecoder; each call on it returns a newly created encoder or
	 * decoder.
	 */
	private final IServerApiContext defaultContext = new DefaultServerApiContext();
	
	// optional overrides for client app
	private IRequestEncoder encoder;
	private IResponseDecoder decoder;
	

	/**
	 * ServerApi asks the context for its encoder on every request, so a later call here takes
	 * effect on the next request.
	 */
	public void setEncoder(IRequestEncoder encoder) {
		this.encoder = encoder;
	}
	
	/**
	 * As with the encoder, the decoder is looked up per request, so it can be replaced between
	 * calls.
	 */
	public void setDecoder(IResponseDecoder decoder) {
		this.decoder = decoder;
	}
	

	/**
	 * Neither argument is checked, and serverUrl is joined directly to paths such as "/data/get",
	 * so a trailing slash in it yields a double slash in every URL.
	 */
	public GaeDataStore(IServerApi server, String serverUrl) {
		this.server = server;
		this.serverUrl = serverUrl;
	}

	/**
	 * Posts the credentials as form parameters, so the password stays out of the URL. A String
	 * response object means the server reported an error, which surfaces as
	 * InvalidLoginPasswordException.
	 */
	public void authenticate(String username, String password) {

		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(1);

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("login", username);
		params.put("password", password);

		requestMessage.setParameters(params);
		requestMessage.setRequestUrl(serverUrl + "/user/auth");

		// A transport failure or an HTTP error status surfaces as an exception from server.request
		// before this check. Any non-String response object, including null, counts as success.
		ResponseMessage response = server.request(this, requestMessage);
		if (response.getResponseObject() instanceof String) { // ERROR FROM SERVER!!!!
			String error = (String) response.getResponseObject();
			throw new InvalidLoginPasswordException();
		}
		this.isAuthenticated = true;
		
	}
	

	public IResponseDecoder getDecoder() {
		// The fallback is chosen per call, so a decoder set after construction is still picked up.
		return decoder == null ? defaultContext.getDecoder() : decoder;
	}

	
	public IRequestEncoder getEncoder() {
		return encoder == null ? defaultContext.getEncoder() : encoder;
	}
	

	public Record getLastRecord(String scope) {


		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(0);

		Map<String, String> params = new LinkedHashMap<String, String>();
		// A null scope is left out of the query entirely instead of being sent as text.
		if (scope != null) {
			params.put("scope", scope);
		}

		requestMessage.setParameters(params);
		requestMessage.setRequestUrl(serverUrl + "/data/get-last");

		ResponseMessage response = server.request(this, requestMessage);

		// A null response object also fails instanceof, so an empty reply raises
		// UnexpectedResponseException too.
		if (!(response.getResponseObject() instanceof RecordDTO)) { // ERROR FROM SERVER!!!!
			throw new UnexpectedResponseException();
		}
		return Record.fromDTO((RecordDTO) response.getResponseObject());

	}


	public Long getLastTimestamp(String scope) {

		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(0);

		Map<String, String> params = new HashMap<String, String> ();
		if (scope != null) {
			params.put("scope", scope);
		}

		requestMessage.setParameters(params);
		requestMessage.setRequestUrl(serverUrl + "/data/get-last-timestamp");

		ResponseMessage response = server.request(this, requestMessage);

		if (!(response.getResponseObject() instanceof Long)) { // ERROR FROM SERVER!!!!
			throw new UnexpectedResponseException();
		}
		return (Long) response.getResponseObject();

	}


	public Collection<Record> getRecords(Date date, String scope, Integer offset, Integer limit) {
		
		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(0);

		Map<String, String> params = new LinkedHashMap<String, String>();
		// A null offset is sent as 0, while String.valueOf turns a null limit into the text
		// "null". For example, offset null and limit 20 give offset=0 and limit=20.
		params.put("offset", String.valueOf(offset != null ? offset.intValue() : 0));
		params.put("limit", String.valueOf(limit));
		params.put("scope", scope);
		// The start is sent as epoch milliseconds, so a Date 1000 ms after the epoch becomes
		// from=1000. A null date throws NullPointerException here.
		params.put("from", String.valueOf(date.getTime()));

		requestMessage.setParameters(params);
		requestMessage.setRequestUrl(serverUrl + "/data/get");

		ResponseMessage response = server.request(this, requestMessage);

		if (!(response.getResponseObject() instanceof Collection)) { // ERROR FROM
			// SERVER!!!!
			throw new UnexpectedResponseException();
		}
		// The cast is unchecked, so element types are only tested in the loop below, where an
		// element that is not a RecordDTO throws ClassCastException.
		@SuppressWarnings("unchecked")
		Collection<RecordDTO> rDtos = (Collection<RecordDTO>) response
		.getResponseObject();

		// The result keeps the iteration order of the collection the server returned.
		Collection<Record> rList = new LinkedList<Record>();

		for (RecordDTO rDto : rDtos) {
			rList.add(Record.fromDTO(rDto));
		}

		return rList;
		
	}


	public long getRecordsCount(Date from, Date to) {
		
		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(0);

		Map<String, String> params = new LinkedHashMap<String, String>();
		// Each bound is optional; a null bound is omitted from the request rather than sent.
		if (from != null) {
			params.put("from", String.valueOf(from.getTime()));
		}
		if (to != null) {
			params.put("to", String.valueOf(to.getTime()));
		}

		requestMessage.setParameters(params);
		requestMessage.setRequestUrl(serverUrl + "/data/range-count");

		ResponseMessage response = server.request(this, requestMessage);

		if (!(response.getResponseObject() instanceof Long)) { // ERROR FROM SERVER!!!!
			throw new UnexpectedResponseException();
		}
		// The Long is unboxed to the primitive return type.
		return (Long) response.getResponseObject();
		
	}


	public boolean isAuthenticated() {
		return isAuthenticated;
	}


	public void postNewRecords(Collection<Record> records) {

		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(1); 

		Map<String, String> params = new LinkedHashMap<String, String>();
		// The map stays empty; the records travel as the request object, which ServerApi encodes
		// with getEncoder and sends as the POST body.
		requestMessage.setParameters(params);
		
		requestMessage.setRequestUrl(serverUrl + "/data/post");

		
		// populate with DTOs
		Collection<RecordDTO> dtos = new LinkedList<RecordDTO>();
		
		// Each Record is copied into its RecordDTO form, because the encoder writes DTOs rather
		// than Records.
		for (Record requestDataRecord : records) {
			dtos.add(RecordDTO.fromRecord(requestDataRecord));
		}
		
		// The cast holds because LinkedList is Serializable, and DefaultRequestEncoder writes each
		// list element as an add call.
		requestMessage.setRequestObject((Serializable) dtos);

		// The response is not inspected; returning without an exception is taken as success.
		@SuppressWarnings("unused")
		ResponseMessage response = server.request(this, requestMessage); // this will throw an exception, 
		// if posting failed
		
	}


	/**
	 * Posted as form parameters, like authenticate. A String response object is read as an error
	 * and reported as LoginAlreadyTakenException, whatever the text says.
	 */
	public void register(String userName, String login, String password) {
		RequestMessage requestMessage = new RequestMessage();
		requestMessage.setRequestType(1);

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("login", login);
		params.put("password", password);
		params.put("userName", userName);

		requestMessage.setParameters(params);
		requestMessage.setRequestUrl(serverUrl + "/user/register");

		ResponseMessage response = server.request(this, requestMessage);

		if (response.getResponseObject() instanceof String) { // ERROR FROM SERVER!!!!
			throw new LoginAlreadyTakenException();
		}
	}
			
}
