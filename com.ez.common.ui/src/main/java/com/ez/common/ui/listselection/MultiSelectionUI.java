/*
 * A selection panel that allows several items to be selected at once. It sets the inherited
 * useFilters and isMultiSelection flags before calling init, because AbstractTreeSelectionUI.init
 * reads isMultiSelection when it builds the tree style.
 */
package com.ez.common.ui.listselection;

import org.eclipse.swt.widgets.Composite;

public class MultiSelectionUI<T extends Listable> extends SingleSelectionUI<Listable>
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
			"5737-B16\n" + //$NON-NLS-1$
			"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	public MultiSelectionUI(Composite parent, boolean useFilters)
	{
		this.useFilters = useFilters;
		isMultiSelection = true;
		init(parent);
	}
}
