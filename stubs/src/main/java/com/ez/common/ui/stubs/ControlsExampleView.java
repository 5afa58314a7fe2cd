/*
 * Builds one CTabFolder tab per control and fills each with generated items named from a prefix
 * and a three-digit number, whose type codes cycle 15, 16, 1, 8 starting at number 001. The tree's
 * filter reads the AVAILABLE data of the viewer it runs in and the tree's selected objects through
 * a one-element array, because an anonymous class can reach a local only through an effectively
 * final variable. A group passes the filter while any of its children does. Every tree selection
 * change calls updateAll. Spinner clicks change a shared counter by one and show it in a label.
 */
package com.ez.common.ui.stubs;

import com.ez.common.ui.guielements.CompositeList;
import com.ez.common.ui.guielements.DatePicker;
import com.ez.common.ui.guielements.EZSpinner;
import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.common.ui.listselection.ListPaginationOrientDB;
import com.ez.common.ui.listselection.ListSelectionUI;
import com.ez.common.ui.listselection.SinglePaginationOrientDB;
import com.ez.common.ui.listselection.SingleSelectionUI;
import com.ez.common.ui.listselection.TreeSelectionUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The library's example, standing in for the product's dialogs and wizards that use the controls
 * of com.ez.common.ui: one tab for each control, built as such a caller builds it.
 */
public class ControlsExampleView extends ViewPart {

    private static final int PROGRAM = 8;
    private static final int COPYBOOK = 15;
    private static final int TABLE = 16;

    private CTabFolder folder;

    @Override
    public void createPartControl(Composite parent) {
        folder = new CTabFolder(parent, SWT.BORDER);

        ListSelectionUI<ExampleItem> list = new ListSelectionUI.Builder<ExampleItem>(tab("List"))
                .useFilters(true).useImport(true).createInstance();
        list.setAvailableImages(typeImages());
        list.setAvailable(items("PGM", 40));

        new SingleSelectionUI<ExampleItem>(tab("Single"), true).setAvailable(items("ITEM", 12));

        List<ExampleItem> roots = new ArrayList<ExampleItem>();
        for (String group : Arrays.asList("Programs", "Tables")) {
            ExampleItem root = new ExampleItem(group, null);
            root.getChildren().addAll(items(group.substring(0, 3).toUpperCase(), 5));
            roots.add(root);
        }
        TreeSelectionUI<ExampleItem>[] tree = new TreeSelectionUI[1];
        tree[0] = new TreeSelectionUI<ExampleItem>(tab("Tree"), "resources", new ItemTreeContentProvider(),
                new ViewerFilter() {
                    @Override
                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                        // The available tree shows what is not selected, the selected tree the rest;
                        // a group shows while one of its items does.
                        ExampleItem item = (ExampleItem) element;
                        if (!item.getChildren().isEmpty()) {
                            return item.getChildren().stream().anyMatch(c -> select(viewer, element, c));
                        }
                        boolean available = Boolean.TRUE.equals(viewer.getData("AVAILABLE")); //$NON-NLS-1$
                        return available != tree[0].getSelObjectList().contains(item);
                    }
                });
        tree[0].addSelectionChangedListener(e -> tree[0].updateAll());
        tree[0].setAvailable(roots);

        ListPaginationOrientDB<ExampleItem> paged = new ListPaginationOrientDB.Builder<ExampleItem>(tab("Paginated list"),
                "programs").useFilters(true).useImport(true).createInstance();
        paged.setAvailableImages(typeImages());
        paged.setAvailable(items("PROG", 100));

        new SinglePaginationOrientDB<ExampleItem>(tab("Paginated single"), "programs", true).setAvailable(items("JOB", 50));

        Composite widgets = tab("Date and spinner");
        widgets.setLayout(new GridLayout(3, false));
        new DatePicker(widgets, SWT.NONE);
        Label count = new Label(widgets, SWT.NONE);
        count.setText("0   ");
        EZSpinner spinner = new EZSpinner(widgets, SWT.NONE);
        int[] value = { 0 };
        spinner.addSelectionListener(step(count, value, 1), EZSpinner.UP);
        spinner.addSelectionListener(step(count, value, -1), EZSpinner.DOWN);

        CompositeList compositeList = new CompositeList(tab("Composite list"), SWT.V_SCROLL | SWT.BORDER);
        for (int i = 1; i <= 8; i++) {
            Composite child = new Composite(compositeList.getBody(), SWT.NONE);
            child.setLayout(new GridLayout());
            new Label(child, SWT.NONE).setText("Child " + i);
            compositeList.addChild(child);
        }
        folder.setSelection(0);
    }

    private Composite tab(String text) {
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(text);
        Composite c = new Composite(folder, SWT.NONE);
        c.setLayout(new GridLayout());
        c.setLayoutData(new GridData(GridData.FILL_BOTH));
        item.setControl(c);
        return c;
    }

    private static List<ExampleItem> items(String prefix, int n) {
        int[] types = { PROGRAM, COPYBOOK, TABLE, 1 };
        List<ExampleItem> items = new ArrayList<ExampleItem>();
        for (int i = 1; i <= n; i++) {
            items.add(new ExampleItem(String.format("%s%03d", prefix, i), types[i % types.length])); //$NON-NLS-1$
        }
        return items;
    }

    private static List<ImageObj4Wizard> typeImages() {
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        return Arrays.asList(new ImageObj4Wizard(PROGRAM, "Programs", images.getImageDescriptor(ISharedImages.IMG_OBJ_FILE)),
                new ImageObj4Wizard(TABLE, "Tables", images.getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT)),
                new ImageObj4Wizard(1, "Other", images.getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)));
    }

    private static SelectionAdapter step(Label count, int[] value, int delta) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                value[0] += delta;
                count.setText(Integer.toString(value[0]));
            }
        };
    }

    @Override
    public void setFocus() {
        folder.setFocus();
    }

    /** The tree of a caller: a list input of groups, each with its items. */
    private static class ItemTreeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            return ((List<?>) inputElement).toArray();
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            return ((ExampleItem) parentElement).getChildren().toArray();
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((ExampleItem) element).getChildren().isEmpty();
        }
    }
}
