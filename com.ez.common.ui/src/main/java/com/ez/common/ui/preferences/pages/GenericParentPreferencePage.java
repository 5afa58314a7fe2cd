/*
 * Abstract page whose whole content is a column of links, sorted by label, to the pages registered
 * with a category equal to the subclass's page ID; subclasses only supply that ID.
 */
package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.preferences.PreferencesUtil;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A generic abstract class for preference pages showed when there are more children pages.
 *
 *
 */
public abstract class GenericParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    @Override
    public void init(IWorkbench workbench) {}

    @Override
    protected Control createContents(Composite parent) {
        // Zero margins keep the links aligned with the page's edge.
        Composite linksParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        linksParent.setLayout(layout);
        linksParent.setFont(parent.getFont());

        // Null when no child page exists, in which case the page stays empty.
        Map<String, IConfigurationElement> toAdd = PreferencesUtil.getChildrenPages(getPageID());
        PreferencesUtil.addLinksToPages(toAdd, linksParent);
        return linksParent;
    }

    /**
     * Gets this page's ID.
     *
     * @return Page ID.
     */
    protected abstract String getPageID();
}
