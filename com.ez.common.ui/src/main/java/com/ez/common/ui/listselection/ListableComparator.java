/*
 * Orders BaseListable objects by listable name, ignoring case, the same ordering
 * EZListViewerSorter gives a viewer. For example, "apple" sorts before "Banana".
 */
package com.ez.common.ui.listselection;

import com.ez.common.model.BaseListable;

import java.util.Comparator;

public class ListableComparator implements Comparator<BaseListable>
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
			"5737-B16\n" + //$NON-NLS-1$
			"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	public ListableComparator()
	{
	}

	@Override
	public int compare(BaseListable o1, BaseListable o2)
	{
		return o1.getListableName().compareToIgnoreCase(o2.getListableName());
	}
}
