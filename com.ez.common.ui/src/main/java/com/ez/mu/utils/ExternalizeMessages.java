package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Finds translatable texts: the texts of a class stand in the resource bundle named after the class
 * (for a.b.C, a/b/C.properties beside the class).
 */
public class ExternalizeMessages {

    /**
     * Loads the resource bundle of the given base name.
     */
    public interface ResourceBundleBuilder {
        ResourceBundle getBundle(String bundlePath);
    }

    /**
     * Gets the text of the key from the bundle of the resource class, loaded with that class's class
     * loader.
     *
     * @param resourceClass the class whose bundle holds the text
     * @param key the key
     * @param args the values put into the text by MessageFormat, or null for the text as it is
     * @return the text
     */
    public static String getString(Class resourceClass, String key, Object[] args) {
        return getString(resourceClass, key, args,
                bundlePath -> ResourceBundle.getBundle(bundlePath, Locale.getDefault(), resourceClass.getClassLoader()));
    }

    /**
     * Gets the text of the key from the bundle of the resource class, loaded by the builder.
     *
     * @param resourceClass the class whose bundle holds the text
     * @param key the key
     * @param args the values put into the text by MessageFormat, or null for the text as it is
     * @param builder loads the bundle
     * @return the text
     * @throws java.util.MissingResourceException when the bundle or the key can't be found
     */
    public static String getString(Class resourceClass, String key, Object[] args, ResourceBundleBuilder builder) {
        String text = builder.getBundle(resourceClass.getName()).getString(key);
        return args == null ? text : MessageFormat.format(text, args);
    }
}
