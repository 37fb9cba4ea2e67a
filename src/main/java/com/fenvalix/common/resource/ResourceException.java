/*
 * Unchecked exception that ResourceBridge throws when a requested color or string name has no
 * entry.
 */
package com.fenvalix.common.resource;

public class ResourceException extends RuntimeException {
	public ResourceException(String message) {
		super(message);
	}
}
