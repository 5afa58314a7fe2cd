package com.ez.common.ui.listselection;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic UI component employed in dialogs: the available elements are shown
 * in a paginated table, and selecting an element in it makes it the single
 * selected element.
 */
public class SinglePaginationOrientDB<T extends Listable> extends AbstractPaginationOrientDB<Listable> {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n5737-B16\n\u00a9 Copyright Acme Vendor Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Vendor Ltd.\n\n";

    /** Logger. */
    private static final Logger L = LoggerFactory.getLogger(SinglePaginationOrientDB.class);
    /**
     * Constructor. A client must use <code>setAllObjects</code> and
     * <code>setSelectedObjects</code> to initialize the object.
     */
    protected SinglePaginationOrientDB() {

    }

    /**
     * @param parent
     *            SWT parent
     * @param objectType
     *            name of the objects in lists
     * @param useFilters
     *            if true is used, if false is not
     */
    public SinglePaginationOrientDB(final Composite parent, final String objectType, final boolean useFilters) {
        super();
        this.useFilters = useFilters;
        isMultiSelection = false;
        init(objectType, parent);
    }

    /**
     * @param parent
     *            SWT parent
     * @param objectType
     *            name of the objects in lists
     */
    public SinglePaginationOrientDB(final Composite parent, final String objectType) {
        super();
        isMultiSelection = false;
        init(objectType, parent);
    }

    /**
     * Initialization.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB #
     *      init(java.lang.String, org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void init(final String objectType, final Composite parent) {
        super.init(objectType, parent);

        avSelectionListener = new AvailableObjectSelectionListener();
        avTable.addSelectionListener(avSelectionListener);
    }

    /**
     * Create the composite that contains the two lists.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#
     *      createMainComposite2Lists(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createMainComposite2Lists(final Composite parent) {
        // The listener is added before the layout data is set below; it casts getLayoutData() to
        // FormData, so the panel must keep a FormData as its layout data.
        panel = new Composite(parent, parent.getStyle());
        panel.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                // the left offset depends on whether the frame is expanded
                if (visibleExpandedFrame) {
                    final FormData data = (FormData) panel.getLayoutData();
                    data.left = new FormAttachment(0, 129);
                    panel.setLayoutData(data);
                } else {
                    final FormData data = (FormData) panel.getLayoutData();
                    data.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
                    panel.setLayoutData(data);
                }
            }

        });

        // Five columns of equal width with no horizontal gap between them.
        final GridLayout gl = new GridLayout(5, true);
        gl.horizontalSpacing = 0;
        panel.setLayout(gl);

        final FormData fData = new FormData();
        fData.top = new FormAttachment(0, 0);
        fData.bottom = new FormAttachment(100, 0);
        // Starts at the collapsed offset, which is the same value the resize listener applies when
        // visibleExpandedFrame is false.
        fData.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
        fData.right = new FormAttachment(100, 0);
        panel.setLayoutData(fData);

    }

    /**
     * Set available values in list. Only the current page of at most 15 elements
     * is given to the table as input.
     * 
     * @param available
     *            list of T objects.
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB# setAvailable(java.util.List)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setAvailable(final List available) {
        // Nothing here clears avListElements first, so each call appends to what is already there.
        allObjects = available;

        // A null or empty list leaves the table rows as they are. The tool-item texts are still
        // updated and the viewer is still refreshed.
        if ((allObjects != null) && (allObjects.size() > 0)) {
            avListElements.addAll(allObjects);
            // More than 14 means at least 15 elements. For example, with 40 elements the item
            // count is 15 and the input is the current page of the sorted, filtered list.
            if (avListElements.size() > 14) {
                avTableViewer.setItemCount(15);
            } else {
                avTableViewer.setItemCount(avListElements.size());
            }
            showCurrentPage();
        }
        // The text choice depends only on visibleExpandedFrame, not on whether any elements were
        // given.
        if (visibleExpandedFrame) {
            setText4ToolItems();
        } else {
            setEmptyText4ToolItems();
        }
        avTableViewer.refresh();
    }

    /**
     * Does nothing in the single selection component.
     * 
     * @param selected
     *            list of T objects.
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#setSelected(java.util.List)
     */
    @Override
    public void setSelected(final List selected) {

    }

