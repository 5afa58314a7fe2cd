package com.ez.common.ui.listselection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * The filtered tree of the tree selection controls: a filter text above a tree with fast hash lookup.
 */
public class AvailableFilteredTree extends FilteredTree
{
	public AvailableFilteredTree(Composite parent, int treeStyle, PatternFilter filter)
	{
		super(parent, treeStyle, filter, true, true);
	}
}
