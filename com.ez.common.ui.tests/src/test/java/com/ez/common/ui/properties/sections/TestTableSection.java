/*
 * Gives a table section fixed content: three self-keyed rows with three values each, three indexed
 * columns and size hints of 100 and 300; setting the input and adding elements around the table do
 * nothing.
 */
package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.IEzPropertySelection;
import com.ez.common.ui.guielements.TabType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/** A caller's table section: rows b, a, c with a description and a flag, keyed by name. */
public class TestTableSection extends AbstractTableSection {

    @Override
    protected void setSectionInput(IWorkbenchPart part, ISelection selection) {
    }

    @Override
    protected Set<TabType> getParentTabs() {
        return Set.of(TabType.DBTABLE_FIELDS);
    }

    @Override
    protected boolean isShowingOtherTab(ISelection selection) {
        // Ignores its argument and reads the inherited resource field instead: true when its
        // selection type is not DBTABLE_FIELDS, and a ClassCastException when resource is not an
        // IEzPropertySelection.
        return !getParentTabs().contains(((IEzPropertySelection) resource).getSelectionType());
    }

    @Override
    protected Set getOwnedRows() {
        // LinkedHashSet keeps the order given, so iteration is not alphabetical.
        return new LinkedHashSet<String>(Arrays.asList("b", "a", "c"));
    }

    @Override
    protected Object getKeyForRow(Object row) {
        return row;
    }

    @Override
    protected List getValuesForRow(Object row) {
        Map<Object, String> descriptions = Map.of("a", "3rd", "b", "2nd", "c", "1st");
        // The descriptions run opposite to the names, and only row a is flagged: a gives [a, 3rd,
        // true], c gives [c, 1st, false].
        return Arrays.asList(row, descriptions.get(row), Boolean.valueOf("a".equals(row)));
    }

    @Override
    protected Map getColumnLabelsAndIndexes() {
        Map<Integer, String[]> columns = new HashMap<Integer, String[]>();
        // Keys are the positions in the list from getValuesForRow; only the Description column
        // carries a second string.
        columns.put(0, new String[] { "Name", null });
        columns.put(1, new String[] { "Description", "the description" });
        columns.put(2, new String[] { "Flag", null });
        return columns;
    }

    @Override
    protected int getHeightHint() {
        return 100;
    }

    @Override
    protected int getWidthHint() {
        return 300;
    }

    @Override
    protected void addElementsBeforeTable() {
    }

    @Override
    protected void addElementsAfterTable() {
    }
}