    /**
     * Does nothing in the single selection component.
     * 
     * @param selected
     *            list of T objects.
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#setSelList(java.util.List)
     */
    @Override
    public void setSelList(final List selected) {

    }

    /**
     * Method that tells the listeners that the selected items have changed.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#listChange()
     */
    @Override
    public void listChange() {
        // The event carries the number of rows in the table, not the number of selected elements.
        // Here that number is at most 15 after setAvailable.
        final ListChangeEvent changeEvent = new ListChangeEvent(this, avTable.getItemCount());

        // The size is read once, so a listener added while the loop runs is not called in this
        // round.
        final int size = changeListeners.size();

        for (int i = 0; i < size; i++) {
            final ListChangeListener listener = changeListeners.elementAt(i);
            listener.listChangeEventHappend(changeEvent);
        }

    }

    /**
     * Add listener.
     * 
     * @param listener
     *            listener implementation for list changes.
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#addChangeListener(com.ez.common.ui. listselection.ListChangeListener)
     */
    @Override
    public void addChangeListener(final ListChangeListener listener) {
        // Duplicates are allowed: a listener added twice is notified twice, and one removeElement
        // call removes only its first occurrence.
        changeListeners.addElement(listener);
    }

    /**
     * Remove listener.
     * 
     * @param listener
     *            listener which must be removed.
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB# removeChangeListener(com.ez.common.ui.
     *      listselection.ListChangeListener)
     */
    @Override
    public void removeChangeListener(final ListChangeListener listener) {
        changeListeners.removeElement(listener);
    }

    /** Listener for available objects selection. */
    private SinglePaginationOrientDB<T>.AvailableObjectSelectionListener avSelectionListener;

    /**
     * Respond to select element from available elements list.
     */
    private class AvailableObjectSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(final SelectionEvent e) {
            final ISelection selection = avTableViewer.getSelection();

            // The old selection is dropped first, so selListElements mirrors only the rows
            // selected now. An empty table selection leaves it empty, and listeners are still
            // notified.
            clearSelected();

            final StructuredSelection sel = (StructuredSelection) selection;
            final Object[] se = sel.toArray();
            for (int i = 0; i < se.length; i++) {
                @SuppressWarnings("unchecked")
                final T listElement = (T) se[i];
                // This guards against adding the same element twice if it appears more than once
                // in the selection.
                if (!selListElements.contains(listElement)) {
                    selListElements.add(listElement);
                }
            }
            listChange();
        }
    }

    /**
     * Clear the selected values.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#clearSelected()
     */
    @Override
    public void clearSelected() {
        selListElements.clear();
    }

    /**
     * No buttons in the single selection component.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#createButtonsGroup(org.eclipse.swt. widgets.Composite)
     */
    @Override
    protected void createButtonsGroup(final Composite parent) {

    }

    /**
     * Does nothing in the single selection component.
     * 
     * @param readOnly
     *            tells if the component is for select/deselect elements or
     *            simply to display.
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#setReadOnly(boolean)
     */
    @Override
    public void setReadOnly(final boolean readOnly) {

    }

    /**
     * No buttons to manage in the single selection component.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#manageButtons()
     */
    @Override
    public void manageButtons() {

    }

    /**
     * Select the element if the available list contains only one element.
     * 
     * @see com.ez.common.ui.listselection.AbstractPaginationOrientDB#makeSelectionIfSingle()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void makeSelectionIfSingle() {
        // getInput() is null until an input has been set. Selection happens only when the input
        // holds exactly one element.
        final Collection<T> input = (Collection<T>) avTableViewer.getInput();

        if ((input != null) && (input.size() == 1)) {
            final T inp = input.iterator().next();
            if (!selListElements.contains(inp)) {
                selListElements.add(inp);
            }
            // A programmatic SWT setSelection sends no selection event, so
            // AvailableObjectSelectionListener does not run. listChange is therefore called
            // directly after the element is added.
            avTable.setSelection(0);
            listChange();
        }

    }

}
