/*
 * Checks how PreferencesUtil stores an Environment in a preference store. PreferencesUtil keeps
 * one static store, so each test installs its own with initialize. keepStore and restoreStore put
 * back the store that was there before, which keeps tests from leaking state into each other. The
 * tests cover a round trip, a null name, a null environment that clears the key, use before any
 * store is set, and a stored value that cannot be read.
 */
package com.ez.common.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ez.eclient.environment.Environment;
import com.ez.ssdp.ServiceLocation;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PreferencesUtilTest {

    private IPreferenceStore saved;

    @BeforeEach
    public void keepStore() {
        saved = PreferencesUtil.getStore();
    }

    @AfterEach
    public void restoreStore() {
        PreferencesUtil.initialize(saved);
    }

    @Test
    public void environmentRoundTripAndReset() {
        PreferenceStore store = new PreferenceStore();
        PreferencesUtil.initialize(store);
        Set<ServiceLocation> locations = new LinkedHashSet<ServiceLocation>();
        locations.add(new ServiceLocation("ezz", "h1", 80));
        locations.add(new ServiceLocation("ezz", "h2", 81));
        Environment e = new Environment("a1", "Prod = main", locations);

        PreferencesUtil.setEnvironment(e);
        Environment read = PreferencesUtil.getEnvironment();
        // What is read back equals what was written, locations included.
        assertEquals(e, read);
        assertEquals(locations, read.getLocations());

        PreferencesUtil.setEnvironment(new Environment("b2", null, new LinkedHashSet<ServiceLocation>()));
        // A null name comes back as null, not as text.
        assertNull(PreferencesUtil.getEnvironment().getName());

        PreferencesUtil.setEnvironment(null);
        // Setting null leaves an empty string under the environment key, and reading then gives
        // null.
        assertEquals("", store.getString("environment"));
        assertNull(PreferencesUtil.getEnvironment());
    }

    @Test
    public void environmentNeedsInitialize() {
        PreferencesUtil.initialize(null);
        // With no store, both reading and writing throw IllegalStateException.
        assertThrows(IllegalStateException.class, PreferencesUtil::getEnvironment);
        assertThrows(IllegalStateException.class, () -> PreferencesUtil.setEnvironment(null));
    }

    @Test
    public void unreadableEnvironmentGivesNull() {
        PreferenceStore store = new PreferenceStore();
        store.setValue("environment", "name=no id");
        PreferencesUtil.initialize(store);
        // A stored value without an id reads as null instead of throwing.
        assertNull(PreferencesUtil.getEnvironment());
        assertNotNull(PreferencesUtil.getStore());
    }
}
