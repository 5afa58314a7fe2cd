/*
 * Logs at trace level how many elements each structured selection change holds.
 */
package com.ez.common.ui.listselection;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Traces the selection changes of the list viewers.
 */
public class EZListSelectionChangedListener implements ISelectionChangedListener
{
	private static final Logger L = LoggerFactory.getLogger(EZListSelectionChangedListener.class);

	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Other selection kinds are ignored and nothing is logged.
		if (event.getSelection() instanceof IStructuredSelection)
		{
			// The size is computed on every event; SLF4J formats the message only when trace is
			// enabled.
			L.trace("{} element(s) selected", ((IStructuredSelection) event.getSelection()).size()); //$NON-NLS-1$
		}
	}
}
