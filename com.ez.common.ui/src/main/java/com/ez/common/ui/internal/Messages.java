package com.ez.common.ui.internal;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

/**
 * Translatable messages utility class from plugin.
 * 
 */
public class Messages extends ExternalizeMessages {
  	
	/**
	 * copyright info
	 */
	public static final String COPYRIGHT = 
		"\n\n" +
		"Licensed Materials - Property of Example Corp.\n" +
		"5737-B16\n" +
		"© Copyright Example Corp. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	// private constructor not accessible
	private Messages() {
	}

	/**
	 * ResourceBundle.getBundle resolves the bundle with the default locale and the caller's class
	 * loader. It throws MissingResourceException when no bundle is found.
	 */
	static ResourceBundleBuilder builder = new ResourceBundleBuilder () {
		public ResourceBundle getBundle (String bundlePath) {
			return ResourceBundle.getBundle (bundlePath);			
		}		
	};
	
	/**
	 * Get a string for the given class and key.
	 * @param resourceClass
	 * @param key
	 * @return string
	 */
	public static String getString(Class resourceClass, String key) {
		// Same lookup with no replacement values.
		return getString(resourceClass, key, null, builder);
	}
	
	/**
	 * Get a string for the given class, key and replacement values.
	 * @param resourceClass
	 * @param key
	 * @param messageArguments
	 * @return string
	 */
	public static String getString(Class resourceClass, String key, Object[] messageArguments) {
		// Every lookup goes through the shared builder above.
		return getString(resourceClass, key, messageArguments, builder);
	}
}
