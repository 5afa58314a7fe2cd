package com.ez.common.ui.listselection;

import com.ez.common.model.BaseListable;
import com.ez.common.ui.internal.Activator;
import com.ez.common.ui.internal.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PatternFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic UI component employed in dialogs: the left tree contains available
 * elements, and the buttons are controlling the selected elements list. For
 * the available elements we use a filtered tree.
 */
public class TreeSelectionUI<T extends BaseListable> extends AbstractTreeSelectionUI<BaseListable> {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n5737-B16\n\u00a9 Copyright Acme Vendor Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Vendor Ltd.\n\n";

    /** Logger. */
    private static final Logger L = LoggerFactory.getLogger(TreeSelectionUI.class);

    /** Selected elements filtered tree viewer. */
    private TreeViewer selTreeViewer;

    /** Move right ( from available to selected). */
    private Button addButton;

    /** Move left (selected to available). */
    private Button remButton;

    /** Select all the available elements. */
    private Button addAllButton;

    /** Unselect all the selected elements. */
    private Button remAllButton;

    /**
     * Shows how many rows are selected in the available tree; rightCountTxt does the same for the
     * selected tree.
     */
    private Text leftCountTxt;

    private Text rightCountTxt;

    private Image imageButonForeward;

    private Image imageButonFForeward;

    private Image imageButonBackward;

    private Image imageButonBBackward;

    /** Content provider for the filtered tree. */
    private IContentProvider treeContentProvider;

    /** Viewer filter for the filtered tree. */
    private ViewerFilter viewerFilter;

    /** The elements of the selected trees. */
    protected Set<T> selListElements = new HashSet<T>();

    /**
     * Constructor.
     * 
     * @param parent
     *            parent SWT component
     * 
     * @param objectType
     *            the type of the managed objects
     * 
     * @param cp
     *            tree content provider
     * 
     * @param vf
     *            tree viewer filter
     */
    public TreeSelectionUI(final Composite parent, final String objectType, final IContentProvider cp,
            final ViewerFilter vf) {
        super();
        // These must be assigned before init, because the init override hands them to
        // selTreeViewer. Assigning them afterwards would leave that viewer with null values.
        treeContentProvider = cp;
        viewerFilter = vf;
        init(objectType, parent);

        // set properties for the available elements filtered tree
        avTreeViewer.setContentProvider(cp);
        avTreeViewer.addFilter(vf);

    }

