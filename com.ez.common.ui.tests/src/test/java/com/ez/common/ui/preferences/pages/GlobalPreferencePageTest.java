/*
 * Tests the global preference page against an environment service that the test bundle registers
 * in OSGi. The service returns the test's own map, so an environment added after the page opens
 * can still reach it. Each test opens the workbench preference dialog on the page and drives its
 * widgets by setting values and firing SWT events. It then calls performOk and reads the result
 * back through PreferencesUtil. After each test the service is unregistered and the stored flag
 * and environment are reset, so no test sees another's choice; the base class closes the dialog.
 */
package com.ez.common.ui.preferences.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.preferences.PreferencesUtil;
import com.ez.eclient.environment.Environment;
import com.ez.eclient.environment.EnvironmentService;
import com.ez.ssdp.ServiceLocation;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

public class GlobalPreferencePageTest extends PreferenceDialogTest {

    /**
     * The extension id under which PreferencePagesTest finds a GlobalPreferencePage, not a
     * ServerPreferencePage class.
     */
    private static final String PAGE = "com.ez.common.ui.preferences.pages.ServerPreferencePage";
    private static final String UUID = "0b6f1f4e-3d5c-4f0a-9a57-2f1e7c7d9b01";

    private ServiceRegistration<EnvironmentService> registration;
    private Environment prod;
    private Environment nameless;
    /**
     * Insertion order decides the combo order: a1, then b2, then any environment a test adds. The
     * registered lambda returns this same map, so later puts are visible without registering
     * again.
     */
    private final Map<String, Environment> envs = new LinkedHashMap<String, Environment>();

    @BeforeEach
    public void registerService() {
        prod = new Environment("a1", "Prod", locations("h1", 80, "h2", 81));
        // With no name, the combo shows the id alone and leaves out the "id:" part, as the first
        // test asserts: "b2 (h3:82, h4:83)".
        nameless = new Environment("b2", null, locations("h3", 82, "h4", 83));
        envs.put(prod.getId(), prod);
        envs.put(nameless.getId(), nameless);
        // The product registers its EnvironmentService; the test does the same.
        registration = FrameworkUtil.getBundle(getClass()).getBundleContext()
                .registerService(EnvironmentService.class, () -> envs, null);
    }

    @AfterEach
    public void cleanUp() {
        registration.unregister();
        // Resets the store so the next test starts with no local and no shared environment.
        PreferencesUtil.getStore().setValue("hasLocalEnvironment", false);
        PreferencesUtil.setEnvironment(null);
    }

    @Test
    public void sharedEnvironmentIsChosenStoredAndShownAgain() {
        dialog = PreferenceDialogs.open(PAGE);
        Combo combo = PreferenceDialogs.find(PreferenceDialogs.page(dialog).getControl(), Combo.class).get(0);
        // Index 0 is the blank entry. Each named environment reads "Name (id: x, host:port, ...)",
        // with its locations in set order.
        assertEquals(List.of("", "Prod (id: a1, h1:80, h2:81)", "b2 (h3:82, h4:83)"), List.of(combo.getItems()));
        combo.select(1);
        // Combo.select does not send a Selection event by itself, so the event is fired by hand,
        // as a user's choice would.
        combo.notifyListeners(SWT.Selection, new Event());
        assertTrue(PreferenceDialogs.page(dialog).performOk());
        assertFalse(PreferencesUtil.getStore().getBoolean("hasLocalEnvironment"));
        assertEquals(prod, PreferencesUtil.getEnvironment());
        dialog.close();

        // A fresh dialog has to read the stored environment back and select its row: prod sits at
        // index 1, after the blank entry.
        dialog = PreferenceDialogs.open(PAGE);
        combo = PreferenceDialogs.find(PreferenceDialogs.page(dialog).getControl(), Combo.class).get(0);
        assertEquals(1, combo.getSelectionIndex());
    }

