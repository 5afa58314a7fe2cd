/*
 * Builds a tabbed-properties section around an SWT table whose columns, rows, sort keys and cell
 * values come from abstract methods that a subclass supplies. createControls lays out the
 * composite and creates the table between two subclass hooks. refresh then decides whether to
 * refill the table from the current resource, reselects the rows the section reports as selected,
 * and enlarges the scrolled composite so the whole table fits. fillTable inserts each row at a
 * position found by comparing its key with the keys already present, and shows Boolean cells as
 * disabled check boxes held by TableEditors. Clicking a column header sorts the rows by that
 * column's text, and each check-box editor moves with its row.
 */
package com.ez.common.ui.properties.sections;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A subclass supplies a map from Integer column index to a String array of label and tooltip, and
 * one value per column for each row; keys must be of one kind across all rows.
 */
public abstract class AbstractTableSection extends AbstractWidgetSection
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n" + //$NON-NLS-1$
        "5737-B16\n" + "© Copyright Example Corp. 2003, 2016.\n" + //$NON-NLS-1$ //$NON-NLS-2$
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
        "restricted by GSA ADP Schedule Contract with Example Corp.\n\n" + //$NON-NLS-1$

        ""; //$NON-NLS-1$
        
    private static final Logger logger = LoggerFactory.getLogger( AbstractTableSection.class );
    protected Table table;
    protected List<TableColumn> columns;
    /**
     * Must be set before createControls runs, because createTable reads it once to add the
     * SWT.VIRTUAL style.
     */
    protected boolean isVirtual = false;

	/**
	 * Raw map from Integer column index to a String array of label and tooltip, filled by
	 * createTable.
	 */
	private Map colIndexes;

    /** {@inheritDoc} */
    public void createControls(final Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage)
    {
        super.createControls(parent, aTabbedPropertySheetPage);
        GridLayout compositeLayout = getParentCompositeLayout();
        // The layout is set before any child is added so that the before-table elements, the table
        // and the after-table elements stack in this grid.
        composite.setLayout(compositeLayout);

        // The scrolled composite is located before the table exists; refresh later uses
        // scrolledComposite without a null check.
        findAndSetupScrolledComposite();
        
        addElementsBeforeTable();

        createTable();
        
        addElementsAfterTable();
        
        // Runs last, once the table and the subclass elements all exist.
        computeWidgetAbscice();
        
    }
    
    /**
     * @return layout for the main composite.<br>
     *  By default, return a layout with 5 pixels as margin's width
     */
    protected GridLayout getParentCompositeLayout()
    {
        // Subclasses override this to change the 5-pixel margin on each side.
        GridLayout compositeLayout = new GridLayout();

        compositeLayout.marginLeft = 5;
        compositeLayout.marginTop = 5;
        compositeLayout.marginRight = 5;
        compositeLayout.marginBottom = 5;
        
        return compositeLayout;
    }

    protected void createTable()
    {
        // Both scroll bars, whole-row selection and multiple selection are always on; only
        // SWT.VIRTUAL depends on isVirtual.
        int style = SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.MULTI;
        if (isVirtual)
        {
            style |= SWT.VIRTUAL;
        }
        
        table = getWidgetFactory().createTable(composite, style);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        columns = new ArrayList<TableColumn>();
        
        colIndexes = getColumnLabelsAndIndexes();
        if (colIndexes != null && ! colIndexes.isEmpty())
        {
            // The TreeSet orders the Integer keys ascending, so columns are inserted in index
            // order. Keys must run 0, 1, 2 without gaps, because SWT rejects an insert index
            // greater than the current column count; with keys {0,1,2} each column lands at the
            // end.
            Set st = new TreeSet();
        	st.addAll(colIndexes.keySet());

        	for (Iterator iter = st.iterator(); iter.hasNext();) 
        	{
        	    Integer id = (Integer) iter.next();
        	    int index = id.intValue();
        	    // Each value must hold at least two entries, label then tooltip; a null entry
        	    // leaves that attribute unset.
        	    String[] names =(String[])colIndexes.get(id);
        	    String label = names[0];
        	    String tip = names[1];	    
        	    TableColumn column = new TableColumn(table, SWT.NONE, index);
        	    if (label != null)
        	    {
        	        column.setText(label);
        	    }
        	    if (tip != null)
        	    {
        	        column.setToolTipText(tip);
        	    }
        	    // The columns list follows creation order, which matches table index order when
        	    // the keys are contiguous from zero.
        	    columns.add(column);
        	}
        }
        
        this.addSelectionColorToWidget();
        
        addColumnSelectionListeners();
        
        // Subclasses can override getTableLayout to change how the table fills the composite.
        GridData data = getTableLayout();
        
        table.setLayoutData(data);
    }

    protected void addColumnSelectionListeners()
    {
        int i = 0;
        for (TableColumn column : columns)
        {
            // Copied into a final local so that the anonymous listener keeps this column's own
            // index.
            final int index=i;
            column.addListener(SWT.Selection, new Listener()
                {

                    public void handleEvent(Event e)
                    {
                        TableItem[] items = table.getItems();
                        Collator collator = Collator.getInstance(Locale.getDefault());
                        // An insertion sort over the rows, ascending only, so a second click does
                        // not reverse the order. Each row i is compared with rows 0..i-1, and the
                        // first row that sorts after it receives row i in its place. With texts b,
                        // c, a: c stays put, then a sorts before b and moves to index 0, giving a,
                        // b, c. The Collator follows the default locale's rules rather than raw
                        // character codes.
                        for (int i = 1; i < items.length; i++)
                        {
                            String value1 = items[i].getText(index);
                            for (int j = 0; j < i; j++)
                            {
                                String value2 = items[j].getText(index);
                                if (collator.compare(value1, value2) < 0)
                                {
                                    // Texts are copied for every column because the row is
                                    // recreated rather than moved.
                                    String[] values = new String[columns.size()];
                                    for (int cc=0; cc< columns.size();cc++)
                                    {
                                        values[cc]=items[i].getText(cc);
                                    }
                                    // A row is moved by creating a new item at index j with the
                                    // old item's texts and data, moving the old item's check boxes
                                    // onto it, and disposing the old item.
                                    TableItem item = new TableItem(table, SWT.NONE, j);
                                    item.setText(values);
                                    item.setData(items[i].getData());
                                    // A check box's editor is reached through the button's data,
                                    // which fillTable sets to its TableEditor.
                                    for (Control child : table.getChildren())
                                    {
                                        if (child.getData() instanceof TableEditor && ((TableEditor) child.getData()).getItem() == items[i])
                                        {
                                            ((TableEditor) child.getData()).setItem(item);
                                        }
                                    }
                                    // Disposing by reference removes the old row even though the
                                    // insert at j shifted it down by one.
                                    items[i].dispose();
                                    // Fetched again because the insert and the dispose shifted
                                    // rows j..i, so the cached array no longer matches the table.
                                    items = table.getItems();
                                    // Only the first earlier row that sorts after it counts; this
                                    // keeps rows that compare equal in their previous order.
                                    break;
                                }
                            }
                        }
                        // The rows between have moved too, so every check box is placed again on
                        // its row, now and once the table has laid out its new rows.
                        for (Control child : table.getChildren())
                        {
                            if (child.getData() instanceof TableEditor)
                            {
                                TableEditor editor = (TableEditor) child.getData();
                                // Setting the same item makes the editor recompute the button's
                                // bounds from the row's new position.
                                editor.setItem(editor.getItem());
                            }
                        }
                    }
                        
                });
            i++;
        }
    }
    
    /**
     * @return a data layout for the table.<br>
     *  By default will display the table taking all the space and in the top of the main composite
     */
    protected GridData getTableLayout()
    {
        // The table fills both directions and takes extra space; verticalAlignment TOP then
        // replaces the FILL given in the constructor.
        GridData data = new GridData(SWT.FILL,SWT.FILL, true, true);                
        data.verticalAlignment = SWT.TOP;
        return data;
    }
    
    public void refresh()
    {
    	boolean repaint = false;
    	        
        // When allowRefresh returns false, nothing is updated.
        if (!allowRefresh())
            return;
    	
    	// Runs before the early return below so that the scroll position follows an existing
    	// selection even when nothing else changes.
    	if (isWidgetAvailable(table) && table.getSelectionCount() > 0)
    	{
    		// fire the selection listener to make the display change
    		showSelection(false,true);
    	}
                
        // The same item is already shown, so the table is only made visible again.
        if (currentSelectedItem != null && currentSelectedItem == selectedItem)
        {
            if (isWidgetAvailable(table))
            	table.setVisible(true);
            return;
        }
                
        if (table != null && table.isDisposed())
            return;
                	
        if (isWidgetAvailable(table))
        	table.deselectAll();
        
        currentSelectedItem=selectedItem;
        
        List<TableItem> selectionList = new ArrayList<TableItem>();        
        
        // Refill from data when no resource has been shown yet, when the resource's full path
        // differs from the one shown, or when the table is empty; the item count is read only when
        // the first two tests fail.
        if (displayedResource == null || (displayedResource != null && resource != null && !displayedResource.getFullPath().equals(resource.getFullPath())) || table.getItemCount() == 0)
        {        	
	    	// refresh the table from the data domain
	        table.setVisible(false);
	        repaint = true;
        	displayedResource = resource;
        	fillTable();

            Rectangle bounds = getWidget().getBounds();
            bounds = composite.getBounds();
            // The bounds only grow, never shrink. With composite height 300 and total height 450,
            // bounds.height becomes 450; a 200-pixel-high widget and a grandparent shorter than
            // 450 both take these bounds.
            int totalHeight = getTotalHeight();
            
            if (totalHeight > bounds.height)
            {
                bounds.height=totalHeight;
            }
            if (getWidget().getBounds().height < bounds.height)
            {
                getWidget().setBounds(bounds);
            }
            if (composite.getParent().getParent().getBounds().height < bounds.height)
            {
                composite.getParent().getParent().setBounds(bounds);
            }            
            resizeScrolledComposite();
    	}
        
        displayedResource = resource;
        
        // The table stays hidden while it is refilled and reselected, and is shown again near the
        // end of this method.
        if (table.isVisible() && repaint)
        	table.setVisible(false);
        // reselect items
        TableItem[] items = table.getItems();
        // Rows whose data the section reports as selected through isSelected are collected here
        // and then selected in a single call.
        for (int i=0;i<items.length;i++)
        {
            TableItem item = items[i];
            Object data = item.getData();
            if (table.isVisible() && repaint)
                table.setVisible(false);
            if (isSelected(data))
            {
            	selectionList.add(item);
            }
        }
        if (!selectionList.isEmpty())
        {
        	table.setSelection(selectionList.toArray(new TableItem[0]));
        }
        
        if (table.isVisible() && repaint)
        	table.setVisible(false);
        
        scrolledComposite.setVisible(true);

        if (!selectionList.isEmpty())
		    table.showSelection();

        // Only the first refresh recomputes the widget positions and lays out the scrolled
        // composite.
        if (!started)
        {
            started=true;
            computeWidgetAbscice();
            scrolledComposite.layout(true, true);
            resizeScrolledComposite();
    	}

        refreshWidgets();

        showSelection();

        scrolledComposite.layout(true, true);
            
        Rectangle rect = scrolledComposite.getBounds();

        // The minimum height is at least the scrolled composite's own height, plus one: total 400
        // in a 250-pixel area gives 401, and total 100 gives 251.
        int height = getTotalHeight();
        if (height < rect.height)
        {
            height=rect.height;
        }
        
        scrolledComposite.setMinHeight(height + 1);

        // The grandparent is grown when it is under height plus 10, and is then set to height plus
        // 100: with height 401 and a grandparent of 405, it becomes 501.
        if (composite.getParent().getParent().getBounds().height < height + 10)
        {
            Rectangle parentBounds = composite.getParent().getParent().getBounds();
            parentBounds.height = height + 100;
            composite.getParent().getParent().setBounds(parentBounds);            
        }
        // Makes the table visible again after every hidden phase above.
        if (!table.isVisible())
        {
            table.setVisible(true);
        }
        
        resizeScrolledComposite();
        scrolledComposite.setVisible(true);

        refreshWidgets();  
        scrolledComposite.redraw();
        // The vertical bar is forced visible even when the content fits.
        scrolledComposite.getVerticalBar().setVisible(true);
    }
    
    protected void showSelection(boolean doLayout, boolean doListeners)
    {
    	if (isWidgetAvailable(getWidget()))
    	{
    		// The fraction of the content that lies above the selection, from the superclass.
    		float percentage= findTotalSelectionPercentage();
    		
    		if (scrolledComposite != null)
    		{
    			ScrollBar bar = scrolledComposite.getVerticalBar();
    			if (bar != null)
    			{
    				int maxValue=getTotalHeight();
    				int maximum =bar.getMaximum();
    				if (doLayout)
    				{
	    		        bar.setVisible(true);
	    		        scrolledComposite.layout(true, true);
    				}
                        maximum=maxValue;
                    
    		        // The bar's maximum becomes the section's total height before the position is
    		        // computed from it.
    		        bar.setMaximum(maximum);
                    bar.setIncrement(10);

    		        int max=bar.getMaximum();
    		        // A fraction of 0.25 with a maximum of 800 puts the bar at 200.
    		        int selection=(int) (percentage * max);
    		        bar.setSelection(selection);    
                    
    		        if (doListeners)
    		        {
        		        // Each selection listener of the bar receives a blank Event directly, so
        		        // the content scrolls to match the new bar position without any user
        		        // action.
        		        Listener[] listeners = bar.getListeners(SWT.Selection);
        		        if (listeners != null && listeners.length > 0)
        		        {
        		        	for (int j=0;j<listeners.length;j++)
        			        {
        			            Listener listener = listeners[j];
        			            Event e = new Event();
        			            listener.handleEvent(e);
        			        }   
                            return; // all done
        		        }
    		        }
    			}
    		}
    	}
    }
    
    protected void fillTable()
    {
        // removeAll clears the rows but not the check-box controls placed over them, so those
        // controls are disposed separately below.
        table.removeAll();
        table.setVisible(false);
        
        Control[] childrens = table.getChildren();
        if (childrens != null)
        {
        	for (int i=0; i < childrens.length; i++)
	        {
	        	Control c = childrens[i];
	        	// The editor that placed a check box listens to the table and its columns.
	        	if (c.getData() instanceof TableEditor)
	        	{
	        		((TableEditor) c.getData()).dispose();
	        	}
	        	c.dispose();
	        }
        }
        
        // A null set logs a message and leaves the table empty; the columns are still packed.
        Set rows = getOwnedRows();    
        if (rows != null)    
        {
            for (Iterator i = rows.iterator(); i.hasNext(); )
            {
                Object next = i.next();

                Object objNextKey = getKeyForRow(next);
                // A k of -1 means the row has no key and is appended at the end.
                int k=-1;

                if (table.isVisible())
                {
                    table.setVisible(false);
                }
                if (objNextKey != null)
                {
                	// The scan stops at the first existing row whose key sorts after the new key;
                	// when no such row exists, k ends at the item count and the row is appended.
                	// Rows that compare equal keep their insertion order, since the new row goes
                	// after them.
                	k=0;
	                int size= table.getItemCount();
	                for (; k<size; k++)
	                {
	                    // Existing rows with a null key are passed over and never stop the scan.
	                    Object objCurrentKey = getKeyForRow(table.getItem(k).getData());
	                    if (objCurrentKey != null)
	                    {
                            if (objNextKey instanceof Object[])
                            {
                                Object[] arrayNextKey = (Object[]) objNextKey;
                                // Array keys hold a path String, then a line Integer and a column
                                // Integer, and the current key must be an array too. Paths are
                                // compared ignoring case, then lines, then columns, with null
                                // treated as 0. For example ["a.c",5,null] against ["A.C",5,3]:
                                // the paths and the lines are equal, and column 3 > 0, so the new
                                // row goes first.
                                Object[] arrayCurrentKey = (Object[]) objCurrentKey;
                                String pathNextKey = (String) arrayNextKey[0];
                                String pathCurrentKey = (String) arrayCurrentKey[0];
                                if (pathNextKey.compareToIgnoreCase(pathCurrentKey) < 0)
                                {
                                    break;
                                }
                                else if (pathNextKey.compareToIgnoreCase(pathCurrentKey) == 0)
                                {
                                    Integer lineNextKey = (arrayNextKey[1] != null ? (Integer) arrayNextKey[1]
                                            : Integer.valueOf(0));
                                    Integer lineCurrentKey = (arrayCurrentKey[1] != null ? (Integer) arrayCurrentKey[1]
                                            : Integer.valueOf(0));
                                    if (lineCurrentKey.intValue() > lineNextKey.intValue())
                                    {
                                        break;
                                    }
                                    else if (lineCurrentKey.intValue() == lineNextKey.intValue())
                                    {
                                        Integer colNextKey = (arrayNextKey[2] != null ? (Integer) arrayNextKey[2]
                                                : Integer.valueOf(0));
                                        Integer colCurrentKey = (arrayCurrentKey[2] != null ? (Integer) arrayCurrentKey[2]
                                                : Integer.valueOf(0));
                                        if (colCurrentKey.intValue() > colNextKey.intValue())
                                        {
                                            break;
                                        }
                                    }                                    
                                }
                                                                
                            }
                            else if (objNextKey instanceof String)
                            {
                                String strKey = (String) objNextKey;
                                // A String key is compared, ignoring case, with the text form of
                                // the existing key.
                                if (strKey.compareToIgnoreCase(objCurrentKey.toString()) < 0)
                                {
                                    break;
                                }
                            }
                            else if (objNextKey instanceof Integer)
                            {
                                Integer intKey = (Integer) objNextKey;
                                // Integer keys require every existing key to be an Integer as
                                // well.
                                Integer currKey = (Integer) objCurrentKey;
                                if (intKey.compareTo(currKey) < 0)
                                {
                                    break;
                                }
                            }
                            else
                            {
                                // Any other key type logs this warning on each comparison, never
                                // stops the scan, and so ends up appended.
                                logger.warn("keys for your table item must be String or Integer");
                            }
	                    }
	                }
                }
                if (table.isVisible())
                {
                    table.setVisible(false);
                }
                TableItem item;
                if (k!=-1)
                	item = new TableItem(table, SWT.NONE, k);
                else
                	item = new TableItem(table, SWT.NONE);
                
                // A Boolean cell leaves its slot null here, so the only thing shown in that cell
                // is its check box.
                String[] values=new String[columns.size()];
                
                // The list must hold at least one value per column, because each index up to the
                // column count is read.
                List valuesForRow = getValuesForRow(next);
                if (table.isVisible())
                {
                    table.setVisible(false);
                }
                for (int j=0;j<columns.size();j++)
                {
                    Object val = valuesForRow.get(j);
                    if(val instanceof Boolean){
                    	TableEditor editor;
                    	editor = new TableEditor(table);
                    	Button button = new Button(table, SWT.CHECK);
                    	button.pack();
                    	// Disabled so that the box only shows the value and cannot be toggled.
                    	button.setEnabled(false);
                    	boolean bool = ((Boolean)val).booleanValue();
                    	button.setSelection(bool);
                    	// The packed button's width keeps the editor from shrinking the check box.
                    	editor.minimumWidth = button.getSize().x;
                    	editor.horizontalAlignment = SWT.CENTER;
                    	editor.setEditor(button, item,  j);	
                    	// The sort by a header click finds the editor of a row's check box here.
                    	button.setData(editor);
                    	
                    }else{
                    	String strVal = null;
                        // Non-String values are shown through toString, while a null value stays
                        // null.
                        if (val != null && !(val instanceof String))
                        {
                            strVal = val.toString();
                        }
                        else
                        {
                            strVal = (String)val;
                        }
                        values[j] = strVal;
                    	
                    }
                }
                if (table.isVisible())
                {
                    table.setVisible(false);
                }
                item.setText(values);
                // The row object is kept on the item so that reselection in refresh can test it
                // and the header sort can carry it along.
                item.setData(next);
            }
        }
        else
        {
            logger.info("no rows!!");
        }
        for (Iterator<TableColumn> i = columns.iterator(); i.hasNext();)
        {
            TableColumn column = i.next();
            // Packing after all rows exist sizes each column to its widest text.
            column.pack();
        }
    }
    
    protected void showSelection()
    {        
    	// sets the selection stuff
        super.showSelection();
    }
    

    /**
     * Gives the fraction of the table's height that lies above the first selected row. With a
     * 20-pixel header, 18-pixel rows, the first selection at index 10 and 40 rows:
     * (180+20)/(720+20) ≈ 0.27.
     */
    protected float findSelectionPercentage()
    {
        float result=0.0f;
        if (isWidgetAvailable(table))
        {
            if (table.getSelectionCount()>0)
            {
                int firstIndex = table.getSelectionIndices()[0];
                int totalItems = table.getItemCount();
                int headerHeight=0;
                if (table.getHeaderVisible())
                    headerHeight=table.getHeaderHeight();
                int selectionHeight=firstIndex*table.getItemHeight()+headerHeight;
                int totalHeight=totalItems*table.getItemHeight()+headerHeight;
                
                result= ((float)selectionHeight)/((float)totalHeight); 
            }
            int clientHeight = scrolledComposite.getClientArea().height;
            int wholeHeight = table.getBounds().height;
            // When the visible area is at most 4 pixels shorter than the table (for example a
            // client height of 500 for a table of 503), the table is taken to fit and the result
            // is 0.
            if ((clientHeight - wholeHeight)>-5)
            {
                result = 0;
            }
        }
        return result;
    }

    protected int getWidgetItemHeight()
    {
        // Returns 0 when the table is not available.
        int result=0;
        if (isWidgetAvailable(table))
        {
            result= table.getItemHeight();
        }
        return result;
    }

    /**
     * Returns the owned rows.
     */
    abstract protected Set getOwnedRows();

    /**
     * Returns the key used to order the row in the table: a String, an Integer
     * or an array of path, line and column.
     */
    abstract protected Object getKeyForRow(Object output);

    /**
     * Returns the values of the row, one per column.
     */
    abstract protected List getValuesForRow(Object output);
    
    protected Composite getWidget()
    {
    	// The table is the widget whose bounds refresh enlarges and whose availability
    	// showSelection checks.
    	return table;
    }

	/**
	 * Returns a map from Integer column index to a String array of label and tooltip; a null or
	 * empty map creates no columns.
	 */
	abstract protected Map getColumnLabelsAndIndexes();

	abstract protected int getHeightHint();
    
	abstract protected int getWidthHint();
	

    /**
     * Called by createControls before the table is created, so controls added here sit above it in
     * the grid.
     */
    abstract protected void addElementsBeforeTable();
    
    /**
     * Called right after createTable, so controls added here sit below the table.
     */
    abstract protected void addElementsAfterTable();

}