    /**
     * Initialization.
     * 
     * @see com.ez.common.ui.listselection.AbstractTreeSelectionUI# init(java.lang.String,
     *      org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void init(final String objectType, final Composite parent) {
        super.init(objectType, parent);

        // The images must be loaded before createButtonsGroup runs below, because the buttons take
        // them when they are created.
        ImageDescriptor desc = Activator.getImageDescriptor("icons/listselection/foreward.png");
        imageButonForeward = getImage(desc);
        desc = Activator.getImageDescriptor("icons/listselection/fforward.png");
        imageButonFForeward = getImage(desc);
        desc = Activator.getImageDescriptor("icons/listselection/backward.png");
        imageButonBackward = getImage(desc);
        desc = Activator.getImageDescriptor("icons/listselection/bbackward.png");
        imageButonBBackward = getImage(desc);

        // availableGroup is created by super.init; the counter goes below the available tree
        // inside it.
        leftCountTxt = new Text(availableGroup, SWT.NONE);
        leftCountTxt.setEditable(false);
        leftCountTxt.setText("");

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        leftCountTxt.setLayoutData(data);

        leftCountTxt.setForeground(GREY_COLOR);

        // now create the buttons
        createButtonsGroup(panel);

        // and now the right group
        final Group selectedGroup = new Group(panel, SWT.NONE);
        final String lbl = Messages.getString(TreeSelectionUI.class, "selected.label", new String[] { objectType });
        selectedGroup.setText(lbl);
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        // The selected group takes 5 of the panel's 11 equal columns.
        data.horizontalSpan = 5;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        selectedGroup.setLayoutData(data);
        final GridLayout gl = new GridLayout();
        gl.marginTop = 10;
        selectedGroup.setLayout(gl);

        final AvailableFilteredTree selTree = new AvailableFilteredTree(selectedGroup,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, new PatternFilter());
        selTreeViewer = selTree.getViewer();
        // Hash lookup maps elements to items through equals and hashCode, so those must be
        // consistent for the elements shown.
        selTreeViewer.setUseHashlookup(true);
        selTreeViewer.setLabelProvider(new EZListLabelProvider());
        selTreeViewer.setSorter(new EZListViewerSorter());

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        selTree.setLayoutData(data);
        // The same content provider and filter as the available tree, so both trees present the
        // same input in the same way.
        selTreeViewer.setContentProvider(treeContentProvider);
        selTreeViewer.addFilter(viewerFilter);

        rightCountTxt = new Text(selectedGroup, SWT.NONE);
        rightCountTxt.setEditable(false);
        rightCountTxt.setText("");

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        rightCountTxt.setLayoutData(data);

        rightCountTxt.setForeground(GREY_COLOR);
    }

    /**
     * Create the composite that contains the two lists.
     * 
     * @see com.ez.common.ui.listselection.AbstractTreeSelectionUI#
     *      createMainComposite2Lists(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createMainComposite2Lists(final Composite parent) {
        panel = new Composite(parent, parent.getStyle());

        // Eleven equal columns with no horizontal gap, shared by the available group, the buttons
        // and the selected group.
        final GridLayout gl = new GridLayout(HORIZ_SPAN_ALL, true);
        gl.horizontalSpacing = 0;
        panel.setLayout(gl);

        final FormData fData = new FormData();
        fData.top = new FormAttachment(0, 0);
        fData.bottom = new FormAttachment(100, 0);
        fData.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
        fData.right = new FormAttachment(100, 0);
        panel.setLayoutData(fData);

    }

    /**
     * Set available values in list. WARNING: clear old values, if any.
     * 
     * @param available
     *            list of T objects.
     * @see com.ez.common.ui.listselection.AbstractTreeSelectionUI# setAvailable(java.util.List)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setAvailable(final List available) {
        // The text choice depends only on visibleExpandedFrame and happens before the input
        // changes.
        if (visibleExpandedFrame) {
            setText4ToolItems();
        } else {
            setEmptyText4ToolItems();
        }
        // both viewers get the same input
        avTreeViewer.setInput(available);
        selTreeViewer.setInput(available);
        // Only top-level items are counted here. An empty or null input skips selecting and
        // expanding.
        if (avTreeViewer.getTree().getItemCount() > 0) {
            // select the first element and expand the trees
            final TreeItem item = avTreeViewer.getTree().getItem(0);

            // The first top-level element is selected before the trees are expanded, so the add
            // button can have a selection to act on.
            avTreeViewer.setSelection(new StructuredSelection(item.getData()));
            avTreeViewer.expandAll();
            selTreeViewer.expandAll();
        }

    }

    /**
     * Button group: selection, deselection.
     * 
     * @param parent
     *            the button group place.
     */
    @Override
    protected void createButtonsGroup(final Composite parent) {
        final Composite buttonsGroup = new Composite(parent, SWT.NONE);
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 0;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = SWT.CENTER;
        // Shifts the button column 25 pixels upward from its centred position.
        data.verticalIndent = -25;
        buttonsGroup.setLayoutData(data);
        final GridLayout gl = new GridLayout();
        gl.marginTop = 5;
        gl.marginLeft = 8;
        gl.marginRight = 8;
        buttonsGroup.setLayout(gl);

        addButton = new Button(buttonsGroup, SWT.PUSH);
        addButton.setImage(imageButonForeward);
        // All four buttons start disabled; manageButtons enables them from the current selections
        // and contents.
        addButton.setEnabled(false);
        data = new GridData();
        data.verticalAlignment = SWT.CENTER;
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.heightHint = 23;

        addButton.setLayoutData(data);
        // Add listener to button.
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {

                // syncExec returns only after the runnable has run, so selListElements is up to
                // date before listChange and manageButtons run.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        final TreeItem[] selItems = avTreeViewer.getTree().getSelection();

                        for (final TreeItem item : selItems) {
                            // Selecting an inner node adds the leaves under it, never the node
                            // itself; expanding it makes the tree hold them, also when the node
                            // came back collapsed from the other tree.
                            avTreeViewer.expandToLevel(item.getData(), TreeViewer.ALL_LEVELS);
                            final List<T> leafs = computeLeafs(item);
                            selListElements.addAll(leafs);
                        }
                    }
                });

                listChange();
                manageButtons();
            }

        });

        // addAllButton
        addAllButton = new Button(buttonsGroup, SWT.PUSH);
        addAllButton.setImage(imageButonFForeward);
        addAllButton.setEnabled(false);

        data = new GridData();
        data.verticalAlignment = SWT.CENTER;
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.heightHint = 23;

        addAllButton.setLayoutData(data);
        // Add listener to button.
        addAllButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {

                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // Expanding first creates TreeItems for every node, so selectAll and
                        // computeLeafs reach the leaves under collapsed nodes too.
                        avTreeViewer.expandAll();
                        avTreeViewer.getTree().selectAll();
                        final TreeItem[] selItems = avTreeViewer.getTree().getSelection();
                        for (final TreeItem item : selItems) {
                            final List<T> leafs = computeLeafs(item);
                            selListElements.addAll(leafs);
                        }
                    }

                });

                listChange();
                manageButtons();
            }

        });

        // removeButton
        remButton = new Button(buttonsGroup, SWT.PUSH);
        remButton.setImage(imageButonBackward);
        // Each button has its own layout data, since GridLayout caches a size in it.
        remButton.setLayoutData(GridDataFactory.copyData(data));
        remButton.setEnabled(false);
        data.heightHint = 23;

        // Add listener to button.
        remButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {

                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        final TreeItem[] selItems = selTreeViewer.getTree().getSelection();
                        for (final TreeItem itm : selItems) {
                            // As add does, a selected inner node stands for the leaves under it,
                            // which expanding it makes the tree hold; data not in the set is
                            // ignored.
                            selTreeViewer.expandToLevel(itm.getData(), TreeViewer.ALL_LEVELS);
                            selListElements.removeAll(computeLeafs(itm));
                        }
                    }

                });

                listChange();
                manageButtons();
            }

        });

        // remAllButton
        remAllButton = new Button(buttonsGroup, SWT.PUSH);
        remAllButton.setImage(imageButonBBackward);
        remAllButton.setLayoutData(GridDataFactory.copyData(data));
        remAllButton.setEnabled(false);
        data.heightHint = 23;

        // Add listener to button.
        remAllButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {

                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // Only selListElements is emptied; neither tree's input is changed.
                        selListElements.clear();
                    }
                });

                listChange();
                manageButtons();
            }

        });
    }

    /**
     * Collect all the leafs for an element.
     * 
     * @param item
     *            root for collection.
     * @return the list of leafs in the tree for the specified root.
     */
    @SuppressWarnings("unchecked")
    private List<T> computeLeafs(final TreeItem item) {
        // Depth-first walk: an item with children contributes its leaves in child order, and an
        // item with none contributes its own data. For example, a root with child A (leaves a1,
        // a2) and leaf B gives [a1, a2, B].
        final List<T> l = new ArrayList<T>();

        final TreeItem[] itms = item.getItems();
        Object data = item.getData();
        if (itms.length != 0) {
            for (final TreeItem itm : itms) {
                l.addAll(computeLeafs(itm));
            }
        } else {
            l.add((T) data);
        }

        return l;
    }

    /**
     * Display the number of elements selected.
     */
    private void displaySelectionCount() {

        Display.getDefault().syncExec(new Runnable() {
            public void run() {

                // Both counters show how many rows are selected in each tree, not the size of
                // selListElements.
                final int count = selTreeViewer.getTree().getSelectionCount();
                rightCountTxt.setText(Messages.getString(TreeSelectionUI.class, "count.selected.items.label",
                        new String[] { String.valueOf(count) }));

                leftCountTxt.setText(Messages.getString(TreeSelectionUI.class, "count.selected.items.label",
                        new String[] { String.valueOf(avTreeViewer.getTree().getSelectionCount()) }));
            }

        });
    }

    /**
     * Method that tells the listeners that the selected items have changed.
     * 
     * @see com.ez.common.ui.listselection.AbstractTreeSelectionUI#listChange()
     */
    @Override
    public void listChange() {
        // The buttons change selListElements; the caller's filter shows the change once both trees
        // are refreshed.
        avTreeViewer.refresh();
        selTreeViewer.refresh();
        displaySelectionCount();
        // Tree.getItemCount counts only top-level items of the selected tree, so the event does
        // not carry the number of selected leaves.
        final ListChangeEvent changeEvent = new ListChangeEvent(this, selTreeViewer.getTree().getItemCount());

        // The size is read once, so a listener added while the loop runs is not called in this
        // round.
        final int size = changeListeners.size();

        for (int i = 0; i < size; i++) {
            final ListChangeListener listener = changeListeners.elementAt(i);
            listener.listChangeEventHappend(changeEvent);
        }

    }

    /**
     * The listener can call this method to make a re-synchronization.
     */
    public synchronized void updateAll() {
        displaySelectionCount();
        manageButtons();
    }

    /**
     * Manage buttons.
     */
    @Override
    public synchronized void manageButtons() {

        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // Add and remove need a row selected in their own tree. Add-all and remove-all
                // need only that the tree has top-level items.
                final boolean avIsSelected = avTreeViewer.getTree().getSelectionCount() > 0;
                final boolean selIsSelected = selTreeViewer.getTree().getSelectionCount() > 0;

                final boolean avContainsElements = avTreeViewer.getTree().getItemCount() > 0;
                final boolean selContainsElements = selTreeViewer.getTree().getItemCount() > 0;

                addButton.setEnabled(avIsSelected);
                remButton.setEnabled(selIsSelected);

                addAllButton.setEnabled(avContainsElements);
                remAllButton.setEnabled(selContainsElements);
            }

        });
    }

    /**
     * Clear the objects from left and right tables.
     */
    @Override
    public void clearUILists() {
        // Nothing stays selected. super.clearUILists does not refresh selTreeViewer, so the
        // refresh below is needed to redraw it.
        selListElements.clear();
        super.clearUILists();
        selTreeViewer.refresh();
    }

    /**
     * Retrieve the selected objects list.
     * 
     * @return an ArrayList.
     */
    @SuppressWarnings("unchecked")
    public List getSelObjectList() {
        // The set is copied, then sorted because HashSet iteration order is unspecified. The
        // caller gets its own list.
        final List list = new ArrayList<T>(selListElements);
        Collections.sort(list, new ListableComparator());
        return list;
    }

    /**
     * @param listener
     *            listener for the selection of elements in trees.
     */
    public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        // One listener receives events from both trees; the event's source tells which viewer
        // fired.
        avTreeViewer.addSelectionChangedListener(listener);
        selTreeViewer.addSelectionChangedListener(listener);
    }

}
