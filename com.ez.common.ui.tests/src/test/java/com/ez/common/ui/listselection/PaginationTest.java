/*
 * Checks the paginated list widgets by driving them as a user would. Each test builds a widget on
 * the shell from ControlsShell, fills it with generated items, shows it, and then clicks page,
 * move and filter controls through Ui. Expected table contents come from page, which rebuilds the
 * same generated names and slices them, so each page of the available table is compared against a
 * run of consecutive item numbers. The tests expect fifteen rows a page and a row of numbered page
 * buttons that >> and << shift. They also expect moves and filters to page the whole sorted list,
 * not just the rows on screen.
 */
package com.ez.common.ui.listselection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.WidgetTrees;
import com.ez.common.ui.internal.Activator;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

public class PaginationTest extends ControlsShell {

    /**
     * Filters and import are both on, so the type bar and the import button exist; the items are
     * set before show, so the first paint already has pages.
     */
    private ListPaginationOrientDB<Item> build(int n) {
        ListPaginationOrientDB<Item> ui = new ListPaginationOrientDB.Builder<Item>(shell, "programs").useFilters(true)
                .useImport(true).createInstance();
        ui.setAvailable(Item.items("P", n));
        show();
        return ui;
    }

    private static Table selected(ListPaginationOrientDB<Item> ui) {
        // The second Table found under the panel is read as the selected list, so this depends on
        // the available table being found first.
        return WidgetTrees.find(ui.panel, Table.class).get(1);
    }

    private static List<String> page(int first, int last) {
        // For page(31, 45) it builds 45 names and keeps subList(30, 45), which holds the fifteen
        // names of items 31 to 45.
        return Item.items("P", last).subList(first - 1, last).stream().map(i -> i.name).toList();
    }

    /** The buttons with images, in their order: add, add all, remove, remove all, import. */
    private static Button move(ListPaginationOrientDB<Item> ui, int index) {
        return WidgetTrees.find(ui.panel, Button.class).stream().filter(b -> b.getImage() != null).toList().get(index);
    }

    private static void page(AbstractPaginationOrientDB<?> ui, String button) {
        Ui.click(Ui.button(ui.panel, button));
    }

    @Test
    public void availableListIsShownInPagesOfFifteen() {
        ListPaginationOrientDB<Item> ui = build(100);
        assertEquals(page(1, 15), Ui.rows(ui.avTable));
        page(ui, "3");
        assertEquals(page(31, 45), Ui.rows(ui.avTable));
        // >> and << move the page buttons and keep the page shown.
        page(ui, " >> ");
        // After >> the leftmost numbered button reads 2: the button row moved by one while the
        // table kept page 3.
        assertEquals("2", firstPageButton(ui));
        assertEquals(page(31, 45), Ui.rows(ui.avTable));
        page(ui, " << ");
        assertEquals("1", firstPageButton(ui));
        page(ui, " >> ");
        page(ui, "6");
        // Page 6 starts at item (6 - 1) * 15 + 1 = 76.
        assertEquals(page(76, 90), Ui.rows(ui.avTable));
        page(ui, " >> ");
        page(ui, "7");
        // The last page holds only the ten items left over from 100 = 6 * 15 + 10.
        assertEquals(page(91, 100), Ui.rows(ui.avTable));
    }

    private static String firstPageButton(ListPaginationOrientDB<Item> ui) {
        // Takes the first button whose text is all digits as the leftmost page button, relying on
        // the order of the search.
        return WidgetTrees.find(ui.panel, Button.class).stream().filter(b -> b.getText().matches("\\d+")).findFirst()
                .get().getText();
    }

    @Test
    public void movesShowTheCurrentPageAsTheListNowIs() {
        ListPaginationOrientDB<Item> ui = build(40);
        page(ui, "2");
        Ui.select(ui.avTable, 0, 1);
        Ui.click(move(ui, 0));
        // With P016 and P017 moved out, 38 of the 40 items are left, and page 2 still starts at
        // the 16th of them, now P018, so rows 18 to 32 show.
        assertEquals(page(18, 32), Ui.rows(ui.avTable));
        assertEquals(List.of("P016", "P017"), Ui.rows(selected(ui)));

        // Removed items go back to their places in the sorted list.
        Ui.click(move(ui, 3));
        // Remove all (index 3) puts both items back, so page 2 again shows 16 to 30 and all 40 are
        // available.
        assertEquals(page(16, 30), Ui.rows(ui.avTable));
        assertEquals(0, selected(ui).getItemCount());
        assertEquals(40, ui.getAvObjectList().size());

        Ui.click(move(ui, 1));
        // Add all is expected to move fifteen items, one page, not the whole list.
        assertEquals(15, selected(ui).getItemCount());
    }

