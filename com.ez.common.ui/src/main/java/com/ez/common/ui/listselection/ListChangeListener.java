package com.ez.common.ui.listselection;

import java.util.EventListener;

/**
 * Told when the elements of a selection control have changed.
 */
public interface ListChangeListener extends EventListener
{
	void listChangeEventHappend(ListChangeEvent event);
}
