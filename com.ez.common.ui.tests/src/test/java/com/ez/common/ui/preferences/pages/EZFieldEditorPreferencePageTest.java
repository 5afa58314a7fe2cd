/*
 * Checks the local preference page base class through TestLocalPage, which gets a local and a
 * global PreferenceStore and is built straight into a plain Shell with no dialog. An overwrite
 * checkbox decides whether the page's own fields take effect. While it is off, the fields cannot
 * be edited and are not validated, and a global flag can forbid turning it on. A new Shell is made
 * for each test instance and disposed after each test.
 */
package com.ez.common.ui.preferences.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class EZFieldEditorPreferencePageTest {

    private final Shell shell = new Shell();
    private final PreferenceStore local = new PreferenceStore();
    private final PreferenceStore global = new PreferenceStore();

    @AfterEach
    public void dispose() {
        shell.dispose();
    }

    private TestLocalPage open() {
        TestLocalPage page = new TestLocalPage(local, global);
        page.createControl(shell);
        return page;
    }

    private static Button overwriteSwitch(TestLocalPage page) {
        return PreferenceDialogs.find(page.getControl(), Button.class).stream()
                .filter(b -> "Overwrite the global configuration".equals(b.getText())).findFirst().get();
    }

    private static Text countField(TestLocalPage page) {
        // The field editor's text control is requested with the page's mainArea as its parent.
        return page.count.getTextControl(page.mainArea);
    }

    private static void type(Text text, String value) {
        text.setText(value);
        // The KeyUp event makes the page react to the typed value.
        text.notifyListeners(SWT.KeyUp, new Event());
    }

    @Test
    public void localPageSwitchesItsFieldsAndStores() {
        TestLocalPage page = open();
        List<Link> links = PreferenceDialogs.find(page.getControl(), Link.class);
        assertEquals("<A>Audit Web Service</A>", links.get(0).getText());
        Button overwrite = overwriteSwitch(page);
        assertTrue(overwrite.isEnabled());
        // The switch starts off, so the count field cannot be edited.
        assertFalse(countField(page).getEditable());

        type(countField(page), "x1");
        assertTrue(page.isValid(), "fields that don't take effect are not checked");

        overwrite.setSelection(true);
        // setSelection sends no event, so the Selection event is sent by hand to switch the fields
        // on.
        overwrite.notifyListeners(SWT.Selection, new Event());
        assertTrue(countField(page).getEditable());
        // Now that the field takes effect, x1 fails validation.
        assertFalse(page.isValid());

        type(countField(page), "5");
        assertTrue(page.performOk());
        assertEquals(5, local.getInt("count"));
        // performOk writes both the value and the switch to the local store.
        assertTrue(local.getBoolean(EZFieldEditorPreferencePage.OVERWRITE_GLOBAL_CONFIG));
    }

    @Test
    public void forbiddenOverwriteDisablesTheSwitchAndTheFields() {
        // A store keeps false only against a default of true.
        global.setDefault("ez.meta.allow_overwrite", true);
        // The global store forbids overwriting.
        global.setValue("ez.meta.allow_overwrite", false);
        local.setValue(EZFieldEditorPreferencePage.OVERWRITE_GLOBAL_CONFIG, true);
        TestLocalPage page = open();
        assertFalse(overwriteSwitch(page).isEnabled());
        // Although the local store asks to overwrite, the global ban wins: the switch is disabled
        // and the field is not editable.
        assertFalse(countField(page).getEditable());
    }
}
