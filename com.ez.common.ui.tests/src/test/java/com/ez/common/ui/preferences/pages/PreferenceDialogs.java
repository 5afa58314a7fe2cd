package com.ez.common.ui.preferences.pages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Opens the workbench preference dialog on a page, as Window > Preferences does, without blocking. */
final class PreferenceDialogs {

    private PreferenceDialogs() {
    }

    static PreferenceDialog open(String pageId) {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    static IPreferencePage page(PreferenceDialog dialog) {
        return (IPreferencePage) dialog.getSelectedPage();
    }

    /** The links of the page, the page's container included, in their order. */
    static List<Link> links(PreferenceDialog dialog) {
        return find(page(dialog).getControl().getParent(), Link.class);
    }

    /** The controls of the type in the tree under root, in their order. */
    static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
