package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.preferences.PreferencesUtil;
import com.ez.common.ui.swt.Controls;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page whose fields can either follow the global configuration or overwrite it locally.
 * 
 * The property used in order to enable/disable the other fields is <code>ez.meta.overwrite</code>.
 * 
 */
public abstract class EZFieldEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + "5737-B16\n"
                    + "© Copyright IBM Corp. 2003, 2018.\n"
                    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                    + "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /** The value of this preference determines if the current instance of the plugin will overwrite the global configuration. */
    public static final String OVERWRITE_GLOBAL_CONFIG = "ez.meta.overwrite";

    /** The preference store for the GLOBAL configuration. */
    protected IPreferenceStore globalStore = null;

    /** The area containing the preferences from the {@link EZFieldEditorPreferencePage#createMainFieldEditors(Composite)} method. */
    protected Composite mainArea;

    /** Checkbox representing {@link EZFieldEditorPreferencePage#OVERWRITE_GLOBAL_CONFIG} */
    protected BooleanFieldEditor mainAreaSwitch;

    /** Property denoting if the current stored instance is a local (plugin level) one, or a global one. */
    protected Boolean isLocal = false;

    /** The area containing the main switch, as well as the link to the global configuration. */
    Composite headerArea;

    /**
     * Class constructor, to be called by the children, with the <code>layout</code> parameter.
     * 
     * @param layout
     *            the layout style of the page
     * 
     * @see FieldEditorPreferencePage#FieldEditorPreferencePage(int)
     */
    public EZFieldEditorPreferencePage(int layout) {
        super(layout);
    }

    /** {@inheritDoc} */
    @Override
    protected void createFieldEditors() {
        // A single wrapper composite, so the header and main area stack in one column inside the
        // field editor parent.
        Composite editorParent = getFieldEditorParent();
        // In FLAT style getFieldEditorParent makes a new composite without a layout.
        if (editorParent.getLayout() == null) {
            editorParent.setLayout(new GridLayout());
        }
        Composite parent = new Composite(editorParent, SWT.NONE);
        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Only local pages get a header. On other pages headerArea and mainAreaSwitch stay null,
        // which the null checks in initialize, disableContent and isValid rely on.
        if (isLocal) {
            createHeader(parent);
        }
        mainArea = new Composite(parent, SWT.NONE);
        GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Leaves 5 pixels between the header and the fields.
        d.verticalIndent = 5;
        mainArea.setLayoutData(d);
        mainArea.setLayout(new GridLayout());
        // Subclasses put their editors into mainArea so disableContent can enable or disable them
        // as a group.
        createMainFieldEditors(mainArea);
    }

    /** {@inheritDoc} */
    @Override
    public boolean performOk() {
        // Values are stored only on local pages. Otherwise OK stores nothing and still lets the
        // dialog close.
        if (isLocal) {
            return super.performOk();
        }
        return true;
    }

    /**
     * Creates the header, containing the main switch, as well as the link to the GLOBAL preferences
     * 
     * @param parent
     *            the main manager
     * @see EZFieldEditorPreferencePage#mainAreaSwitch
     * @see EZFieldEditorPreferencePage#headerArea
     */
    protected void createHeader(Composite parent) {
        // getDescriptionControl(headerArea) in initialize needs this same parent.
        headerArea = new Composite(parent, SWT.NONE);
        headerArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        mainAreaSwitch =
                new BooleanFieldEditor(OVERWRITE_GLOBAL_CONFIG, Messages.getString(EZFieldEditorPreferencePage.class, "mainAreaSwitch.label"),
                        headerArea);
        // Registering the switch loads and stores it with the page, and routes its changes to
        // propertyChange.
        addField(mainAreaSwitch);

        Composite linksParent = new Composite(headerArea, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        linksParent.setLayout(layout);
        linksParent.setFont(parent.getFont());
        // A null result, when no page has the id, adds no link.
        Map<String, IConfigurationElement> pages = PreferencesUtil.getPreferencePage(getGlobalPageID());
        PreferencesUtil.addLinksToPages(pages, linksParent);
        Label lblSeparator = new Label(headerArea, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalSpan = 3;
        data.verticalIndent = 5;
        lblSeparator.setLayoutData(data);
    }

    /**
     * Used in order to create the preferences displayed in the main area, which is only enabled when the preference ID specified by {@link #OVERWRITE_GLOBAL_CONFIG} constant is enabled.
     * 
     * @param parent
     *            the main area {@link Composite}
     */
    protected abstract void createMainFieldEditors(Composite parent);

    /**
     * Returns the ID of the GLOBAL preference page, used in {@link EZFieldEditorPreferencePage#createHeader(Composite)}
     * 
     * @return the ID of the GLOBAL preference page
     */
    protected abstract String getGlobalPageID();

    /** {@inheritDoc} */
    @Override
    protected void initialize() {
        // Loads the field editor values first, so the switch state read by disableContent is the
        // stored one.
        super.initialize();
        if (!isLocal) {
            // Pages that are not local get no Defaults or Apply buttons.
            noDefaultAndApplyButton();
        }
        if (isLocal) {
            // Throws unless globalStore was set before the page initialized.
            Boolean allowOverwrite = overwriteAllowed();
            if (mainAreaSwitch != null) {
                // When the global configuration forbids overwriting, only the checkbox is
                // disabled; null counts as allowed.
                mainAreaSwitch.getDescriptionControl(headerArea).setEnabled(allowOverwrite != null ? allowOverwrite.booleanValue() : true);
            }
        }
        // Runs after the values are loaded, so the main area matches the stored switch.
        disableContent();
    }

    /**
     * Checks if the global configuration allows local overwriting.
     * 
     * @return the value of <code>ez.meta.allow_overwrite</code> in the {@link EZFieldEditorPreferencePage#globalStore}, <code>true</code> by default
     */
    protected Boolean overwriteAllowed() {
        if (globalStore == null) {
            throw new RuntimeException("please set a global store for page!");
        }
        // A missing key reads as true, so overwriting is allowed unless the global store says
        // otherwise.
        globalStore.setDefault("ez.meta.allow_overwrite", true);
        return globalStore.getBoolean("ez.meta.allow_overwrite");
    }

    /**
     * Enables/Disables the {@link EZFieldEditorPreferencePage#mainArea}, according to the {@link EZFieldEditorPreferencePage#mainAreaSwitch} state
     * 
     * @see EZFieldEditorPreferencePage#mainArea
     * @see EZFieldEditorPreferencePage#mainAreaSwitch
     */
    protected void disableContent() {
        // Enabled only on a local page whose global store allows overwriting and whose switch is
        // on, or that has no switch. overwriteAllowed is evaluated only for local pages, so other
        // pages need no globalStore and always have the main area disabled.
        Controls.setEnabled(mainArea, isLocal ? (overwriteAllowed() ? (mainAreaSwitch == null ? true : mainAreaSwitch.getBooleanValue())
                : false) : false);
    }

    /**
     * On a local page, a change of {@link EZFieldEditorPreferencePage#OVERWRITE_GLOBAL_CONFIG} updates the
     * {@link EZFieldEditorPreferencePage#mainArea}; the event is then passed on to the super class.
     * 
     * @see EZFieldEditorPreferencePage#overwritePropertyChanged()
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (isLocal) {
            // The source is cast to FieldEditor: only field editor events are expected here.
            String changedProperty = ((FieldEditor) event.getSource()).getPreferenceName();
            if (changedProperty.equals(OVERWRITE_GLOBAL_CONFIG)) {
                // The main area is updated before the super class handles the event.
                overwritePropertyChanged();
            }
        }
        super.propertyChange(event);
    }

    /**
     * Used in order to detect changes in the current store state; upon detecting the {@link EZFieldEditorPreferencePage#OVERWRITE_GLOBAL_CONFIG} changes, the method {@link EZFieldEditorPreferencePage#disableContent()} is called
     * 
     * @see EZFieldEditorPreferencePage#headerArea
     * @see EZFieldEditorPreferencePage#mainArea
     * @see EZFieldEditorPreferencePage#mainAreaSwitch
     * @see EZFieldEditorPreferencePage#disableContent()
     */
    protected void overwritePropertyChanged() {
        disableContent();
    }

    /** {@inheritDoc} */
    @Override
    public void init(IWorkbench workbench) {}

    /**
     * {@inheritDoc}
     * 
     * We first check if the current page is local. If the page is local, we check if we should actually validate the content (in case the global one should be used, the content should be based on the global one). If we must validate it, call the <code>super.isValid()</code>
     */
    @Override
    public boolean isValid() {
        // Fields are validated only while they take effect. Other pages, and local pages with the
        // switch off, are always valid, so values in disabled fields never block OK.
        if (isLocal && (mainAreaSwitch == null || mainAreaSwitch.getBooleanValue())) {
            return super.isValid();
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void performDefaults() {
        super.performDefaults();
        // The switch is reset without a change event, so the main area follows it here.
        disableContent();
    }
}
