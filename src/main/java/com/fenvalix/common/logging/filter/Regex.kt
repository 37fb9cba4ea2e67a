/*
 * Tests a whole string against a regex compiled once per instance; null never matches.
 */
package com.fenvalix.common.logging.filter

import java.util.regex.Pattern

private data class Regex(val rgx: String) : Matcher {
    private val regex: Pattern = Pattern.compile(rgx)

    override fun matches(s: String?): Boolean = s?.let { regex.matcher(it).matches() } ?: false
}