    @Test
    public void filtersAndMovesPageTheWholeSortedList() {
        ListPaginationOrientDB<Item> ui = build(100);
        assertTrue(ui.toolbarImageFilter.isVisible());
        Text filter = WidgetTrees.find(ui.panel, Text.class).stream().filter(t -> (t.getStyle() & SWT.BORDER) != 0)
                .findFirst().get();
        page(ui, "3");
        Ui.type(filter, "p09");
        // Lower-case p09 matches P090 to P099, and the result shows from its first page even
        // though page 3 was open.
        assertEquals(page(90, 99), Ui.rows(ui.avTable));
        Ui.type(filter, "");
        assertEquals(page(1, 15), Ui.rows(ui.avTable));

        // Type 1 is every fourth item, P004 to P100.
        ui.setAvailableImages(List.of(new ImageObj4Wizard(1, "Other", Activator.getImageDescriptor("icons/listselection/all.png"))));
        // setSelection is needed before the click because Ui.click only sends events and does not
        // toggle the tool item.
        page(ui, "3");
        ToolItem other = ui.toolbarImageFilter.getItem(1);
        other.setSelection(true);
        Ui.click(other);
        // The first page of the type-1 items is P004 to P060, the fifteen multiples of four up to
        // 60.
        assertEquals(page(1, 60).stream().filter(n -> Integer.parseInt(n.substring(1)) % 4 == 0).toList(),
                Ui.rows(ui.avTable));
        Ui.click(ui.toolbarImageFilter.getItem(0));
        assertEquals(page(1, 15), Ui.rows(ui.avTable));

        Ui.select(ui.avTable, 1);
        Ui.click(move(ui, 0));
        assertEquals(List.of("P002"), Ui.rows(selected(ui)));
        Ui.select(selected(ui), 0);
        Ui.click(move(ui, 2));
        // P002, removed again, returns to its place, so the first page is whole.
        assertEquals(page(1, 15), Ui.rows(ui.avTable));
    }

    @Test
    public void listsSetAgainOrClearedShowTheirPages() {
        // Built without filters, so there is no type bar.
        ListPaginationOrientDB<Item> ui = new ListPaginationOrientDB.Builder<Item>(shell, "programs").createInstance();
        show();
        // Without filters there is no type bar, so type images change nothing.
        ui.setAvailableImages(List.of(new ImageObj4Wizard(1, "Other", Activator.getImageDescriptor("icons/listselection/all.png"))));
        ui.setAvList(Item.items("P", 40));
        assertEquals(page(1, 15), Ui.rows(ui.avTable));
        page(ui, "2");
        // Clearing empties the table even while page 2 is open.
        ui.clearUILists();
        assertEquals(0, ui.avTable.getItemCount());
        ui.setAvList(Item.items("P", 40));
        ui.setAvList(new java.util.ArrayList<Item>());
        assertEquals(0, ui.avTable.getItemCount());
        ui.setSelList(Item.items("S", 2));
        ui.setSelList(new java.util.ArrayList<Item>());
        assertEquals(0, selected(ui).getItemCount());
    }

    @Test
    public void readOnlyIgnoresClicksInTheSelectedTable() {
        ListPaginationOrientDB<Item> ui = build(20);
        Ui.select(ui.avTable, 0);
        Ui.click(move(ui, 0));
        ui.setReadOnly(true);
        Ui.select(selected(ui), 0);
        // In read-only mode, a row chosen in the selected table enables neither remove (index 2)
        // nor import (index 4).
        assertFalse(move(ui, 2).isEnabled());
        assertFalse(move(ui, 4).isEnabled());

        ui.setReadOnly(false);
        selected(ui).deselectAll();
        Ui.select(selected(ui));
        assertFalse(move(ui, 2).isEnabled());
        selected(ui).setSelection(0);
        // setSelection alone sends no event; the KeyUp is what makes the widget enable remove.
        selected(ui).notifyListeners(SWT.KeyUp, new Event());
        assertTrue(move(ui, 2).isEnabled());
    }

    @Test
    public void singlePaginatedListChoosesOneItem() {
        SinglePaginationOrientDB<Item> ui = new SinglePaginationOrientDB<Item>(shell, "jobs", false);
        ui.setAvailable(Item.items("P", 20));
        show();
        List<Integer> told = new java.util.ArrayList<Integer>();
        ui.addChangeListener(e -> told.add(e.count));
        page(ui, "2");
        assertEquals(page(16, 20), Ui.rows(ui.avTable));
        // Row 1 of page 2 is P017, so row indexes count from the top of the shown page.
        Ui.select(ui.avTable, 1);
        assertEquals(List.of("P017"), ui.getSelObjectList().stream().map(Object::toString).toList());
        // The one selection sends exactly one change event.
        assertEquals(1, told.size());

        SinglePaginationOrientDB<Item> one = new SinglePaginationOrientDB<Item>(shell, "jobs", false);
        one.setAvailable(Item.items("Q", 1));
        // With only one available item, makeSelectionIfSingle selects it.
        one.makeSelectionIfSingle();
        assertEquals(List.of("Q001"), one.getSelObjectList().stream().map(Object::toString).toList());
    }
}
