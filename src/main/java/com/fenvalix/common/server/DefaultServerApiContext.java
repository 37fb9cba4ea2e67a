/*
 * Context that returns a newly created XmlPullDecoder and DefaultRequestEncoder on every call.
 */
package com.fenvalix.common.server;

import com.fenvalix.common.xpp.XmlPullDecoder;

public class DefaultServerApiContext implements IServerApiContext {

	public IResponseDecoder getDecoder() {
		return new XmlPullDecoder();
	}

	public IRequestEncoder getEncoder() {
		return new DefaultRequestEncoder();
	}

}
