/*
 * An event object that carries a count along with its source, for list change notifications.
 */
package com.ez.common.ui.listselection;

import java.util.EventObject;

public class ListChangeEvent extends EventObject
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
		"5737-B16\n" + //$NON-NLS-1$
		"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
		"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	public final int count;

	public ListChangeEvent(Object source, int count)
	{
		super(source);
		this.count = count;
	}
}
