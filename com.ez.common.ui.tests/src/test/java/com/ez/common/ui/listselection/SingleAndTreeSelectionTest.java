/*
 * Checks the single, multi and tree selection widgets by sending them events and reading back the
 * chosen objects and what the tables and trees show. The tree test supplies its own content
 * provider and a ViewerFilter that decides, for each tree, which items appear. A leaf shows on the
 * available side only while it is not chosen, and on the selected side only while it is. A group
 * shows while any of its leaves does. A selection-changed listener calls updateAll so that the
 * move buttons follow the selection, as a caller would have to.
 */
package com.ez.common.ui.listselection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.WidgetTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

public class SingleAndTreeSelectionTest extends ControlsShell {

    @Test
    public void singleListChoosesOneAndMultiListSeveral() {
        SingleSelectionUI<Item> single = new SingleSelectionUI<Item>(shell, true);
        single.setAvailable(Item.items("S", 3));
        List<Integer> told = new ArrayList<Integer>();
        single.addChangeListener(e -> told.add(e.count));
        show();
        Ui.select(single.avTable, 1);
        assertEquals("[S002]", single.getSelObjectList().toString());
        Ui.select(single.avTable, 2);
        assertEquals("[S003]", single.getSelObjectList().toString());
        // Each of the two choices sends one event, and both events carry a count of 3.
        assertEquals(List.of(3, 3), told);

        // A MultiSelectionUI lets several rows be chosen at once.
        MultiSelectionUI<Item> multi = new MultiSelectionUI<Item>(shell, false);
        multi.setAvailable(Item.items("M", 3));
        show();
        Ui.select(multi.avTable, 0, 2);
        assertEquals("[M001, M003]", multi.getSelObjectList().toString());
    }

    @Test
    public void singleItemIsChosenWhenItIsTheOnlyOne() {
        SingleSelectionUI<Item> ui = new SingleSelectionUI<Item>(shell);
        ui.setAvailable(Item.items("S", 1));
        ui.makeSelectionIfSingle();
        assertEquals("[S001]", ui.getSelObjectList().toString());
        // The table row is selected too, not just the object list.
        assertEquals(0, ui.avTable.getSelectionIndex());

        SingleSelectionUI<Item> two = new SingleSelectionUI<Item>(shell);
        two.setAvailable(Item.items("T", 2));
        two.makeSelectionIfSingle();
        // With two items, nothing is chosen.
        assertTrue(two.getSelObjectList().isEmpty());
    }

    @Test
    public void treeMovesTheLeavesOfTheChosenNodes() {
        List<Item> roots = new ArrayList<Item>();
        for (String group : Arrays.asList("G1", "G2")) {
            Item root = new Item(group, null);
            // Each group holds two leaves, such as G1-001 and G1-002.
            root.children.addAll(Item.items(group + "-", 2));
            roots.add(root);
        }
        // A one-element array lets the anonymous filter refer to the widget that is built after
        // it.
        TreeSelectionUI<Item>[] ui = new TreeSelectionUI[1];
        ui[0] = new TreeSelectionUI<Item>(shell, "resources", new ItemTree(), new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parent, Object element) {
                Item item = (Item) element;
                if (!item.children.isEmpty()) {
                    // A group passes while any of its leaves passes, so a group left with no shown
                    // leaves disappears.
                    return item.children.stream().anyMatch(c -> select(viewer, element, c));
                }
                // The != works as an exclusive or: in the tree marked AVAILABLE a leaf shows when
                // it is not chosen, and in the other tree when it is.
                return Boolean.TRUE.equals(viewer.getData("AVAILABLE")) != ui[0].getSelObjectList().contains(item);
            }
        });
        // As a caller does, the buttons follow the selection in the trees.
        ui[0].addSelectionChangedListener(e -> ui[0].updateAll());
        ui[0].setAvailable(roots);
        show();
        List<Tree> trees = WidgetTrees.find(shell, Tree.class);
        // The first tree found is the available one and the second is the selected one.
        Tree available = trees.get(0), selected = trees.get(1);
        // Judging by how the test uses them, the image buttons are add, add all, remove and remove
        // all.
        List<Button> buttons = WidgetTrees.find(shell, Button.class).stream().filter(b -> b.getImage() != null)
                .toList();

        // G1 is selected first: its leaves move, and both trees show the move.
        assertTrue(buttons.get(0).isEnabled());
        Ui.click(buttons.get(0));
        assertEquals("[G1-001, G1-002]", ui[0].getSelObjectList().toString());
        assertEquals(List.of("G2"), texts(available.getItems()));
        assertEquals(List.of("G1"), texts(selected.getItems()));
        // A Text ending with "selected" reports the choice.
        assertTrue(WidgetTrees.find(shell, Text.class).stream().anyMatch(t -> t.getText().endsWith("selected")));

        Ui.click(buttons.get(1));
        assertEquals(4, ui[0].getSelObjectList().size());
        // With all four leaves chosen, no group is left on the left.
        assertEquals(0, available.getItemCount());

        selected.setSelection(selected.getItem(0).getItem(0));
        Ui.click(buttons.get(2));
        assertEquals(3, ui[0].getSelObjectList().size());
        // Removing G1-001 brings G1 back on the left, while G1-002 keeps it on the right.
        assertEquals(List.of("G1"), texts(available.getItems()));
        // A group chosen on the right gives back its leaves.
        selected.setSelection(selected.getItem(1));
        Ui.click(buttons.get(2));
        // G2 chosen as a whole gives back both its leaves, so only G1-002 stays.
        assertEquals("[G1-002]", ui[0].getSelObjectList().toString());
        // The group is back on the left, folded, and is added again with its leaves.
        available.setSelection(available.getItem(1));
        Ui.click(buttons.get(0));
        // Leaves added later come after the one already chosen.
        assertEquals("[G1-002, G2-001, G2-002]", ui[0].getSelObjectList().toString());

        Ui.click(buttons.get(3));
        assertTrue(ui[0].getSelObjectList().isEmpty());
        assertEquals(0, selected.getItemCount());
        assertEquals(2, available.getItemCount());
        // With nothing chosen, remove all is disabled.
        assertFalse(buttons.get(3).isEnabled());

        Ui.click(buttons.get(1));
        ui[0].clearUILists();
        // clearUILists also empties the chosen objects.
        assertTrue(ui[0].getSelObjectList().isEmpty());
    }

    private static List<String> texts(TreeItem[] items) {
        return Arrays.stream(items).map(TreeItem::getText).toList();
    }

    /** The caller's tree: a list of groups, each with its items. */
    private static class ItemTree implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // The input must be the List passed to setAvailable; its members are the groups.
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            return ((Item) parent).children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((Item) element).children.isEmpty();
        }
    }
}
