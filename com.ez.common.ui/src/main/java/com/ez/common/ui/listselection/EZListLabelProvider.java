/*
 * Shows each element in a viewer by its listable name, with no icon. Elements must be
 * BaseListable, or the cast in getText fails.
 */
package com.ez.common.ui.listselection;

import com.ez.common.model.BaseListable;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class EZListLabelProvider extends LabelProvider
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
			"5737-B16\n" + //$NON-NLS-1$
			"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	@Override
	public Image getImage(Object element)
	{
		return null;
	}

	@Override
	public String getText(Object element)
	{
		return ((BaseListable) element).getListableName();
	}
}
