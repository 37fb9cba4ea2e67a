package com.fenvalix.common.error;

/**
 * Supplies app-specific text that ErrorReporter adds to each report.
 */
public interface AdditionalDataProvider {
	String getAdditionalData();
}
