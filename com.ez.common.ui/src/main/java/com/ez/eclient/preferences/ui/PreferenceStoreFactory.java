package com.ez.eclient.preferences.ui;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Makes the preference stores of the global (server) settings, kept in the configuration scope.
 */
public class PreferenceStoreFactory {

    private PreferenceStoreFactory() {
    }

    /**
     * @param name the qualifier of the settings
     * @return a persistent store of the named settings
     */
    public static IPreferenceStore createServerPreferences(String name) {
        return new ScopedPreferenceStore(ConfigurationScope.INSTANCE, name);
    }
}
