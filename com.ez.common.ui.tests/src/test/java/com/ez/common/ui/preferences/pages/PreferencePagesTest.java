/*
 * Opens each preference page that the plug-ins register and checks that the id maps to the
 * expected class and builds a control. Pages that link to their children are checked for link
 * labels sorted by label, and for a click that selects the child in the same dialog. The last test
 * builds a parent page outside any dialog. A click there opens a blocking preference dialog, which
 * an asyncExec runnable finds and closes from inside its own event loop.
 */
package com.ez.common.ui.preferences.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

public class PreferencePagesTest extends PreferenceDialogTest {

    @Test
    public void everyRegisteredPageOpens() {
        // Each row pairs an extension id with the class name the dialog must create for it.
        String[][] pages = {
                { "com.ez.common.ui.preferences.pages.EzPreferencePage", EzPreferencePage.class.getName() },
                { "com.ez.common.ui.preferences.pages.ServerPreferencePage", GlobalPreferencePage.class.getName() },
                { "com.ibm.ez.audit.globalsettingspage", GlobalAuditSettingsPage.class.getName() },
                { "com.ez.workspace.preferences.GeneralPreferencePage", LocalPreferencePage.class.getName() },
                { "com.ez.common.ui.preferences.pages.UnpackedLibsPreferencePage", UnpackedLibsPreferencePage.class.getName() } };
        for (String[] p : pages) {
            dialog = PreferenceDialogs.open(p[0]);
            assertEquals(p[1], PreferenceDialogs.page(dialog).getClass().getName());
            assertNotNull(PreferenceDialogs.page(dialog).getControl(), p[0]);
            dialog.close();
        }
        // Every dialog was closed in the loop, so the base class's after-test close must not run
        // on the last one.
        dialog = null;
    }

    @Test
    public void rootPageShowsImageOrAboutText() {
        dialog = PreferenceDialogs.open("com.ez.common.ui.preferences.pages.EzPreferencePage");
        // The placeholder image is found, so the label shows it.
        assertTrue(PreferenceDialogs.find(PreferenceDialogs.page(dialog).getControl(), Label.class).stream()
                .anyMatch(l -> l.getImage() != null));
    }

    @Test
    public void localPageLinksItsChildrenSortedAndOpensThem() {
        dialog = PreferenceDialogs.open("com.ez.workspace.preferences.GeneralPreferencePage");
        // Link texts carry the Link <A> markup. The order is by label, with the local page's
        // children listed.
        assertEquals(List.of("<A>Aardvark</A>", "<A>Unpacked Libraries</A>"), texts(PreferenceDialogs.links(dialog)));
        // Index 1 is "Unpacked Libraries"; the click moves the open dialog to that page and opens
        // no new one.
        click(PreferenceDialogs.links(dialog).get(1));
        assertInstanceOf(UnpackedLibsPreferencePage.class, PreferenceDialogs.page(dialog));
    }

    @Test
    public void globalPageLinksItsChildren() {
        dialog = PreferenceDialogs.open("com.ez.common.ui.preferences.pages.ServerPreferencePage");
        List<Link> links = PreferenceDialogs.links(dialog);
        assertEquals(List.of("<A>Audit Web Service</A>"), texts(links));
        click(links.get(0));
        assertInstanceOf(GlobalAuditSettingsPage.class, PreferenceDialogs.page(dialog));
    }

    @Test
    public void genericParentPageLinksItsChildrenSortedByLabel() {
        // The id that TestParentPage returns from getPageID, registered with two children.
        dialog = PreferenceDialogs.open("com.ez.common.ui.tests.ParentPage");
        List<Link> links = PreferenceDialogs.links(dialog);
        // Natural String order: upper case sorts before lower case.
        assertEquals(List.of("<A>Alpha child</A>", "<A>beta child</A>"), texts(links));
        // Index 1 is "beta child" under the case-sensitive order.
        click(links.get(1));
        assertEquals("beta child", PreferenceDialogs.page(dialog).getTitle());
    }

    @Test
    public void linkOutsideThePreferenceDialogOpensItOnThePage() {
        // A plain shell, so the page has no preference dialog around it and its link has to open
        // one.
        Shell shell = new Shell(Display.getCurrent());
        TestParentPage page = new TestParentPage();
        page.createControl(shell);
        String[] shown = new String[1];
        // The dialog that the link opens blocks: it is read and closed from its own event loop.
        Display.getCurrent().asyncExec(new Runnable() {
            // Tries and re-queues at most 100 times in all. If the dialog never shows, shown[0]
            // stays null and the final assertion fails.
            private int tries = 100;

            @Override
            public void run() {
                Shell open = Arrays.stream(Display.getCurrent().getShells())
                        .filter(s -> s.isVisible() && s.getData() instanceof PreferenceDialog).findFirst().orElse(null);
                if (open == null && --tries > 0) {
                    Display.getCurrent().asyncExec(this);
                } else if (open != null) {
                    PreferenceDialog opened = (PreferenceDialog) open.getData();
                    shown[0] = PreferenceDialogs.page(opened).getTitle();
                    // Closing the dialog ends its event loop, so the click at the call below
                    // returns.
                    opened.close();
                }
            }
        });
        // Link 1 is "beta child", the same sorted order as in the dialog test.
        click(PreferenceDialogs.find(page.getControl(), Link.class).get(1));
        shell.dispose();
        assertEquals("beta child", shown[0]);
    }

    private static List<String> texts(List<Link> links) {
        return links.stream().map(Link::getText).collect(Collectors.toList());
    }

    private static void click(Link link) {
        link.notifyListeners(SWT.Selection, new Event());
    }
}
