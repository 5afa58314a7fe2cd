package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.IEzPropertySelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Section for properties that are displayed as Tree.
 */
public abstract class AbstractTreeSection extends AbstractWidgetSection 
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Ltd.\n" +  //$NON-NLS-1$
  "5737-B16\n" +  //$NON-NLS-1$
  "© Copyright Example Ltd. 2003, 2016.\n" +  //$NON-NLS-1$
  "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
  "restricted by GSA ADP Schedule Contract with Example Ltd.\n\n"; //$NON-NLS-1$
  
  //the tree
  protected Tree tree;
  //the columns
  protected List columns;
  
  /********************************************************************************************************************/
  //*  AbstractEZSection methods
  /********************************************************************************************************************/
  @Override
  public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
    // The parent's controls must exist first, because the next steps set the layout on composite
    // and look up the scrolled composite around it.
    super.createControls(parent, aTabbedPropertySheetPage);
    
    GridLayout gridLayout = new GridLayout();
    composite.setLayout(gridLayout);

    // This turns off expansion and scroll bars before the tree exists. resizeScrolledComposite at
    // the end turns expansion back on once the tree and its columns are built.
    findAndSetupScrolledComposite();
    
    page = aTabbedPropertySheetPage;
    
    /* build the tree */
    tree = getWidgetFactory().createTree(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    tree.setHeaderVisible(true);
    tree.setLinesVisible(true);    
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    tree.setLayoutData(gridData);
    
    //build the columns for the tree
    buildColumns();
    
    //hook the context menu
    hookContextMenu();
    
    // This runs after buildColumns, so the minimum height is computed with the real tree content
    // in place.
    resizeScrolledComposite();

    //Add the selection color
    addSelectionColorToWidget();
  }
  
  /********************************************************************************************************************/
  //*  AbstractModelListener methods
  /********************************************************************************************************************/
  @Override
  public void refresh() {
    // Returning here leaves the tree and scroll state exactly as they were.
    if(!allowRefresh()){
      return;
    }
    
    if(isWidgetAvailable(tree)){
      if(tree.getSelectionCount()>0){
        showSelection(false, true);
      }else{
        tree.deselectAll();
      }
    }
    
    // If the same item is still selected, the tree is only shown again. It is not refilled and not
    // resized.
    if((currentSelectedItem != null)&&(currentSelectedItem == selectedItem)){
      if(isWidgetAvailable(tree)){
        tree.setVisible(true);
      }
      return;
    }
    
    if(tree != null && tree.isDisposed()){
      return;
    }
    
    if(isWidgetAvailable(tree)){
      tree.deselectAll();
    }
    
    // Recording the item here makes the next refresh for the same item take the early return
    // above.
    currentSelectedItem = selectedItem;
    
    tree.setVisible(false);
    
    scrolledComposite.setVisible(false);
    
    //by setting the displayedResource, we make sure the tree is refilled
    if ((displayedResource == null)||
        ((displayedResource != null) && (!displayedResource.getFullPath().equals(resource.getFullPath())))||
        (tree.getItemCount() == 0)) {
      
      displayedResource = resource; // keep new displayed resource
    
      // Rows are refilled only when the displayed resource changes or the tree is empty. Otherwise
      // the existing rows are kept and only the selection and sizes are updated.
      fillTree(); // fill the tree
      //size the tree
      Rectangle rectangleTreeBounds = getWidget().getBounds();
      rectangleTreeBounds = composite.getBounds();
      //find the total height
      int totalHeight = getTotalHeight();
      //make the height to be the biggest between the composite's height and totalHeight
      if(totalHeight > rectangleTreeBounds.height){
        rectangleTreeBounds.height = totalHeight;
      }

      //set the bounds of the tree. this should be set to balance the new height of the tree after you fill the tree's items.
      if(getWidget().getBounds().height < rectangleTreeBounds.height){
        getWidget().setBounds(rectangleTreeBounds);
      }
      //set the bounds of the composite. 
      if(composite.getParent().getParent().getBounds().height < rectangleTreeBounds.height){
        composite.getParent().getParent().setBounds(rectangleTreeBounds);
      }
      resizeScrolledComposite();
    }
    
    // This expands the parents of matching children, so the layout passes below measure the
    // expanded rows.
    handleSelection(); //select the items which respect the selection criteria
    // The started flag is also set in aboutToBeShown, so this block runs only if refresh comes
    // before the section is first shown.
    if(!started){
      started = true;
      //computing the y coordinate of the tree
      //This will be done only once - when the tab is showed for the first time
      computeWidgetAbscice();
      scrolledComposite.layout(true, true);
      scrolledComposite.redraw();
      resizeScrolledComposite();
    }
    refreshWidgets();
    showSelection();
    scrolledComposite.layout(true, true);
    scrolledComposite.setVisible(true);
    
    //make the selection now, when all items are done
    handleSelection();
    
    //Set maximum to vertical bar of the scrolledComposite
    Rectangle rect = scrolledComposite.getBounds();
    int height = getTotalHeight();
    if(height < rect.height){
      height = rect.height;
    }
    // One pixel above the viewport height, so the content is always taller than the visible area.
    scrolledComposite.setMinHeight(height+1);
    
    //setting the bounds of parent.parent of the composite
    //This is used because the parent.parent has smaller height than the parent 
    //when change filters and the parent.parent doesn't change height
    if(composite.getParent().getParent().getBounds().height < (height + 10)){
      Rectangle rect4 = composite.getParent().getParent().getBounds();
      rect4.height = height+100;
      composite.getParent().getParent().setBounds(rect4);
    }
    if(!tree.isVisible()){
      tree.setVisible(true);
    }
    resizeScrolledComposite();
    scrolledComposite.setVisible(true);
    refreshWidgets();
    scrolledComposite.redraw();
    scrolledComposite.getVerticalBar().setVisible(true);
  }
  
  
  /********************************************************************************************************************/
  //*  AbstractTreeSection others methods
  /********************************************************************************************************************/
  /**
   * {@inheritDoc}
   */
  @Override
  protected int getTotalHeight() {
    // Example: parent 600 high and grandparent 500 high gives 575. The result is negative when
    // both are under 25, and 0 when composite is unavailable.
    int result = 0;
    
    if(isWidgetAvailable(composite)){
      Rectangle rectangle1 = composite.getParent().getBounds();
      Rectangle rectangle2 = composite.getParent().getParent().getBounds();
      
      if(rectangle1.height > rectangle2.height){
        rectangle2 = rectangle1;
      }
      
      result = rectangle2.height-25;
    }
    
    return result;
  }
  
  
  /**
   * Sets the widget as UI for the section. Different data is displayed depending on the input.
   * Collapses all items when the selected item changes.
   * 
   * @param part . Workbench section.
   * @param selection . The selection object.
   */
  @Override
  public void setInput(IWorkbenchPart part, ISelection selection) {
    // The previous item has to be captured before super.setInput replaces selectedItem.
    Object currentSelectedItem = selectedItem;
    
    super.setInput(part, selection);
    
    // Collapsing happens only when the selection moves to a different, non-null item. Clearing the
    // selection keeps the expansion state.
    if ((currentSelectedItem != selectedItem) && (selectedItem != null)) {
      //collapse any expanded items
      collapseAllItems();
    }
  }
  
  
  
  /********************************************************************************************************************/
  //*  Private methods
  /********************************************************************************************************************/
  /**
   * Use this method to collapse all items.
   */
  private void collapseAllItems(){
    // Only top-level items are collapsed. Deeper items keep their own expanded state.
    if(isWidgetAvailable(tree)){
      if(tree.getItemCount() > 0){
        //collapse all parents
        TreeItem[] items = tree.getItems();
        for(int i = 0; i < items.length; i++){
          TreeItem item = items[i];
          if(item.getExpanded()){
            item.setExpanded(false);
          }
        }
      }
    }
  }
  
  /**
   * Use this method to fill the tree.
   */
  protected void fillTree(){
    // refill tree
    tree.removeAll();
    
    // add rows to tree
    Iterator i = getOwnedRows().iterator();
    // Rows appear in the iteration order of the set returned by getOwnedRows.
    while (i.hasNext()) {
      Object next = i.next();
      TreeItem item = new TreeItem(tree, SWT.NONE);
      
      // getValuesForRow must return at least columns.size() entries, each a String or null. Fewer
      // entries throw IndexOutOfBoundsException, and other types throw ClassCastException.
      String[] values = new String[columns.size()];
      
      // get the values to be added in the row
      List valuesForRow = getValuesForRow(next);
      
      // init row with the retrieved values
      for (int j = 0; j < columns.size(); j++) {
        Object val = valuesForRow.get(j);
        values[j] = (String) val;
      }
      // set the values in the row
      item.setText(values);
      // The row object is stored as item data, and handleSelection compares it through isSelected.
      item.setData(next);
      // Children are built after the item has its text and data, under the already populated item.
      buildElements(next, item);
    }
  }

  
  /**
   * Method to show the Selection.
   */
  @Override
  protected void showSelection(){
    super.showSelection();
  }

  
  /**
   * Method to show the Selection.
   * 
   * @param doLayout this boolean will tell if the scrolled composite should be laid out again.
   * @param doListeners this boolean will tell if the vertical bar's selection listeners should be notified.
   * 
   * @see #showSelection()
   */
  protected void showSelection(boolean doLayout, boolean doListeners){
    // Unlike the no-argument version, this one can skip the layout pass and the forced listener
    // calls. refresh uses it without a layout pass.
    if(isWidgetAvailable(getWidget())){
      
      float percentage = findTotalSelectionPercentage();
      
      if(scrolledComposite != null){
        ScrollBar bar = scrolledComposite.getVerticalBar();
        if(bar != null){
          int maxValue = getTotalHeight();
          
          if(doLayout){
            bar.setVisible(true);
            scrolledComposite.layout(true, true);
          }
          bar.setMaximum(maxValue);
          bar.setIncrement(10);
          int max = bar.getMaximum();
          // Example: a fraction of 0.25 with a maximum of 600 gives a selection of 150.
          int selection = (int)(percentage * max);
          
          bar.setSelection(selection);
          
          if(doListeners){
            //Force a Selection event to the vertical bar for layouting the tree at showing selection even when the tree hasn't focus.
            Listener[] l = bar.getListeners(SWT.Selection);
            // Each listener receives a new Event with all fields at their defaults, so listeners
            // must not depend on its type, widget or detail.
            if((l != null)&&(l.length > 0)){
              for(int j = 0; j < l.length; j++){
                Listener li = l[j];
                Event e = new Event();
                li.handleEvent(e);
              }
            }
          }
        }
      }
    }
  }
  
  
  /**
   * Method to select all items which have data matching the selection criteria.
   */
  protected void handleSelection(){
    List<TreeItem> selectionList = new ArrayList<TreeItem>();
    
    // The tree must not be null here, even when no resource is set.
    TreeItem[] items = tree.getItems(); //get to the top parents
    if((resource != null)&&(resource instanceof IEzPropertySelection)){
      IEzPropertySelection prop = (IEzPropertySelection)resource;
      if(prop.getFoundObject() != null){
        // Only two levels are scanned: top-level items and their direct children. Deeper
        // descendants are never selected.
        for(int i = 0; i < items.length; i++){
          TreeItem item = items[i];
          Object data = item.getData();
          
          if(item.getItemCount() > 0){
            TreeItem[] children = item.getItems(); //the children
            for(int j = 0; j < children.length; j++){
              Object childData = children[j].getData();
              //Make selection if need
              if(childData != null){
                if(isSelected(childData)){
                  //expand the parent item for a good visual effect
                  if(!item.getExpanded()){
                    // The parent is expanded so the selected child is visible in the tree and
                    // counted in later layout.
                    item.setExpanded(true);
                  }
                  //select the childData
                  selectionList.add(children[j]);
                }
              }
            }
          }
        
          //handle the parent selection if is need
          if(isSelected(data)){
            selectionList.add(item);
          }
        }
      }
    }
    
    // No match clears any previous selection, and the scroll position is then left unchanged.
    if(!selectionList.isEmpty()){
      tree.setSelection(selectionList.toArray(new TreeItem[0]));
    }else{
      tree.deselectAll();
    }
    
    if(!selectionList.isEmpty()){
      showSelection();
    }
  }
  
  /**
   * Use this method to find the percentage of the actual offset picked up.
   * 
   * @param item . The item for which the percentage is needed.
   * @return float . Return the value of the percentage.
   */
  private float findPercentage(TreeItem item){
    // A result of -1 means the item is not a top-level item, so its parent is searched for below.
    int i = tree.indexOf(item);
    int pos = -1;
    int itemElementsCount = 0;
    //First, find the index of the item
    if(i == -1){
      //the item is probably child. look into children
      TreeItem[] items = tree.getItems();
      for(int j = 0; j < items.length; j++){
        TreeItem root = items[j];
        i = root.indexOf(item);
        // Every root before the matching one is collapsed, so the position only counts that root's
        // children.
        if(i == -1){ //the item is not found - collapse the root
          if(root.getExpanded()){
            root.setExpanded(false);
          }
        }
        else { //the item is found in the root children
          //calculate the position of the item (get the position of the root, then the position of its data)
          pos = j+1+(i+1);
          itemElementsCount = root.getItemCount();
          if(!root.getExpanded()){
            root.setExpanded(true);
          }
          break;
        }
      }
    }else{
      pos = i+1;
    }
    
    float result = 0;
    //calculate the percentage by the total height and the current offset
    if(pos > 0){
      // Example: 5 roots and 4 children of the matching root give 9. With a visible header the
      // total becomes 10, pos drops by one, and 6 / 10 = 0.6.
      int totalHeight = tree.getItemCount()+itemElementsCount;
      //take into account if the header is visible
      if(tree.getHeaderVisible()){
        totalHeight++;
        pos--;
      }
      
      // A top-level item gives pos = index + 1, so the first item yields 1 / total rather than 0.
      result = (float)pos/(float)(totalHeight );
    }
    
    return result;
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected float findSelectionPercentage(){
    float result = 0;
    if(isWidgetAvailable(tree)){
      if(tree.getSelectionCount()>0){
        // Only the first selected item decides the scroll position.
        TreeItem item = tree.getSelection()[0];
        result = findPercentage(item);
        
      }
    }
    
    // The clientarea has to have a bigger height than the current tree.
    int clientHeight = scrolledComposite.getClientArea().height;
    int wholeHeight = tree.getBounds().height;
    // Example: a client area 300 high and a tree 302 high gives -2, which is greater than -5, so
    // the tree fits and no scrolling offset is used.
    if(clientHeight - wholeHeight > -5){
      result = 0;
    }
    return result;
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  protected int getWidgetItemHeight() {
    int result = 0;
    if(isWidgetAvailable(tree)){
      // All rows share this height. It is 0 when the tree is unavailable.
      result = tree.getItemHeight();
    }
    return result;
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose(){
    super.dispose();
  }
  
  /**
   * @return The foreground composite of this section, which is the tree.
   */
  @Override
  protected Composite getWidget(){
    return tree;
  }
  
  
  /********************************************************************************************************************/
  //*  Abstract methods
  /********************************************************************************************************************/
  /**
   * Method to be implemented by subclasses for building the elements. I.e. for building the tree's contents.
   * @param element . Resources.
   * @param ti . Tree item for which returns the elements.
   */
  protected abstract void buildElements(Object element, TreeItem ti);

  
  /**
   * Abstract method for getting the values for a specified row.
   * 
   * @param row . Any row for which the values are returned.
   * @return {@link List}
   */
  protected abstract List getValuesForRow(Object row);
  
  
  /**
   * This method is used for creating a Set of elements, which, in fact, are the input for the tree.
   * 
   * @return Set . The rows of the tree.
   */  
  protected abstract Set getOwnedRows();
  
  
  /**
   * Subclasses must implement this method to do the columns building.
   */
  protected abstract void buildColumns();
  
  /**
   * Subclasses must implement this method to hook the context menu for the tree
   */
  protected abstract void hookContextMenu();
}
