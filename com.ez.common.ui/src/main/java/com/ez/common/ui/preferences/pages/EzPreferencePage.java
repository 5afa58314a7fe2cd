/*
 * Root preference page that shows a product image loaded from the plugin's icons, centred across a
 * two-column grid. When the image cannot be found, it shows a localized label instead. The image
 * is created when the contents are built and is disposed with the page, which has no Defaults or
 * Apply button.
 */
package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.internal.Activator;
import com.ez.common.ui.internal.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Root preference page, showing the product image.
 *
 *
 */
public class EzPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + "5737-B16\n" + "© Copyright IBM Corp. 2003, 2016.\n"
                    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                    + "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private Image aboutImg = null;
    private Image sapCertImg = null;

    /**
     * Constructor
     */
    public EzPreferencePage() {
        // This must run before the page's controls are created, which is why it is called in the
        // constructor.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {}

    @Override
    protected Control createContents(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        page.setLayout(layout);

        // A null descriptor means the bitmap was not found in the plugin; the label then shows
        // text instead.
        ImageDescriptor desc = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/analyze_splash.bmp");
        if (desc != null) aboutImg = desc.createImage();
        Label aboutLabel = new Label(page, SWT.CENTER);
        GridData gData = new GridData();
        gData.horizontalSpan = 2;
        gData.horizontalAlignment = SWT.CENTER;
        aboutLabel.setLayoutData(gData);
        if (aboutImg != null) aboutLabel.setImage(aboutImg);
        else aboutLabel.setText(Messages.getString(EzPreferencePage.class, "about.label"));

        return page;
    }

    @Override
    public void dispose() {
        // The page created this image itself, so it must free the system resource here.
        if (aboutImg != null) aboutImg.dispose();
        if (sapCertImg != null) sapCertImg.dispose();
        super.dispose();
    }
}
