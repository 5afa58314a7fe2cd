/*
 * Drives the two-table selection UI through its buttons, tables, filter field and toolbar with
 * synthetic events. It checks the rows on each side, the enabled buttons, the counts and what
 * change listeners hear. Each test builds the UI in the base shell, fills the available side and
 * lays it out. The left table is the avTable field and the right one is the second Table in the
 * panel. Item.items names items from prefix001 upward and cycles their types through 8, 15, 16 and
 * 1.
 */
package com.ez.common.ui.listselection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.WidgetTrees;
import com.ez.common.ui.internal.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

public class ListSelectionUITest extends ControlsShell {

    private ListSelectionUI<Item> build(ListSelectionUI.Builder<Item> builder, List<Item> items) {
        ListSelectionUI<Item> ui = builder.createInstance();
        ui.setAvailable(items);
        show();
        return ui;
    }

    private static Table available(ListSelectionUI<Item> ui) {
        return ui.avTable;
    }

    private static Table selected(ListSelectionUI<Item> ui) {
        // The panel's second Table is the selected list.
        return WidgetTrees.find(ui.getPanel(), Table.class).get(1);
    }

    /** The counts under the two tables. */
    private static List<String> counts(ListSelectionUI<Item> ui) {
        // Both count texts end in selected. Sorting gives them a fixed order whatever their place
        // in the tree.
        return WidgetTrees.find(ui.getPanel(), Text.class).stream().map(Text::getText).filter(t -> t.endsWith("selected"))
                .sorted().toList();
    }

