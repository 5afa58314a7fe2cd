package com.ez.common.ui.preferences.pages;

import org.eclipse.jface.preference.PreferenceDialog;
import org.junit.jupiter.api.AfterEach;

/** A test that opens the workbench preference dialog; the dialog is closed after each test. */
abstract class PreferenceDialogTest {

    protected PreferenceDialog dialog;

    @AfterEach
    public void closeDialog() {
        if (dialog != null) {
            dialog.close();
        }
    }
}
