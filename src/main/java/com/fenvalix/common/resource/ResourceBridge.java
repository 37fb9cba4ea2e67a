/*
 * Builds name-to-ID lookup tables for one app's generated resource class by reflecting over its
 * nested string, color and styleable classes once, when the bridge is built. initialize must run
 * before getInstance, which otherwise throws. The constructor fills every map before any lookup
 * can happen, and the maps are not changed afterwards. Lookups for colors and strings throw
 * ResourceException on unknown names, while the styleable lookups go straight to the maps.
 */
package com.fenvalix.common.resource;

import android.content.Context;

import com.fenvalix.common.logging.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import unnamed.ThrowHelper;

public class ResourceBridge {
	
	/**
	 * Set only by initialize; each call replaces the previous bridge and its tables.
	 */
	private static ResourceBridge instance;
	
	/**
	 * Keyed by field name; holds the int arrays declared in the styleable class.
	 */
	private Map<String,int[]> styles = new HashMap<String,int[]>();
	/**
	 * Keyed by field name; holds the plain int fields of the styleable class, which are attribute
	 * indices into the style arrays.
	 */
	private Map<String,Integer> styleableAttrs = new HashMap<String,Integer>();
	
	private Map<String,Integer> strings = new HashMap<String,Integer>();
	private Map<String,Integer> colors = new HashMap<String,Integer>();
	
	private ResourceBridge(Context context) {
		// For package "a.b" this gives "a.b.R", and each parser appends "$string", "$color" or
		// "$styleable" to reach the nested class.
		String packageName = context.getPackageName() + ".R";		
		parseStringData(packageName);
		parseColorData(packageName);
		parseStyleableData(packageName);
	}

	public static synchronized ResourceBridge getInstance() {
		if (instance == null) {
			throw new RuntimeException("Resource bridge must be initialized first!");
		}

		return instance;
		
	}
	
	public static synchronized void initialize(Context context) {
		instance = new ResourceBridge(context);
	}

	private void parseColorData(String packageName) {
		try {
			Class<?> rClass = Class.forName(packageName + "$color");
			Field[] declaredFields = rClass.getDeclaredFields();
			
			for (Field field : declaredFields) {
				// The fields are static, so a null receiver is passed to read each constant.
				int colorId = field.getInt(null);
				colors.put(field.getName(), colorId);
			}
			
		} catch (ClassNotFoundException e) {
			ThrowHelper.throwRuntimeWithCause("Failed to load R color class." , e);
		} catch (IllegalAccessException e) {
			ThrowHelper.throwRuntimeWithCause("Failed parse R color class.", e);
		}
	}
	
	private void parseStringData(String packageName) {
		try {
			Class<?> rClass = Class.forName(packageName + "$string");
			Field[] declaredFields = rClass.getDeclaredFields();
			
			for (Field field : declaredFields) {
				int stringId = field.getInt(null);
				strings.put(field.getName(), stringId);
			}
			
		} catch (ClassNotFoundException e) {
			ThrowHelper.throwRuntimeWithCause("Failed to load R string class." , e);
		} catch (IllegalAccessException e) {
			ThrowHelper.throwRuntimeWithCause("Failed parse R string class.", e);
		}
	}

	/**
	 * Parses all declared fields of the R styleable class: array fields
	 * are stored as styles, int fields as styleable attribute indices.
	 * A missing styleable class is only logged.
	 * 
	 * @param packageName
	 */
	private void parseStyleableData(String packageName) {
		try {
			Class<?> rClass = Class.forName(packageName + "$styleable");
			Field[] declaredFields = rClass.getDeclaredFields();
			
			for (Field field : declaredFields) {
				// The styleable class mixes both kinds, so each field's declared type decides
				// which map receives it.
				if (!field.getType().isArray()) {
					styleableAttrs.put(field.getName(), field.getInt(null));
				} else {
					styles.put(field.getName(), (int[]) field.get(null));
				}
			}
			
		} catch (ClassNotFoundException e) {
			// A missing styleable class leaves both style maps empty instead of failing, unlike
			// the string and color parsers.
			Logger.logDebug("No styleable resources found");
		} catch (IllegalAccessException e) {
			ThrowHelper.throwRuntimeWithCause("Failed parse R styleable class.", e);
		}
	}
	
	/**
	 * An unknown name gives a null Integer, and unboxing it for the int return throws
	 * NullPointerException, not ResourceException.
	 */
	public int fetchStyleableAttrIdByName(String attrName) {
		return styleableAttrs.get(attrName);
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public int[] fetchStyleableIdByName(String styleName) {
		return styles.get(styleName);
	}

	public int getColorId(String colorName) {
		Integer colorId = colors.get(colorName);
		if (colorId == null) {
			throw new ResourceException("Missing color data for: " + colorName);
		}
		
		return colorId;
	}
	
	public int getStringId(String stringName) {
		Integer stringId = strings.get(stringName);
		if (stringId == null) {
			throw new ResourceException("Missing string data for: " + stringName);
		}
		
		return stringId;
	}
}
