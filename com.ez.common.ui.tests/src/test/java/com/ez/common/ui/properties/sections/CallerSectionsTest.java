/*
 * Tests the caller sections that the test contributor shows: a table section and a tree section.
 * The elements are proxy resources that report a tab type and a found object. The table section
 * must fill and sort its rows and select the row of the found object. It must also draw Boolean
 * cells as disabled check boxes that stay with their rows when a header click sorts them. The tree
 * section must expand the path to the found object and count the height of the section above it
 * when scrolling. Each section is visible only for its own tab type.
 */
package com.ez.common.ui.properties.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.WidgetTrees;
import com.ez.common.ui.guielements.IEzPropertySelection;
import com.ez.common.ui.guielements.TabType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.junit.jupiter.api.Test;

public class CallerSectionsTest {

    private static final String CONTRIBUTOR = "com.ez.common.ui.tests.sections";

    private static ISection[] select(Object element) throws Exception {
        return PropertiesViews.sections(PropertiesViews.select(CONTRIBUTOR, element));
    }

    private static List<String> column(TestTableSection section, int index) {
        return Arrays.stream(section.table.getItems()).map(i -> i.getText(index)).collect(Collectors.toList());
    }

    @Test
    public void tableSectionFillsSortsAndSelectsTheFoundRow() throws Exception {
        // "c" is the found object whose row must end up selected.
        Object resource = PropertiesViews.resource(TabType.DBTABLE_FIELDS, "c");
        TestTableSection table = (TestTableSection) select(resource)[0];
        assertTrue(table.composite.getVisible());
        // Rows are placed by their key.
        assertEquals(List.of("a", "b", "c"), column(table, 0));
        TableItem[] selected = table.table.getSelection();
        assertEquals(1, selected.length);
        assertEquals("c", selected[0].getData());
        // The proxy's fired set starts with STARTED; its absence here shows that the table section
        // took it out.
        assertFalse(((IEzPropertySelection) resource).getFiredSelection().contains(TabType.STARTED));

        // A Boolean value is a disabled check box over its cell.
        List<Button> checks = WidgetTrees.find(table.table, Button.class);
        // Three rows with one check box each, none enabled and only one checked.
        assertEquals(3, checks.size());
        assertTrue(checks.stream().noneMatch(Button::isEnabled));
        assertEquals(1, checks.stream().filter(Button::getSelection).count());

        // Clicking a header sorts the rows by that column.
        table.table.getColumn(1).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("1st", "2nd", "3rd"), column(table, 1));
        // Sorting by the second column reverses the rows: "c" holds "1st" and "a" holds "3rd".
        assertEquals(List.of("c", "b", "a"), column(table, 0));
        // Each row keeps its own check box, and its object: refresh, as after another found
        // object in the same resource, selects the moved row of the found object.
        // The check boxes are placed again once the table has laid out its rows.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            PropertiesViews.flush();
        }
        for (TableItem item : table.table.getItems()) {
            // Pairs each check box with the row it overlays by matching its y position to that of
            // the row's third cell. Only row "a" must be checked.
            Button check = checks.stream().filter(b -> b.getBounds().y == item.getBounds(2).y).findFirst().get();
            assertEquals("a".equals(item.getData()), check.getSelection());
        }
        // With the remembered item cleared, refresh has to find the row of the found object again
        // after the sort moved it.
        table.currentSelectedItem = null;
        table.refresh();
        assertEquals(List.of("c"), Arrays.stream(table.table.getSelection()).map(TableItem::getData).toList());
    }

    @Test
    public void sectionsShowOnlyForTheirTabs() throws Exception {
        // A VIEW_TABLES resource: the table section hides and the tree section shows, and "p2.c1"
        // lies under p2.
        ISection[] sections = select(PropertiesViews.resource(TabType.VIEW_TABLES, "p2.c1"));
        TestTableSection table = (TestTableSection) sections[0];
        TestTreeSection tree = (TestTreeSection) sections[1];
        assertFalse(table.composite.getVisible());
        assertTrue(tree.composite.getVisible());
        assertEquals(List.of("p1", "p2"), Arrays.stream(tree.tree.getItems()).map(TreeItem::getText).collect(Collectors.toList()));
        TreeItem[] selected = tree.tree.getSelection();
        assertEquals(1, selected.length);
        assertEquals("p2.c1", selected[0].getData());
        // Only the parent of the found item is expanded; p1 stays collapsed.
        assertTrue(selected[0].getParentItem().getExpanded());
        assertFalse(tree.tree.getItem(0).getExpanded());

        // The scroll to the selection counts the height of the table section above the tree.
        Control[] holder = tree.composite.getParent().getParent().getChildren();
        assertEquals(tree.composite.getParent(), holder[1]);
        assertEquals(holder[0].getBounds().height, tree.getTotalHeightOfOtherSections());
    }

    @Test
    public void shownWidgetsKeepTheirOwnSizes() throws Exception {
        TestTableSection table = (TestTableSection) select(PropertiesViews.resource(TabType.DBTABLE_FIELDS, "c"))[0];
        Shell parent = new Shell(table.composite.getShell());
        parent.setLayout(new GridLayout());
        parent.setSize(600, 200);
        Text text = new Text(parent, SWT.BORDER);
        text.setText("a description long enough to be wider than a check box");
        Button check = new Button(parent, SWT.CHECK);
        // Hides and then shows both widgets; after layout each must have its preferred width and
        // not take a size from the other.
        table.hideWidgets(text, check);
        table.showWidgets(text, check);
        parent.layout();
        assertEquals(text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, text.getSize().x);
        assertEquals(check.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, check.getSize().x);
        parent.dispose();
    }

    @Test
    public void otherSelectionsShowTheSectionsWithNothingSelected() throws Exception {
        // An object that is not a resource still shows the table with its three rows but selects
        // none.
        ISection[] sections = select("plain object");
        TestTableSection table = (TestTableSection) sections[0];
        assertTrue(table.composite.getVisible());
        assertEquals(3, table.table.getItemCount());
        assertEquals(0, table.table.getSelectionCount());
    }
}
