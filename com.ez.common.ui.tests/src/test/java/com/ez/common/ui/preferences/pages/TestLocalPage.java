package com.ez.common.ui.preferences.pages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

/** A caller's local page, as another plug-in writes one: one number field over a global store. */
public class TestLocalPage extends EZFieldEditorPreferencePage {

    IntegerFieldEditor count;

    public TestLocalPage(IPreferenceStore localStore, IPreferenceStore global) {
        super(GRID);
        isLocal = true;
        globalStore = global;
        setPreferenceStore(localStore);
    }

    @Override
    protected void createMainFieldEditors(Composite parent) {
        count = new IntegerFieldEditor("count", "Count:", parent);
        addField(count);
    }

    @Override
    protected String getGlobalPageID() {
        return GlobalAuditSettingsPage.PAGE_ID;
    }
}
