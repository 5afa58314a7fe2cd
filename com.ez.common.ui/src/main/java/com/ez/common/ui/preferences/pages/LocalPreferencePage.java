/*
 * A workbench preference page that shows only links and has no Defaults or Apply buttons. When its
 * contents are built, it asks PreferencesUtil for the child pages registered under PAGE_ID and has
 * PreferencesUtil add one link for each of them to a one-column grid.
 */
package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.internal.Messages;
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

public class LocalPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage
{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n" +

	"\u00a9 Copyright IBM Corp. 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * The id of the parent page whose registered child pages become this page's links; it is an
	 * instance field, not a static one.
	 */
	final String PAGE_ID = "com.ez.workspace.preferences.GeneralPreferencePage";

	public LocalPreferencePage()
	{
		super();
		// JFace reads this flag when it creates the page controls, so it has to be set here in the
		// constructor for the buttons to be left out.
		noDefaultAndApplyButton();
		setDescription(Messages.getString(LocalPreferencePage.class,
			"page.description"));
	}

	/**
	 * Nothing to set up, because the page keeps no workbench state.
	 */
	@Override
	public void init(IWorkbench workbench)
	{
	}

	/**
	 * Builds a one-column body with 10 pixels of margin at the top and bottom and none at the
	 * sides, using the parent's font, and fills it with the child-page links.
	 */
	protected Control createContents(Composite parent)
	{
		Composite linksParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		linksParent.setLayout(layout);
		linksParent.setFont(parent.getFont());
		Map<String, IConfigurationElement> toAdd = PreferencesUtil.getChildrenPages(PAGE_ID);
		PreferencesUtil.addLinksToPages(toAdd, linksParent);
		return linksParent;
	}
}
