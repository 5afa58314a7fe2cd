/*
 * Gives a tree section fixed content: two top rows, p1 and p2, whose only value is the row itself,
 * two child items under each, and a single column; setting the input and hooking the context menu
 * do nothing.
 */
package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.IEzPropertySelection;
import com.ez.common.ui.guielements.TabType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

/** A caller's tree section: parents p1 and p2, each with two children. */
public class TestTreeSection extends AbstractTreeSection {

    @Override
    protected void setSectionInput(IWorkbenchPart part, ISelection selection) {
    }

    @Override
    protected Set<TabType> getParentTabs() {
        return Set.of(TabType.VIEW_TABLES);
    }

    @Override
    protected boolean isShowingOtherTab(ISelection selection) {
        // Same check as the table section's, but against VIEW_TABLES; the argument is ignored and
        // resource must be an IEzPropertySelection.
        return !getParentTabs().contains(((IEzPropertySelection) resource).getSelectionType());
    }

    @Override
    protected Set getOwnedRows() {
        return new LinkedHashSet<String>(Arrays.asList("p1", "p2"));
    }

    @Override
    protected List getValuesForRow(Object row) {
        return Arrays.asList(row);
    }

    @Override
    protected void buildElements(Object element, TreeItem parent) {
        // Child text and data are the same string made from the parent element, so p1 gets p1.c1
        // and p1.c2, both added under the given parent item.
        for (String child : new String[] { element + ".c1", element + ".c2" }) {
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setText(child);
            item.setData(child);
        }
    }

    @Override
    protected void buildColumns() {
        // Replaces the inherited columns list with one holding a single 150-pixel Element column
        // on the inherited tree.
        columns = new ArrayList<TreeColumn>();
        TreeColumn column = new TreeColumn(tree, SWT.NONE);
        column.setText("Element");
        column.setWidth(150);
        columns.add(column);
    }

    @Override
    protected void hookContextMenu() {
    }
}
