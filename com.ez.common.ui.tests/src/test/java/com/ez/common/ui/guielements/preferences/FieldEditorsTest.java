/*
 * Exercises the preference field editors against an in-memory PreferenceStore. It covers the combo
 * editor, which a checkbox switches between a free text box and a combo of named values, and that
 * editor's layout inside a grid preference page. It also covers the directory editor with an extra
 * condition and the password editor. Each test builds editors in a three-column composite. The
 * combo tests toggle the checkbox, load from or store to the store, and read the shown control
 * back.
 */
package com.ez.common.ui.guielements.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.EzDirectoryFieldEditor;
import com.ez.common.ui.WidgetTrees;
import com.ez.common.ui.guielements.PasswordFieldEditor;

import java.nio.file.Files;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class FieldEditorsTest extends ControlsShell {

    /**
     * Each row pairs a shown name with its stored value, so Slow is stored as s.
     */
    private static final String[][] ENTRIES = { { "Fast", "f" }, { "Slow", "s" } };

    private Composite parent;
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty store.
     */
    private final PreferenceStore store = new PreferenceStore();

    @BeforeEach
    public void createParent() {
        parent = new Composite(shell, SWT.NONE);
        parent.setLayout(new GridLayout(3, false));
    }

    private CustomComboFieldEditor combo(String checkName) {
        // A null check name selects the constructor that has no stored text-or-combo choice.
        CustomComboFieldEditor editor = checkName == null ? new CustomComboFieldEditor("speed", "Speed:", ENTRIES, parent)
                : new CustomComboFieldEditor("speed", checkName, "Speed:", ENTRIES, parent);
        editor.setPreferenceStore(store);
        return editor;
    }

    private Button switchButton() {
        // The switching checkbox is the first button in the parent.
        return WidgetTrees.find(parent, Button.class).get(0);
    }

    private void toggle() {
        // setSelection raises no event, so Selection is sent by hand to run the editor's switch.
        switchButton().setSelection(!switchButton().getSelection());
        switchButton().notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void comboFieldSwitchesBetweenTextAndNamedValues() {
        CustomComboFieldEditor editor = combo("speed.text");
        store.setValue("speed", "s");
        store.setValue("speed.text", false);
        editor.load();
        assertEquals("Slow", WidgetTrees.find(parent, Combo.class).get(0).getText());
        // In combo mode there is no text value.
        assertNull(editor.getTextValue());

        // Switching to the text box keeps the value, and the choice is stored.
        toggle();
        assertEquals("s", editor.getTextValue());
        assertTrue(store.getBoolean("speed.text"));
        Text text = WidgetTrees.find(parent, Text.class).get(0);
        text.setText("custom");
        // KeyUp is sent after setText, and store must then write custom under the key speed.
        text.notifyListeners(SWT.KeyUp, new Event());
        editor.store();
        assertEquals("custom", store.getString("speed"));

        // Disabling acts on whichever control is shown: the text box in text mode, and the combo
        // after toggling back.
        editor.setEnabled(false, parent);
        assertFalse(WidgetTrees.find(parent, Text.class).get(0).isEnabled());
        toggle();
        editor.setEnabled(false, parent);
        assertFalse(WidgetTrees.find(parent, Combo.class).get(0).isEnabled());
    }

    @Test
    public void loadChoosesTheBoxFromTheValueWithoutAStoredChoice() {
        // The value warp matches no entry and no choice is stored, so load is expected to show the
        // text box holding warp.
        store.setValue("speed", "warp");
        CustomComboFieldEditor unknown = combo(null);
        unknown.load();
        assertEquals("warp", unknown.getTextValue());
        // Disposing the first editor leaves only the second editor's controls for the lookups
        // below.
        unknown.dispose();

        CustomComboFieldEditor editor = combo(null);
        store.setValue("speed", "f");
        editor.load();
        assertEquals("Fast", WidgetTrees.find(parent, Combo.class).get(0).getText());

        // loadDefault reads the default s and shows Slow, and store then writes s back.
        store.setDefault("speed", "s");
        editor.loadDefault();
        assertEquals("Slow", WidgetTrees.find(parent, Combo.class).get(0).getText());
        editor.store();
        assertEquals("s", store.getString("speed"));
    }

    @Test
    public void unknownValueInComboModeFallsBackToTheFirstEntry() {
        // Combo mode is stored, but neither zzz nor the default dflt matches an entry. The combo
        // therefore shows the first entry, and storing writes f.
        CustomComboFieldEditor editor = combo("speed.text");
        store.setValue("speed.text", false);
        store.setValue("speed", "zzz");
        store.setDefault("speed", "dflt");
        editor.load();
        assertEquals("Fast", WidgetTrees.find(parent, Combo.class).get(0).getText());
        editor.store();
        assertEquals("f", store.getString("speed"));
    }

    @Test
    public void comboRowKeepsToTheGridOfAPageWithThreeColumns() {
        // In a GRID-style page, the combo row and the directory row below it are laid out in one
        // grid.
        FieldEditorPreferencePage page = new FieldEditorPreferencePage(FieldEditorPreferencePage.GRID) {
            @Override
            protected void createFieldEditors() {
                addField(new CustomComboFieldEditor("speed", "speed.text", "Speed:", ENTRIES, getFieldEditorParent()));
                addField(new EzDirectoryFieldEditor("dir", "Dir:", getFieldEditorParent()));
            }
        };
        page.setPreferenceStore(store);
        page.createControl(parent);
        Label dir = WidgetTrees.find(parent, Label.class).stream().filter(l -> "Dir:".equals(l.getText())).findFirst().get();
        // Two passes check the row once per mode, toggling at the end of each pass.
        for (int mode = 0; mode < 2; mode++) {
            show();
            Rectangle check = onScreen(switchButton());
            // The box is taken as the checkbox's second sibling, whichever control the current
            // mode shows.
            Rectangle box = onScreen(switchButton().getParent().getChildren()[1]);
            // The box must sit right of the checkbox with overlapping vertical extents, so both
            // are on one row. The Dir label must not start above the bottom of either.
            assertTrue(box.x > check.x && box.y < check.y + check.height && check.y < box.y + box.height);
            assertTrue(onScreen(dir).y >= Math.max(check.y + check.height, box.y + box.height));
            toggle();
        }
    }

    private static Rectangle onScreen(Control c) {
        // Bounds are relative to each control's parent. Mapping them to display coordinates lets
        // controls under different parents be compared.
        return c.getDisplay().map(c.getParent(), null, c.getBounds());
    }

    @Test
    public void directoryFieldCanRequireACustomCondition() throws Exception {
        // A real temporary directory exists, so the plain editor accepts it.
        String dir = Files.createTempDirectory("dir").toString();
        EzDirectoryFieldEditor plain = new EzDirectoryFieldEditor("dir", "Dir:", parent);
        plain.setStringValue(dir);
        assertTrue(plain.isValid());

        EzDirectoryFieldEditor custom = new EzDirectoryFieldEditor("dir2", "Dir:", parent, true);
        custom.setAdjacentErrorMessage("Needs a license file");
        custom.setStringValue(dir);
        // The editor built with true stays invalid for an existing directory until
        // setCustomState(true), and it reports the adjacent message as its error.
        assertFalse(custom.isValid());
        assertEquals("Needs a license file", custom.getErrorMessage());
        custom.setCustomState(true);
        // The value is set again after the state change and must now be valid.
        custom.setStringValue(dir + "/");
        assertTrue(custom.isValid());
    }

    @Test
    public void passwordFieldHidesItsText() {
        PasswordFieldEditor password = new PasswordFieldEditor("pw", "Password:", parent);
        // getTextControl returns the editor's text field, whose echo character must be *.
        assertEquals('*', password.getTextControl(parent).getEchoChar());
    }
}