    @Test
    public void itemsMoveBetweenTheListsAndListenersAreTold() {
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell), Item.items("A", 4));
        List<Integer> told = new ArrayList<Integer>();
        // Each change reports the size of the selected list after the move, as the final sequence
        // shows.
        ui.addChangeListener(e -> told.add(e.count));
        Button add = Ui.button(ui.getPanel(), "Add the selected items");
        Button addAll = Ui.button(ui.getPanel(), "Add all items");
        Button rem = Ui.button(ui.getPanel(), "Remove the selected items");
        Button remAll = Ui.button(ui.getPanel(), "Remove all items");

        // Selecting rows 0 and 2 and adding them moves A001 and A003 to the right, and the
        // listener hears 2.
        Ui.select(available(ui), 0, 2);
        assertTrue(add.isEnabled());
        assertEquals(List.of("0 item(s) selected", "2 item(s) selected"), counts(ui));
        Ui.click(add);
        assertEquals(List.of("A002", "A004"), Ui.rows(available(ui)));
        assertEquals(List.of("A001", "A003"), Ui.rows(selected(ui)));
        assertEquals(List.of(2), told);
        // The moved items stay highlighted on the right, ready to be removed again.
        assertEquals(2, selected(ui).getSelectionCount());
        assertTrue(rem.isEnabled());

        Ui.select(selected(ui), 0);
        Ui.click(rem);
        // Removing A001 puts it back in name order before A002, and the listener hears 1.
        assertEquals(List.of("A001", "A002", "A004"), Ui.rows(available(ui)));

        Ui.click(addAll);
        assertEquals(0, available(ui).getItemCount());
        assertEquals(4, ui.getSelObjectList().size());
        assertFalse(addAll.isEnabled());
        assertTrue(remAll.isEnabled());

        Ui.click(remAll);
        assertEquals(4, available(ui).getItemCount());
        assertEquals(0, selected(ui).getItemCount());
        // The changes so far are add two (2), remove one (1), add all (4) and remove all (0).
        assertEquals(List.of(2, 1, 4, 0), told);
    }

    @Test
    public void selectionLimitAllowsNoAddAllAndDisablesAddPastIt() {
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell).maxSelectionNumber(2), Item.items("A", 4));
        // With a limit set there is no Add all button, so the lookup returns null.
        assertNull(Ui.button(ui.getPanel(), "Add all items"));
        Button add = Ui.button(ui.getPanel(), "Add the selected items");
        Ui.select(available(ui), 0, 1, 2);
        // Three selected rows would exceed the limit of 2, so Add is disabled.
        assertFalse(add.isEnabled());
        Ui.select(available(ui), 0);
        Ui.click(add);
        Ui.select(available(ui), 0);
        // One item already added plus one selected makes 2, which is at the limit. Two selected
        // would make 3.
        assertTrue(add.isEnabled());
        Ui.select(available(ui), 0, 1);
        assertFalse(add.isEnabled());
    }

    @Test
    public void readOnlyListsKeepEveryButtonDisabled() {
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell).useImport(true), Item.items("A", 4));
        ui.setReadOnly(true);
        Ui.select(available(ui), 0);
        Ui.select(selected(ui));
        // In read-only mode, every button whose tooltip mentions items stays disabled, even with
        // rows selected on both sides.
        assertTrue(WidgetTrees.find(ui.getPanel(), Button.class).stream()
                .filter(b -> b.getToolTipText() != null && b.getToolTipText().contains("items")).noneMatch(Button::isEnabled));
        ui.setReadOnly(false);
        Ui.select(available(ui));
        // Back in edit mode, Add follows the selection: it is disabled with no rows selected and
        // enabled with one.
        assertFalse(Ui.button(ui.getPanel(), "Add the selected items").isEnabled());
        Ui.select(available(ui), 0);
        assertTrue(Ui.button(ui.getPanel(), "Add the selected items").isEnabled());

        ui.setSelectionReadOnly(true);
        // Making the selection read-only disables the available table.
        assertFalse(available(ui).isEnabled());
    }

    @Test
    public void nameFilterTakesTextOrRegularExpressions() {
        List<Item> items = Item.items("A", 3);
        items.add(new Item("b1", 1));
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell), items);
        // The first bordered Text in the panel is taken as the name filter.
        Text filter = WidgetTrees.find(ui.getPanel(), Text.class).stream()
                .filter(t -> (t.getStyle() & SWT.BORDER) != 0).findFirst().get();
        // Plain text matches without regard to case: a00 finds A001 to A003 but not b1.
        Ui.type(filter, "a00");
        assertEquals(List.of("A001", "A002", "A003"), Ui.rows(available(ui)));

        Button regex = Ui.button(ui.getPanel(), "(.)*");
        regex.setSelection(true);
        Ui.type(filter, "A00[12]");
        assertEquals(List.of("A001", "A002"), Ui.rows(available(ui)));
        // An unclosed bracket is not a valid expression, so the field turns red and the last good
        // result stays.
        Ui.type(filter, "A00[");
        assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED).getRGB(), filter.getForeground().getRGB());
        assertEquals(List.of("A001", "A002"), Ui.rows(available(ui)));

        regex.setSelection(false);
        Ui.type(filter, "");
        // With the regular-expression button off and the text empty, all four rows return.
        assertEquals(4, available(ui).getItemCount());
    }

    @Test
    public void emptyListsLeaveNoRowsOfTheLastOnes() {
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell), Item.items("A", 4));
        ui.setSelList(Item.items("S", 2));
        assertEquals(2, selected(ui).getItemCount());
        // Empty lists must clear the rows left by earlier calls, on both sides and in the
        // single-selection UI.
        ui.setAvList(new ArrayList<Item>());
        ui.setSelList(new ArrayList<Item>());
        assertEquals(0, available(ui).getItemCount());
        assertEquals(0, selected(ui).getItemCount());

        SingleSelectionUI<Item> single = new SingleSelectionUI<Item>(shell);
        single.setAvailable(Item.items("B", 3));
        single.setAvList(new ArrayList<Listable>());
        assertEquals(0, single.avTable.getItemCount());
    }

    @Test
    public void typePatternLetsElementsWithoutATypeThrough() {
        EZListViewerFilter<Item> filter = new EZListViewerFilter<Item>();
        // With exclusive type 1, the test expects untyped elements and type 15 to pass and type 8
        // to be filtered out.
        filter.setExclusivePatternType("1");
        assertTrue(filter.select(null, null, new Item("untyped", null)));
        assertTrue(filter.select(null, null, new Item("copybook", 15)));
        assertFalse(filter.select(null, null, new Item("program", 8)));
    }

    @Test
    public void typeFilterBarGroupsTypesAndWidens() {
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell).useFilters(true), Item.items("A", 8));
        // Two image entries give three tool items. The first is selected at the start and shows
        // all eight rows when clicked.
        ui.setAvailableImages(List.of(
                new ImageObj4Wizard(ItemType.getItemType(15), "Programs", Activator.getImageDescriptor("icons/listselection/all.png")),
                new ImageObj4Wizard(1, "Other", Activator.getImageDescriptor("icons/listselection/all.png"))));
        ToolItem[] items = ui.toolbarImageFilter.getItems();
        assertEquals(3, items.length);
        assertTrue(items[0].getSelection());

        // The tool item's selection is set first because a synthetic click does not toggle it.
        items[1].setSelection(true);
        Ui.click(items[1]);
        assertFalse(items[0].getSelection());
        // A001 to A008 have types 8, 15, 16 and 1 twice over. The Programs item keeps 6 rows and
        // drops A004 and A008, which are of type 1.
        assertEquals(6, available(ui).getItemCount());
        assertTrue(Ui.rows(available(ui)).stream().noneMatch(n -> n.equals("A004") || n.equals("A008")));

        Ui.click(items[0]);
        assertEquals(8, available(ui).getItemCount());
        assertFalse(items[1].getSelection());

        // The widen button is the first item of the panel's other toolbar. Each click toggles the
        // filter items between showing and hiding their text.
        ToolItem widen = WidgetTrees.find(ui.parentComposite, org.eclipse.swt.widgets.ToolBar.class).stream()
                .filter(t -> t != ui.toolbarImageFilter).findFirst().get().getItem(0);
        Ui.click(widen);
        assertEquals("Programs", items[1].getText());
        Ui.click(widen);
        assertEquals("", items[1].getText());
    }

    @Test
    public void typedLetterSelectsTheNextMatchingRow() {
        List<Item> items = List.of(new Item("apple", 1), new Item("Avocado", 1), new Item("banana", 1));
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell), new ArrayList<Item>(items));
        Ui.select(available(ui), 0);
        // From apple, a selects the next row starting with a in either case, which is Avocado. A
        // second a wraps back to apple, and B jumps to banana.
        Ui.key(available(ui), 'a');
        assertEquals(1, available(ui).getSelectionIndex());
        Ui.key(available(ui), 'a');
        assertEquals(0, available(ui).getSelectionIndex());
        Ui.key(available(ui), 'B');
        assertEquals(2, available(ui).getSelectionIndex());
    }

    @Test
    public void labelsAreTheCallersOrTheDefault() {
        ListSelectionUI<Item> ui = build(new ListSelectionUI.Builder<Item>(shell), Item.items("A", 1));
        ui.setRightGroupLabel("Chosen");
        ui.setLeftGroupLabel("Offered");
        assertTrue(WidgetTrees.find(ui.getPanel(), org.eclipse.swt.widgets.Group.class).stream()
                .map(g -> g.getText()).toList().containsAll(List.of("Chosen", "Offered")));
        // Without a caller's label, the first label reads the default Name:.
        assertEquals("Name:", WidgetTrees.find(ui.getPanel(), Label.class).get(0).getText());
    }
}
