package com.fenvalix.common.xpp;

import com.fenvalix.common.datastore.serialization.RecordDTO;
import com.fenvalix.common.datastore.serialization.UserDTO;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.server.IResponseDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullDecoder implements IResponseDecoder {
	public Serializable decode(InputStream inputStream) {
		long start = System.currentTimeMillis();

		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(inputStream, "utf8");
			// The first event is read before the loop; each case leaves the advance to the end of
			// the loop.
			int eventType = xpp.next();
			
			boolean isLong = false;
			boolean isInt = false;
			boolean isString = false;
			// stack holds the values and objects being built; mStack holds the property or method
			// name of each open void element.
			Stack stack = new Stack();
			Stack mStack = new Stack();
			
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					// The decoded result is whatever remains on top of the value stack when the
					// document ends.
					if (!stack.isEmpty())
						return (Serializable) stack.peek();
					return null;
				}
				String name = xpp.getName();
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equals("object")) {
						if (xpp.getAttributeCount() == 1) {
							String className = xpp.getAttributeValue(0);
							try {
								// The class is loaded without initialization, and only list, map,
								// record and user types are created.
								Class<?> type = Class.forName(className, false, XmlPullDecoder.class.getClassLoader());
								if (isDecodableType(type)) {
									// newInstance needs a public no-argument constructor; failures
									// are printed and nothing is pushed.
									stack.push(type.newInstance());
								} else {
									Logger.logWarning("Unsupported object type in response: " + className);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (name.equals("void")) {
						if (xpp.getAttributeCount() == 1) {
							String attributeName = xpp.getAttributeName(0);
							String value = xpp.getAttributeValue(0);

							if ("property".equals(attributeName)) {
								// Properties and methods are stored the same way; at the closing
								// tag, the name alone picks the action.
								mStack.push(value);
							} else if ("method".equals(attributeName)) {
								mStack.push(value);
							}
						}
					} else if (name.equals("string")) {
						// An empty string is pushed first so that a string element with no text
						// still yields "".
						stack.push("");
						isString = true;
					} else if (name.equals("long")) {
						isLong = true;
					} else if (name.equals("int")) {
						isInt = true;
					}
					break;
				case XmlPullParser.TEXT:
					String value = xpp.getText().trim();
					// Blank text is skipped for numbers, so an empty long or int element pushes
					// nothing.
					if (value.length() != 0 && isLong) {
						stack.push(Long.parseLong(value));
					}
					else if (value.length() != 0 && isInt) {
						stack.push(Integer.parseInt(value));
					}
					else if (isString) {
						// Replaces the empty placeholder pushed at the start tag with the trimmed
						// text.
						stack.pop();
						stack.push(value);
					}
					break;
				case XmlPullParser.END_TAG:
					if (name.equals("object")) {
					} else if (name.equals("string")) {
						isString = false;
					} else if (name.equals("long")) {
						isLong = false;
					} else if (name.equals("int")) {
						isInt = false;
					} else if (name.equals("void")) {
						// A void element without exactly one attribute pushes no name, so this pop
						// can throw on an empty stack.
						String methodName = (String)mStack.pop();
						
						if (methodName != null) {
							if ("add".equals(methodName)) {
								// add expects the element above its list; the list stays on the
								// stack for more additions.
								Object value1 = stack.pop();
								Object value2 = stack.peek();
								((List)value2).add(value1);
							} else if ("put".equals(methodName)) {
								// put expects value on top and key beneath it, then the map.
								Serializable value1 = (Serializable)stack.pop();
								String value2 = (String)stack.pop();
								Object value3 = stack.peek();
								((Map)value3).put(value2, value1);
							} else {
								// Any other name is treated as a setter for the record or user
								// beneath the value; unknown names drop the value.
								Object value1 = stack.pop();
								Object value2 = stack.peek();
								if (value2 instanceof RecordDTO) {
									RecordDTO record = (RecordDTO)value2;
									if (methodName.equals("id")) {
										record.setId((Long)value1);
									} else if (methodName.equals("postedDate")) {
										record.setPostedDate((Long)value1);
									} else if (methodName.equals("postedByUserId")) {
										record.setPostedByUserId((String)value1);
									} else if (methodName.equals("scope")) {
										record.setScope((String)value1);
									} else if (methodName.equals("values")) {
										record.setValues((Map<String, Object>)value1);
									}
								} else if (value2 instanceof UserDTO) {
									UserDTO user = (UserDTO)value2;
									if (methodName.equals("name")) {
										user.setName((String)value1);
									} else if (methodName.equals("createdDate")) {
										user.setCreatedDate((Long)value1);
									}
								}
							}
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			Logger.logDebug("PULL PARSER - FINISHED ... " + (System.currentTimeMillis() - start));
		}
		return null;
	}

	private static boolean isDecodableType(Class<?> type) {
		return List.class.isAssignableFrom(type)
				|| Map.class.isAssignableFrom(type)
				|| RecordDTO.class.isAssignableFrom(type)
				|| UserDTO.class.isAssignableFrom(type);
	}

	@Override
	public Serializable decode(byte[] bytes) {
		return decode(new ByteArrayInputStream(bytes));
	}
}
