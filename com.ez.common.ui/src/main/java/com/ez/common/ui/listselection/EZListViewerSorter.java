package com.ez.common.ui.listselection;

import com.ez.common.model.BaseListable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts by listable name ignoring case. Elements must be BaseListable with non-null names.
 */
public class EZListViewerSorter extends ViewerSorter
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
		"5737-B16\n" + //$NON-NLS-1$
		"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
		"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	/** Creates a sorter for sorting the viewer items by name. */
	public EZListViewerSorter()
	{
		super();
	}

	/** Compares two elements to determine their order, done by comparing their names. */
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		return ((BaseListable) e1).getListableName().compareToIgnoreCase(((BaseListable) e2).getListableName());
	}
}
