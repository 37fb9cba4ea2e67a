/*
 * Unchecked exception with no state, thrown by GaeDataStore.register when the server answers with
 * a String.
 */
package com.fenvalix.common.datastore;

public class LoginAlreadyTakenException extends RuntimeException {
	// empty
}
