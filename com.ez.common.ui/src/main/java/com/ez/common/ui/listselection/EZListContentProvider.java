package com.ez.common.ui.listselection;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the elements of a collection input, in its own order; any other input has none.
 */
public class EZListContentProvider implements IStructuredContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof Collection)
		{
			return ((Collection<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
