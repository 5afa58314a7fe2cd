package com.ez.common.ui.listselection;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs the long operations of the selection controls, for example with a progress monitor.
 */
public interface IOperationHandler
{
	void execute(IRunnableWithProgress runnable);
}
