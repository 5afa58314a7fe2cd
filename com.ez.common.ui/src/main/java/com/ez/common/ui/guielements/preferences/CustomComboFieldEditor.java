/*
 * A preference field editor for one string preference: the user either picks a named row from a
 * read-only combo or types free text, and a check box switches between the two. Only one data box
 * exists at a time; toggling disposes the current box and builds the other inside an inner
 * two-column composite next to the check box. Both boxes write into the shared field fValue, which
 * doStore saves, or resets to default when null. An optional second preference name stores whether
 * the text box is in use; otherwise doLoad infers it from whether the value matches a row.
 */
package com.ez.common.ui.guielements.preferences;

import com.ez.common.ui.internal.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CustomComboFieldEditor extends FieldEditor {
    
	/**
	 * copyright info
	 */
	public static final String COPYRIGHT = 
		"\n\n" +
		"Licensed Materials - Property of Example Corp.\n" +
		"5737-B16\n" +
		"© Copyright Example Corp. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";    

    /**
     * Non-null only while the check box is cleared; it is disposed and nulled on every toggle.
     */
    private Combo fCombo;
    /**
     * Current value: a row's value column when set from the combo, raw text when typed; null until
     * loaded or edited.
     */
    private String fValue;
    /**
     * Created once in doFillIntoGrid; holds the check box and the single data box side by side.
     */
    private Composite fDataComposite;
    /**
     * Rows of {display name, stored value}; checkArray ensures every row has exactly two entries.
     */
    private String[][] fEntryNamesAndValues;
    /**
     * Non-null only while the check box is selected.
     */
    private Text fText;

    /**
     * Selected means the text box is shown, cleared means the combo.
     */
    private Button fUseTextCheck;
    /**
     * May be null; then the check box state is not persisted and doLoad derives it from the value.
     */
    private String fUseTextCheckPropertyName;

    /**
     * Shown whenever typed text leaves the editor invalid; looked up once for the class.
     */
    private static String INVALID_MSG = Messages
            .getString(CustomComboFieldEditor.class, "invalid.msg");

    /**
     * @param name
     * @param labelText
     * @param entryNamesAndValues
     * @param parent
     */
    public CustomComboFieldEditor(String name, String labelText,
            String[][] entryNamesAndValues, Composite parent) {
        // No property name, so the text-box choice is not stored.
        this(name, null, labelText, entryNamesAndValues, parent);
    }

    /**
     * @param name
     * @param textCheckPropertyName
     * @param labelText
     * @param entryNamesAndValues
     * @param parent
     */
    public CustomComboFieldEditor(String name, String textCheckPropertyName,
            String labelText, String[][] entryNamesAndValues, Composite parent) {
        // Both fields are set before createControl, because FieldEditor.createControl builds the
        // widgets through doFillIntoGrid.
        init(name, labelText);
        fUseTextCheckPropertyName = textCheckPropertyName;
        // Fails with an assertion error on a null table or a row not of length two; an empty table
        // passes.
        Assert.isTrue(checkArray(entryNamesAndValues));
        fEntryNamesAndValues = entryNamesAndValues;
        createControl(parent);
    }

    /**
     * Check if array is valid
     * 
     * @param table
     * @return
     */
    private boolean checkArray(String[][] table) {
        // A zero-length table skips the loop and is accepted.
        if (table == null) {
            return false;
        }
        for (int i = 0; i < table.length; i++) {
            String[] array = table[i];
            if (array == null || array.length != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * 
     * @see org.eclipse.jface.preference.FieldEditor#adjustForNumColumns(int)
     */
    protected void adjustForNumColumns(int numColumns) {
        // The label takes one column and the inner composite of check box and data box takes the
        // rest. For example, 3 columns gives label 1 and composite 2.
        if (numColumns > 1) {
            Control control = getLabelControl();
            int left = numColumns;
            if (control != null) {
                ((GridData) control.getLayoutData()).horizontalSpan = 1;
                left--;
            }
            ((GridData) fDataComposite.getLayoutData()).horizontalSpan = left;
        } else {
            // With a single column, label and composite each span one column and stack vertically.
            Control control = getLabelControl();
            if (control != null) {
                ((GridData) control.getLayoutData()).horizontalSpan = 1;
            }
            ((GridData) fDataComposite.getLayoutData()).horizontalSpan = 1;
        }
    }

    /**
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite,
     *      int)
     */
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        // The label is created lazily on first call.
        Control control = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        control.setLayoutData(gd);
        // Guarded so the composite is built only once; the check box below is still created on
        // each call.
        if (fDataComposite == null) {
            fDataComposite = new Composite(parent, SWT.NONE);
            GridLayout gridLayout = new GridLayout(2, false);
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            fDataComposite.setLayout(gridLayout);
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            gridData.horizontalAlignment = GridData.FILL;
            // Clamped so a one-column grid still gets span 1; for example 3 columns gives 2.
            gridData.horizontalSpan = Math.max(1, numColumns - 1);
            fDataComposite.setLayoutData(gridData);
        }
        fUseTextCheck = new Button(fDataComposite, SWT.CHECK | SWT.TOP);
        fUseTextCheck.setToolTipText(Messages.getString(
                CustomComboFieldEditor.class, "text.check.btn.tooltip.label"));
        // Starts selected, so the first data box is the text field; doLoad may switch it.
        fUseTextCheck.setSelection(true);
        addComboBoxChangeevents();
        addDataBox(fDataComposite, fUseTextCheck.getSelection());
    }

    private void addDataBox(Composite parent, boolean textBox) {
        // The box takes the column of the inner grid beside the check box.
        Control control = getDataBoxControl(fDataComposite, textBox);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        control.setLayoutData(gd);
        control.setFont(parent.getFont());
        // Re-layout is needed so a box created after the dialog is shown gets sized and placed.
        parent.layout();
    }

    /**
     * Add combo box change-events.
     */
    private void addComboBoxChangeevents() {
        // SWT fires Selection only on user toggles, not on setSelection, so doLoad and
        // doLoadDefault call fUseTextCheckChanged themselves.
        fUseTextCheck.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                fUseTextCheckChanged();
            }
        });
    }

    /**
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doLoad()
     */
    protected void doLoad() {
        // Fills whichever box exists and sets fValue from the stored string.
        updateComboForValue(getPreferenceStore().getString(getPreferenceName()));
        // A null here means no stored choice, so the choice is derived from the value below.
        Boolean useTextBox = null;
        if (fUseTextCheckPropertyName != null) {
            // IPreferenceStore.getBoolean yields false for a missing key, so a stored property
            // that is absent selects the combo.
            useTextBox = getPreferenceStore().getBoolean(
                    fUseTextCheckPropertyName);
        }
        // Reached only without a property name. For rows {{"Low","1"},{"High","9"}}, a stored "9"
        // selects the combo and "7" keeps the text box.
        if (useTextBox == null) {
            useTextBox = true;
            if (fValue != null) {
                for (String[] entry : fEntryNamesAndValues) {
                    if (fValue.equals(entry[1])) {
                        useTextBox = false;
                    }
                }
            }
        }
        // The box is rebuilt only when the choice differs from the current check box state.
        if (fUseTextCheck.getSelection() != useTextBox) {
            fUseTextCheck.setSelection(useTextBox);
            fUseTextCheckChanged();
        }
        if (fUseTextCheckPropertyName != null) {
            // Writes the choice back so the store holds it even if it was derived.
            getPreferenceStore().setValue(fUseTextCheckPropertyName, useTextBox);
        }
    }

    /**
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
     */
    protected void doLoadDefault() {
        String value = getPreferenceStore().getDefaultString(getPreferenceName());
        // As in doLoad, without a stored choice the text box is used unless the value is a row
        // value.
        boolean useTextBox = true;
        if (fUseTextCheckPropertyName != null) {
            useTextBox = getPreferenceStore().getDefaultBoolean(fUseTextCheckPropertyName);
        } else {
            for (String[] entry : fEntryNamesAndValues) {
                if (value.equals(entry[1])) {
                    useTextBox = false;
                }
            }
        }
        // Unlike doLoad, the box is always rebuilt here, even when the selection is unchanged.
        fUseTextCheck.setSelection(useTextBox);
        fUseTextCheckChanged();
        // Runs after the rebuild so the default value lands in the new box.
        updateComboForValue(value);
    }

    /**
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doStore()
     */
    protected void doStore() {
        // A null value restores the preference's default instead of storing nothing.
        if (fValue == null) {
            getPreferenceStore().setToDefault(getPreferenceName());
            return;
        }
        getPreferenceStore().setValue(getPreferenceName(), fValue);
    }

    /**
     * 
     * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
     */
    public int getNumberOfControls() {
        // The label plus the inner composite; the check box and data box live inside that
        // composite.
        return 2;
    }

    /**
     * Returns null when a combo already exists; callers dispose both boxes first so a new one is
     * always made.
     */
    private Control getDataBoxControl(Composite parent, boolean textBox) {
        Control control = null;
        if (fCombo == null) {
            if (!textBox) {
                // Read-only, so only row names can be chosen.
                fCombo = new Combo(parent, SWT.READ_ONLY);
                fCombo.setFont(parent.getFont());
                for (int i = 0; i < fEntryNamesAndValues.length; i++) {
                    // Adding at index i keeps combo items in table row order.
                    fCombo.add(fEntryNamesAndValues[i][0], i);
                }
                fCombo.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent evt) {
                        fComboUpdated();
                    }
                });
                control = fCombo;
            } else {
                fText = new Text(parent, SWT.BORDER);
                fText.setFont(parent.getFont());
                // Updating on both focus loss and key release keeps fValue in step with each
                // keystroke.
                fText.addListener(SWT.Deactivate, new Listener() {
                    public void handleEvent(Event event) {
                        fTextUpdated();
                    }
                });
                fText.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent e) {
                        fTextUpdated();
                    }
                });
                control = fText;
            }
        }
        return control;
    }

    private void fTextUpdated() {
        String oldValue = fValue;
        // The typed text is kept as is, without matching it against the rows.
        fValue = fText.getText();
        setPresentsDefaultValue(false);
        refreshValidState();
        // A null message clears any earlier error.
        showErrorMessage(isValid() ? null : INVALID_MSG);
        fireValueChanged(VALUE, oldValue, fValue);
    }

    private void fComboUpdated() {
        String oldValue = fValue;
        String name = fCombo.getText();
        // Maps the displayed name back to its row value.
        fValue = getValueForName(name);
        setPresentsDefaultValue(false);
        refreshValidState();
        fireValueChanged(VALUE, oldValue, fValue);
    }

    private void fUseTextCheckChanged() {
        // Read before disposal, since it decides which box to rebuild.
        boolean selection = fUseTextCheck.getSelection();
        // Both boxes are disposed so getDataBoxControl sees fCombo null and creates the requested
        // box.
        if (fCombo != null) {
            fCombo.dispose();
            fCombo = null;
        }
        if (fText != null) {
            fText.dispose();
            fText = null;
        }
        addDataBox(fDataComposite, selection);
        if (fUseTextCheckPropertyName != null) {
            // Persists the choice at once rather than waiting for doStore.
            getPreferenceStore().setValue(fUseTextCheckPropertyName, selection);
        }
        if (fText != null) {
            // The text box shows the value carried over from the combo.
            fText.setText(fValue);
            refreshValidState();
            showErrorMessage(isValid() ? null : INVALID_MSG);
        }
        if (fCombo != null) {
            // Maps the carried value to its row, falling back to the first row when none matches.
            updateComboForValue(fValue);
            // The combo holds only row values, so any text-box error is cleared.
            clearErrorMessage();
        }
    }

    private String getValueForName(String name) {
        // Linear search by display name; the first matching row wins.
        for (int i = 0; i < fEntryNamesAndValues.length; i++) {
            String[] entry = fEntryNamesAndValues[i];
            if (name.equals(entry[0])) {
                return entry[1];
            }
        }
        return fEntryNamesAndValues[0][0];
    }

    private void updateComboForValue(String value) {
        if (fCombo != null) {
            for (int i = 0; i < fEntryNamesAndValues.length; i++) {
                // The first row whose value matches wins; fComboUpdated then recomputes fValue and
                // fires the change.
                if (value.equals(fEntryNamesAndValues[i][1])) {
                    if (fCombo != null) {
                        fCombo.setText(fEntryNamesAndValues[i][0]);
                        fComboUpdated();
                    }
                    return;
                }
            }
            // unknown value: fall back to the first entry
            if (fEntryNamesAndValues.length > 0) {
                value = fEntryNamesAndValues[0][1];
                fCombo.setText(fEntryNamesAndValues[0][0]);
                fComboUpdated();
            }
            fValue = value;
        } else {
            // Text-box path: the value is shown and kept unchanged.
            fText.setText(value);
            fValue = value;
        }
    }

    public void setEnabled(boolean enabled, Composite parent) {
        // The superclass call enables or disables the label.
        super.setEnabled(enabled, parent);
        // Only one of the two data boxes is shown at a time.
        (fCombo != null ? fCombo : fText).setEnabled(enabled);
    }

    /**
     * @return string
     */
    public String getTextValue() {
        // Null while the combo is shown.
        if (fText == null) {
            return null;
        }
        return fText.getText();
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditor#getAccessible()
     */
    public Accessible getAccessible() {
        // Accessibility is provided through the check box, the one control that always exists.
        return fUseTextCheck.getAccessible();
    }

}
