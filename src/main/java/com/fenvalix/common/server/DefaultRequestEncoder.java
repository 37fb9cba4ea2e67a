/*
 * Writes an object graph as XML text in the layout that java.beans.XMLDecoder reads, building the
 * markup by hand. The public encode wraps everything in the root java element. The private encode
 * chooses an element for each value, and encodeProperties fills object elements for maps, lists,
 * RecordDTO and UserDTO with put, add or property calls. Because these call back into encode,
 * nested values of any depth are written.
 */
package com.fenvalix.common.server;

import com.fenvalix.common.datastore.serialization.RecordDTO;
import com.fenvalix.common.datastore.serialization.UserDTO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encodes objects into the java.beans.XMLDecoder XML format.
 */
public class DefaultRequestEncoder implements IRequestEncoder {

	private static String escapeXml(String s) {
		// & is replaced first; otherwise the & inside the &lt; and &gt; entities would be escaped
		// a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void encode(Object o, OutputStream os) throws IOException {
		
		// Every write converts text with getBytes() in the platform default charset.
		if (o instanceof String) {
			os.write(("<string>" + escapeXml((String) o) + "</string>").getBytes());
			
		} else if (o instanceof Long) {
			// The value's toString gives the element text, so 42L becomes <long>42</long>.
			os.write(("<long>" + o + "</long>").getBytes());

		} else if (o instanceof Double) {
			os.write(("<double>" + o + "</double>").getBytes());

		} else if (o instanceof Float) {
			os.write(("<float>" + o + "</float>").getBytes());

		} else if (o instanceof Boolean) {
			os.write(("<boolean>" + o + "</boolean>").getBytes());

		} else {		
			// Any other type becomes an object element named by its runtime class, with contents
			// only for the types encodeProperties recognises.
			os.write(("<object class=\"" + o.getClass().getName() + "\">").getBytes());
			encodeProperties(o, os);
			os.write("</object>".getBytes());
		} 
		
	}

	private void encodeProperties(Object o, OutputStream os) throws IOException {
		if (o instanceof Map) {
			// Each entry becomes a put call with the key first and the value second, in the map's
			// own iteration order.
			Map mapObj = (Map) o;
			Set entries = mapObj.entrySet();
			for (Object entry : entries) {
				os.write("<void method=\"put\">".getBytes());
				
				Map.Entry mapEntry = (Map.Entry) entry;
				encode(mapEntry.getKey(), os);
				encode(mapEntry.getValue(), os);
				
				os.write("</void>".getBytes());
			}
		} else if (o instanceof List) {
			List list = (List) o;
			
			// Each element becomes an add call, in list order.
			for (Object object : list) {
				os.write("<void method=\"add\">".getBytes());
				
				encode(object, os);
				
				os.write("</void>".getBytes());
			}
		} else if (o instanceof RecordDTO) {
			RecordDTO record = (RecordDTO) o;
			
			// need to use encodeProperty method for encoding the POJO
			encodeProperty("id", record.getId(), os);
			encodeProperty("postedByUserId", record.getPostedByUserId(), os);
			encodeProperty("postedDate", record.getPostedDate(), os);
			encodeProperty("scope", record.getScope(), os);
			encodeProperty("values", record.getValues(), os);
		} else if (o instanceof UserDTO) {
			UserDTO user = (UserDTO) o;

			// need to use encodeProperty method for encoding the POJO
			encodeProperty("createdDate", user.getCreatedDate(), os);
			encodeProperty("name", user.getName(), os);
			
		}
		
	}

	private void encodeProperty(String propName, Object o, OutputStream os) throws IOException {
		// A null value produces no property element at all.
		if (o == null) {
			return;
		}
		os.write(("<void property=\"" + propName + "\">").getBytes());
		encode(o, os);
		os.write("</void>".getBytes());
	}

	/**
	 * The checked IOException is rethrown as an unchecked RuntimeException, since this method
	 * declares no checked exceptions.
	 */
	public byte[] encode(Object o) {
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try {
			os.write("<java version=\"1.6.0\" class=\"java.beans.XMLDecoder\">\n".getBytes());
			
			encode(o, os);
			
			os.write("</java>".getBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		// Every encoded payload is also printed to standard error.
		System.err.println("ENCODED: " + os.toString());
		
		return os.toByteArray();
	}
	
}
