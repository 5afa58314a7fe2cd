/*
 * Masks the text of a string field editor with an asterisk echo character.
 */
package com.ez.common.ui.guielements;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A string field editor whose text is hidden as a password.
 */
public class PasswordFieldEditor extends StringFieldEditor {

    private static final char ECHO_CHAR = '*';

    public PasswordFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        super.doFillIntoGrid(parent, numColumns);
        // Has to come after super.doFillIntoGrid, which creates the text control this call sets.
        getTextControl().setEchoChar(ECHO_CHAR);
    }
}
