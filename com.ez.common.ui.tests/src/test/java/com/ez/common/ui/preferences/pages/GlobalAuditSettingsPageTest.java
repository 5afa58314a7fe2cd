/*
 * Checks the global audit settings page inside a real preference dialog, which is kept in the
 * dialog field of PreferenceDialogTest. The test writes audit settings to the server preference
 * store and opens the page. It expects each value to show, with the password decrypted, in
 * controls that cannot be changed, and expects performOk to write nothing back. A second test
 * checks the password encryption that the stored value depends on.
 */
package com.ez.common.ui.preferences.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.eclient.preferences.ui.PreferenceStoreFactory;
import com.ibm.ad.internal.PasswordUtils;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class GlobalAuditSettingsPageTest extends PreferenceDialogTest {

    @Test
    public void globalPageShowsTheStoredValuesDisabledAndStoresNothing() {
        IPreferenceStore server = PreferenceStoreFactory.createServerPreferences("general.webservice.audit");
        server.setValue("audit.host", "audit.example");
        server.setValue("audit.port", 8443);
        server.setValue("audit.protocol", "https");
        server.setValue("audit.authentication.type", "basic");
        server.setValue("audit.authentication.username", "auditor");
        String encrypted = PasswordUtils.encrypt("s3cret");
        // The password is stored encrypted; the page is expected to show it as plain text.
        server.setValue("audit.authentication.password", encrypted);

        dialog = PreferenceDialogs.open(GlobalAuditSettingsPage.PAGE_ID);
        GlobalAuditSettingsPage page = (GlobalAuditSettingsPage) PreferenceDialogs.page(dialog);
        List<Text> texts = PreferenceDialogs.find(page.getControl(), Text.class);
        // The texts are expected in the order host, port, username, password.
        assertEquals(List.of("audit.example", "8443", "auditor", "s3cret"), texts.stream().map(Text::getText).toList());
        assertEquals("https", PreferenceDialogs.find(page.getControl(), Combo.class).get(0).getText());
        assertTrue(PreferenceDialogs.find(page.getControl(), Button.class).stream()
                .anyMatch(b -> "Basic".equals(b.getText()) && b.getSelection() && !b.isEnabled()));
        assertTrue(texts.stream().noneMatch(Text::getEditable));
        // Every composite that holds the fields lays them out; without a layout they stay at size 0.
        for (Composite c = texts.get(0).getParent(); c != page.getControl(); c = c.getParent()) {
            assertNotNull(c.getLayout());
        }

        texts.get(0).setText("changed");
        assertTrue(page.performOk());
        assertEquals("audit.example", server.getString("audit.host"));
        // The edit is not saved: the host stays the same and the encrypted password is left
        // untouched.
        assertEquals(encrypted, server.getString("audit.authentication.password"));
    }

    @Test
    public void passwordEncryptionRoundTrip() {
        String encrypted = PasswordUtils.encrypt("pässword");
        // The encrypted form differs from the plain text and decrypts back, with the non-ASCII
        // character kept.
        assertNotEquals("pässword", encrypted);
        assertEquals("pässword", PasswordUtils.decrypt(encrypted));
        assertEquals("", PasswordUtils.decrypt(""));
        // An empty value decrypts to empty, and text that was never encrypted gives null.
        assertNull(PasswordUtils.decrypt("not encrypted"));
        // Two encryptions of the same text differ, so an encrypted value cannot be checked by
        // encrypting the text again.
        assertFalse(encrypted.equals(PasswordUtils.encrypt("pässword")));
    }
}
