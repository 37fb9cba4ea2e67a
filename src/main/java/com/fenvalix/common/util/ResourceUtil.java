package com.fenvalix.common.util;

/**
 * Looks up a resource id by its name in an R inner class, such as R.string.class.
 */
public class ResourceUtil {

	/**
	 * Returns -1 when the class has no such field, which Resources rejects as an id.
	 */
	public static int getResourceByName(Class<?> rClass, String name) {
		try {
			return rClass.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
