package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.WidgetTrees;

import java.util.List;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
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

    static <T extends Control> List<T> find(Control root, Class<T> type) {
        return WidgetTrees.find(root, type);
    }
}
