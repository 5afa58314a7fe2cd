/*
 * Tests the page for unpacked library locations. Each library has a label and an editable text
 * box, and a location is stored as a persistent property of the workspace root. One test walks the
 * page through four checks in order. Text typed and then dropped by closing the dialog is not
 * written by a later OK. A path that is not a file blocks OK. An existing file or an empty box is
 * accepted and stored. Restore Defaults empties the boxes but changes the stored value only after
 * OK.
 */
package com.ez.common.ui.preferences.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class UnpackedLibsPreferencePageTest extends PreferenceDialogTest {

    private static final String PAGE = "com.ez.common.ui.preferences.pages.UnpackedLibsPreferencePage";

    /**
     * Only text boxes without the READ_ONLY style bit are location boxes; read-only texts on the
     * page are skipped.
     */
    private List<Text> locationBoxes() {
        return PreferenceDialogs.find(PreferenceDialogs.page(dialog).getControl(), Text.class).stream()
                .filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).collect(Collectors.toList());
    }

    @Test
    public void locationsAreCheckedStoredShownAgainAndReset() throws Exception {
        dialog = PreferenceDialogs.open(PAGE);
        UnpackedLibsPreferencePage page = (UnpackedLibsPreferencePage) PreferenceDialogs.page(dialog);
        // Labels ending in "Lib:" are the library names; other labels on the page are filtered
        // out.
        assertEquals(List.of("Test Lib:", "Other Lib:"), PreferenceDialogs.find(page.getControl(), Label.class)
                .stream().map(Label::getText).filter(t -> t.endsWith("Lib:")).collect(Collectors.toList()));
        List<Text> boxes = locationBoxes();
        assertEquals(2, boxes.size());

        // A location typed and then cancelled is not written by a later OK.
        File jar = File.createTempFile("lib", ".jar");
        jar.deleteOnExit();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // The property key uses the library's label without the colon as its local name.
        QualifiedName testLib = new QualifiedName("cross", "Test Lib");
        boxes.get(0).setText(jar.getPath());
        // Closing without OK drops the typed path, so the OK in the new dialog still leaves the
        // property unset.
        dialog.close();
        dialog = PreferenceDialogs.open(PAGE);
        assertTrue(PreferenceDialogs.page(dialog).performOk());
        assertNull(root.getPersistentProperty(testLib));
        page = (UnpackedLibsPreferencePage) PreferenceDialogs.page(dialog);
        boxes = locationBoxes();

        // A path that does not exist makes the page invalid, and performOk refuses while it stays
        // so.
        boxes.get(0).setText("/no/such/file.jar");
        assertEquals("The location is not a file.", page.getErrorMessage());
        assertFalse(page.isValid());
        assertFalse(page.performOk());

        boxes.get(0).setText(jar.getPath());
        assertNull(page.getErrorMessage());
        // An empty box counts as valid and does not block OK.
        boxes.get(1).setText("");
        assertTrue(page.isValid());
        assertTrue(page.performOk());
        assertEquals(jar.getPath(), root.getPersistentProperty(testLib));
        dialog.close();

        // Restore Defaults empties the boxes; the stored locations go only with OK, not Cancel.
        dialog = PreferenceDialogs.open(PAGE);
        page = (UnpackedLibsPreferencePage) PreferenceDialogs.page(dialog);
        assertEquals(jar.getPath(), locationBoxes().get(0).getText());
        page.performDefaults();
        assertEquals("", locationBoxes().get(0).getText());
        // Restore Defaults alone changes only the box and leaves the stored location.
        assertEquals(jar.getPath(), root.getPersistentProperty(testLib));
        dialog.close();
        dialog = PreferenceDialogs.open(PAGE);
        page = (UnpackedLibsPreferencePage) PreferenceDialogs.page(dialog);
        page.performDefaults();
        assertTrue(page.performOk());
        // After Restore Defaults and OK, the property holds an empty string rather than being
        // removed.
        assertEquals("", root.getPersistentProperty(testLib));
    }
}
