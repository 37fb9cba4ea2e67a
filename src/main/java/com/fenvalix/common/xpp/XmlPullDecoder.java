/*
 * Rebuilds lists, maps, RecordDTO and UserDTO objects from an XML response streamed through a pull
 * parser. Object tags push new instances, string, long and int tags set flags so the following
 * text is pushed as a value, and void tags push a property or method name onto a second stack.
 * When a void tag closes, the value on top is added to the list, put into the map with the key
 * beneath it, or set on the bean beneath it. At the end of the document the top of the stack is
 * the result; I/O or parse errors give null.
 */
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
			// Moves past the initial document-start state, so the loop begins on the first real
			// event.
			int eventType = xpp.next();
			
			// These flags tell the TEXT case how to read the text of the element that is currently
			// open.
			boolean isLong = false;
			boolean isInt = false;
			boolean isString = false;
			// stack holds the values and objects being built; nameStack holds the property or method
			// name of each open void element.
			Stack stack = new Stack();
			Stack nameStack = new Stack();
			
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					if (!stack.isEmpty())
						return (Serializable) stack.peek();
					return null;
				}
				String name = xpp.getName();
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equals("object")) {
						// Only an object tag with exactly one attribute, the class name, creates
						// an instance; the class is loaded without being initialized.
						if (xpp.getAttributeCount() == 1) {
							String className = xpp.getAttributeValue(0);
							try {
								Class<?> type = Class.forName(className, false, XmlPullDecoder.class.getClassLoader());
								if (isDecodableType(type)) {
									stack.push(type.newInstance());
								} else {
									// Nothing is pushed for a type outside isDecodableType.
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
								nameStack.push(value);
							} else if ("method".equals(attributeName)) {
								nameStack.push(value);
							}
						}
					} else if (name.equals("string")) {
						// The empty string stands in until text arrives, so an element with no
						// text still yields "".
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
					// Blank text, such as whitespace between tags, is skipped for long and int so
					// no value is pushed.
					if (value.length() != 0 && isLong) {
						stack.push(Long.parseLong(value));
					}
					else if (value.length() != 0 && isInt) {
						stack.push(Integer.parseInt(value));
					}
					else if (isString) {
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
						String methodName = (String)nameStack.pop();
						
						if (methodName != null) {
							if ("add".equals(methodName)) {
								Object element = stack.pop();
								Object list = stack.peek();
								((List)list).add(element);
							} else if ("put".equals(methodName)) {
								// The stack holds map, key, value from bottom to top; [map, "k",
								// 5] becomes [map] with "k" mapped to 5.
								Serializable entryValue = (Serializable)stack.pop();
								String key = (String)stack.pop();
								Object map = stack.peek();
								((Map)map).put(key, entryValue);
							} else {
								// Any other name is treated as a bean property; names a bean does
								// not recognise are dropped after the value is popped.
								Object propertyValue = stack.pop();
								Object bean = stack.peek();
								if (bean instanceof RecordDTO) {
									RecordDTO record = (RecordDTO)bean;
									if (methodName.equals("id")) {
										record.setId((Long)propertyValue);
									} else if (methodName.equals("postedDate")) {
										record.setPostedDate((Long)propertyValue);
									} else if (methodName.equals("postedByUserId")) {
										record.setPostedByUserId((String)propertyValue);
									} else if (methodName.equals("scope")) {
										record.setScope((String)propertyValue);
									} else if (methodName.equals("values")) {
										record.setValues((Map<String, Object>)propertyValue);
									}
								} else if (bean instanceof UserDTO) {
									UserDTO user = (UserDTO)bean;
									if (methodName.equals("name")) {
										user.setName((String)propertyValue);
									} else if (methodName.equals("createdDate")) {
										user.setCreatedDate((Long)propertyValue);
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
			// The elapsed time in milliseconds is logged on every exit, including a return from
			// inside the loop.
			Logger.logDebug("PULL PARSER - FINISHED ... " + (System.currentTimeMillis() - start));
		}
		return null;
	}

	/**
	 * The only classes that object tags may instantiate.
	 */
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
