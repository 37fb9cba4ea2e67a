/*
 * Matches strings that begin with the given prefix; null input never matches.
 */
package com.fenvalix.common.logging.filter

private data class StartsWith(val prefix: String) : Matcher {
    override fun matches(s: String?): Boolean = s?.startsWith(prefix) ?: false
}