    @Test
    public void comboFollowsTheServiceWhenThePageIsShownAgain() {
        dialog = PreferenceDialogs.open(PAGE);
        // Added only after the page is built, so only a refill from the service can show it.
        Environment test = new Environment("c3", "Test", locations("h5", 84));
        envs.put(test.getId(), test);
        // The user goes to another page and comes back.
        org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(null, "com.ibm.ez.audit.globalsettingspage", null, null);
        org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(null, PAGE, null, null);
        Combo combo = PreferenceDialogs.find(PreferenceDialogs.page(dialog).getControl(), Combo.class).get(0);
        // Index 3 comes after the blank entry, a1 and b2, which shows the combo was refilled from
        // the map.
        assertEquals("Test (id: c3, h5:84)", combo.getItem(3));
        combo.select(3);
        combo.notifyListeners(SWT.Selection, new Event());
        assertTrue(PreferenceDialogs.page(dialog).performOk());
        assertEquals(test, PreferencesUtil.getEnvironment());
    }

    @Test
    public void localEnvironmentIsCheckedStoredAndReset() {
        dialog = PreferenceDialogs.open(PAGE);
        GlobalPreferencePage page = (GlobalPreferencePage) PreferenceDialogs.page(dialog);
        // Found by its label, because the page holds more than one button.
        Button local = PreferenceDialogs.find(page.getControl(), Button.class).stream()
                .filter(b -> "Use local configuration".equals(b.getText())).findFirst().get();
        local.setSelection(true);
        local.notifyListeners(SWT.Selection, new Event());
        List<Text> fields = PreferenceDialogs.find(page.getControl(), Text.class);
        // The fields are taken in widget-tree order: host, port, id, name.
        Text host = fields.get(0), port = fields.get(1), id = fields.get(2), name = fields.get(3);
        assertTrue(host.getEditable());
        // Errors come one at a time, in order: host, then a numeric port, then a UUID id, then a
        // name. Each step below clears one error and exposes the next.
        assertEquals("Enter a host name or IP address.", page.getErrorMessage());

        type(host, "localhost");
        type(port, "80x");
        assertEquals("The port must be a number.", page.getErrorMessage());
        assertFalse(page.isValid());
        type(port, "8080");
        type(id, "not-a-uuid");
        assertEquals("The id must be a UUID.", page.getErrorMessage());
        type(id, UUID);
        assertEquals("Enter a name.", page.getErrorMessage());
        type(name, "Mine");
        assertNull(page.getErrorMessage());
        assertTrue(page.isValid());
        // A valid page still carries a warning message.
        assertEquals(IMessageProvider.WARNING, page.getMessageType());

        assertTrue(page.performOk());
        assertTrue(PreferencesUtil.getStore().getBoolean("hasLocalEnvironment"));
        // The stored environment is built from the typed values, with the port text "8080" turned
        // into the number 8080.
        assertEquals(new Environment(UUID, "Mine", locations("localhost", 8080)), PreferencesUtil.getEnvironment());
        dialog.close();

        dialog = PreferenceDialogs.open(PAGE);
        page = (GlobalPreferencePage) PreferenceDialogs.page(dialog);
        fields = PreferenceDialogs.find(page.getControl(), Text.class);
        assertEquals("localhost", fields.get(0).getText());
        assertEquals("Mine", fields.get(3).getText());
        // Restore Defaults clears the stored flag at once, before any OK, and leaves the host
        // field empty and read-only.
        page.performDefaults();
        assertFalse(PreferencesUtil.getStore().getBoolean("hasLocalEnvironment"));
        assertEquals("", fields.get(0).getText());
        assertFalse(fields.get(0).getEditable());
    }

    /**
     * Fires KeyUp after setText, the event these tests use to make the page check its fields
     * again.
     */
    private static void type(Text text, String value) {
        text.setText(value);
        text.notifyListeners(SWT.KeyUp, new Event());
    }

    /**
     * Takes host and port pairs: ("h1", 80, "h2", 81) gives two locations in that order. An odd
     * count would index past the end, and a port that is not an Integer fails the cast.
     */
    private static Set<ServiceLocation> locations(Object... hostPorts) {
        Set<ServiceLocation> set = new LinkedHashSet<ServiceLocation>();
        for (int i = 0; i < hostPorts.length; i += 2) {
            set.add(new ServiceLocation("ezz", (String) hostPorts[i], (Integer) hostPorts[i + 1]));
        }
        return set;
    }
}
