package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.IEzPropertySelection;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Abstract class for all the sections that implement a Table or Tree as widget.
 */
public abstract class AbstractWidgetSection extends AbstractEZSection
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Ltd.\n" +  //$NON-NLS-1$
  "5737-B16\n" +  //$NON-NLS-1$
  "© Copyright Example Ltd. 2003, 2016.\n" +  //$NON-NLS-1$
  "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
  "restricted by GSA ADP Schedule Contract with Example Ltd.\n\n"; //$NON-NLS-1$
  
  //The system's selection color.
  private static final Color selectionColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
  //The system's selection text color.
  private final static Color whiteColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
  
  /**
   * The resource from which we got the displayed tab and last
   * displayed result.
   */
  protected IResource displayedResource;
  /**
   * This field is used to remember if this is a "first time" situation or not.
   */
  protected boolean started = false;
  /*
   * Remember the old Y position of the widget.
   */
  protected int yWidget = 0;
  /**
   * This is the selected item the current contents were built for. refresh compares it with
   * selectedItem to skip rebuilding.
   */
  protected Object currentSelectedItem;
  //resize listener -used to remove it from the scrolledComposite
  protected Listener resizeListener;
  //color select listener - used to remove it from the widget
  protected Listener colorSelectListener;
  /********************************************************************************************************************/
  //*  AbstractEZSection methods
  /********************************************************************************************************************/
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setInput(IWorkbenchPart part, ISelection selection) {
    super.setInput(part, selection);
  }
  
  
  /************************************************************************************************/
  /**
   * Use this method to resize the widget and the scrolledComposite to respect the composite's dimensions
   */
  //These two methods (resizeScrolledComposite and refreshWidgets) have similar functionality.
  private Rectangle currentBounds; //The bounds of the scrolledComposite
  /**
   * This is also the Resize handler. It does nothing unless the client area changed since the last
   * pass, which stops repeated resize events from redoing the layout.
   */
  protected void resizeScrolledComposite(){
    if(isWidgetAvailable(composite, getWidget(), scrolledComposite)){
      if(!scrolledComposite.getExpandHorizontal()){
        // Expansion is switched off in resolveScrolledComposite and switched back on here, once
        // the widget has content.
        scrolledComposite.setExpandHorizontal(true); //important to resize the widget
      }
      if(!scrolledComposite.getExpandVertical()){
        scrolledComposite.setExpandVertical(true); //important to resize the widget
      }
      if(!scrolledComposite.getClientArea().equals(currentBounds)){
        currentBounds = scrolledComposite.getClientArea();  
        Composite widget = getWidget();
        // The widget stays hidden while its layout and redraws are done, and is shown again below.
        widget.setVisible(false); //temporary avoid the "paint" function of the widget
        int height = scrolledComposite.getClientArea().height;
        Composite content = (Composite)scrolledComposite.getContent();
        content.redraw();
        content.layout(false, false);
        widget.layout(true);
        widget.redraw();
        scrolledComposite.redraw();
            
        Rectangle rectangleWidgetBounds = getWidget().getBounds(); //the widget's bounds
        // Example: a widget 300 high, a client area 400 high and content 350 high give 400, so the
        // interim minimum is 425.
        int max = Math.max(rectangleWidgetBounds.height, Math.max(height, content.getBounds().height));
        scrolledComposite.setMinHeight(max + 25);
        scrolledComposite.layout(true);
        widget.setVisible(true);

        int minHeight = getTotalHeight() + 1;
        // This final minimum replaces the interim one, so content ends up one pixel taller than
        // the total height.
        scrolledComposite.setMinHeight(minHeight);
        // Scrolling back to the top before showSelection sets the bar position.
        scrolledComposite.getContent().setLocation(0, 0);
        scrolledComposite.redraw();
        showSelection();
      }
    }
  }

  /**
   * Unlike resizeScrolledComposite, this always runs and records the current client area. A
   * following Resize with the same area is then skipped.
   */
  protected void refreshWidgets(){
    if(isWidgetAvailable(composite, getWidget(), scrolledComposite)){
       if(!scrolledComposite.getExpandHorizontal()){
        scrolledComposite.setExpandHorizontal(true); //important to resize the widget
      }
      if(!scrolledComposite.getExpandVertical()){
        scrolledComposite.setExpandVertical(true); //important to resize the widget
      }
      //Get the widget's bounds before anything is changed.
      Rectangle rectangleWidgetBounds = getWidget().getBounds(); //the widget's bounds
      
      currentBounds = scrolledComposite.getClientArea();  
      Composite widget = getWidget();
      widget.setVisible(false); //temporary avoid the "paint" function of the widget
      scrolledComposite.setVisible(false); //avoid the painting of the whole widget
      int height = scrolledComposite.getClientArea().height;
      Composite content = (Composite)scrolledComposite.getContent();
      content.redraw();
      
      // The threshold of 15 matches computeWidgetAbscice, where smaller offsets count as 0.
      if(rectangleWidgetBounds.y > 15){//keep the value of the Y position of the widget if is greater than 15
        yWidget = rectangleWidgetBounds.y;
      }
      scrolledComposite.redraw();
          
      int max = Math.max(rectangleWidgetBounds.height, Math.max(height, content.getBounds().height));
      // No extra margin here, unlike the interim value in resizeScrolledComposite.
      scrolledComposite.setMinHeight(max);
      scrolledComposite.layout(true);
      widget.setVisible(true);
      scrolledComposite.setVisible(true);
      getWidget().setVisible(true);
    }
    showSelection();
  }
  
  /*
   * Computes the Y position of the widget's location.
   */
  protected void computeWidgetAbscice(){
    //The Widget is not disposed.
    if(isWidgetAvailable(getWidget())){
      Rectangle rectangle = getWidget().getBounds();
     
      yWidget = rectangle.y;
      
      // Offsets under 15 pixels are treated as no offset.
      if(yWidget < 15) yWidget = 0;
    }
  }
  
  
  /**
   * Method for finding the percentage of the selection within the widget.
   * @return float
   */
  protected abstract float findSelectionPercentage();
  
  /**
   * Returns the height of the items (the widget's items - all of them have the same height).
   * @return int
   */
  protected abstract int getWidgetItemHeight();
  
  
  /**
   * Find the total height of the sections that are placed above the current section. 
   * @return int.
   */
  protected int getTotalHeightOfOtherSections(){
    int result = 0;
    
    if(isWidgetAvailable(composite)){
      //Find the parent.parent of the current composite.
      Composite holder = composite.getParent().getParent();
      
      //And its children
      Control[] children = holder.getChildren();
      
      // With a single child there is nothing above, so the result is 0.
      if(children.length > 1){ //If I have any children...
        for(int i = 0; i < children.length; i++){
          Control control = children[i]; //Find the control (composite).
          
          //if the control is same as current composite's parent, stop the iteration.
          if(control == composite.getParent()){
            // Only children before the composite's parent are summed. If that parent is never
            // found, every child is counted.
            return result;
          }
          
          //get the bounds of that section above, a sibling of the composite's parent
          Rectangle otherBounds = control.getBounds();
          
          //add the height to result
          result += otherBounds.height;
        }
      }
    }
    
    return result;
  }
  
  
  /**
   * Returns the current selection height inside the widget: the widget's height multiplied by
   * the selection percentage, plus the widget's vertical displacement.
   * @return int
   */
  protected int getCurrentWidgetHeight(){
    int result = 0;
    
    if(isWidgetAvailable(getWidget())){
      //Layout widget
      getWidget().layout(true, true);
      //Get the widget's rectangle
      Rectangle rectangle = getWidget().getBounds();
      //Get the widget's total height
      int widgetTotalHeight = rectangle.height;
      //Find the selection percentage
      float selectionPercentage = findSelectionPercentage();
      //Made the result
      result = (int)(widgetTotalHeight * selectionPercentage);
      
      //take into account also the vertical displacement.
      if(rectangle.y > 0){
        result += rectangle.y;
      }
    }
    return result;
  }
  
  
  /**
   * Returns the height of the total selection: the height of the sections above
   * plus the current selection height inside the widget.
   * @return int
   */
  protected int getTotalSelectionHeight(){
    int result = 0;
    
    //Get any previous sections' total height
    result = getTotalHeightOfOtherSections();
    
    //Get the current selected page's height.
    result += getCurrentWidgetHeight();

    return result;
  }
  
  
  /**
   * Find the percentage (or multiplier) for the total height of the selection.
   * It is the total height of the selection divided by total height of the scrolledComposite.
   * @return float
   */
  protected float findTotalSelectionPercentage(){
    float result = 0;
    
    //The parent.parent of the composite
    Composite holder = composite.getParent().getParent();
    //The parent of the composite
    Rectangle rectCompositeParentBounds = composite.getParent().getBounds();
    //scrolledComposite bounds
    int height = scrolledComposite.getBounds().height;
    //Find the parent.parent's bounds 
    Rectangle rectangle = holder.getBounds();

    //Check if the parent of the composite is greater than its parent.parent. 
    if (rectCompositeParentBounds.height > rectangle.height) {  
      rectangle = rectCompositeParentBounds;
    }
    
    // Example: a scrolled composite 400 high with 20-pixel items gives 190. A holder 800 high then
    // makes the denominator 990.
    height = (height - getWidgetItemHeight()) / 2;
    // A zero-height holder gives 0 and avoids dividing by zero. The result can exceed 1 when the
    // selection lies below the holder height.
    if(rectangle.height != 0){
      result = (float)getTotalSelectionHeight()/(float)(rectangle.height + height);
    }else{
      result = 0;
    }

    return result;
  }
  
  
  /**
   * Returns the total height of the composite - i.e. the bigger of the composite's parent and parent.parent height
   * @return int
   */
  protected int getTotalHeight(){
    int result = 0;
    
    if(isWidgetAvailable(composite)){
      Rectangle rectangle1 = composite.getParent().getBounds(); //composite's parent
      Rectangle rectangle2 = composite.getParent().getParent().getBounds(); //composite.parent's parent
      
      if(rectangle1.height > rectangle2.height){
        rectangle2 = rectangle1;
      }
      result = rectangle2.height-25;
    }
    
    return result;
  }
  
  
  
  /**
   * Method to show the Selection.
   */
  protected void showSelection(){
    if(isWidgetAvailable(getWidget())){
      float percentage = findTotalSelectionPercentage();
      
      if(scrolledComposite != null){
        ScrollBar bar = scrolledComposite.getVerticalBar();
        if(bar != null){
          // The bar's maximum is tied to getTotalHeight, so the selection is the same fraction of
          // that height.
          int maxValue = getTotalHeight();
          bar.setVisible(true);
          scrolledComposite.layout(true, true);
          bar.setMaximum(maxValue);
          bar.setIncrement(10);
          int max = bar.getMaximum();
          int selection = (int)(percentage * max);
          bar.setSelection(selection);
          
          //Force a Selection event to the vertical bar for layouting the widget at showing selection even when the widget hasn't focus.
          Listener[] l = bar.getListeners(SWT.Selection);
          // The listeners get a new Event with default fields, so they must not rely on its type,
          // widget or detail.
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
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose(){
    // Listeners are removed only while the widgets still exist, before super.dispose runs.
    if(isWidgetAvailable(scrolledComposite)){
      scrolledComposite.removeListener(SWT.Resize, resizeListener);
      scrolledComposite.setVisible(false);
    }
    
    if(isWidgetAvailable(getWidget())){
      getWidget().removeListener(SWT.EraseItem, colorSelectListener);
    }
    super.dispose();
  }
  
  /**
   * @return Composite . The foreground composite of this section (Table/Tree).
   */
  protected abstract Composite getWidget();
  
  
  /**
   * Add a Listener to the widget. When the eraseItem is fired, override
   * the highlight selection color of the selected items.
   */
  protected void addSelectionColorToWidget(){
    if(isWidgetAvailable(getWidget())){
      // One listener instance is kept, so removeListener in dispose finds the same object that was
      // added.
      if(colorSelectListener == null){
        colorSelectListener =
          new Listener() {
          @Override
          public void handleEvent(Event event) {
            
            //clear the hot state so the highlighted cell color can be changed
            event.detail &= ~SWT.HOT; 
            // Unselected rows keep the default painting.
            if ((event.detail & SWT.SELECTED) == 0)return;
            int clientWidth = getWidget().getClientArea().width;
            GC gc = event.gc;
    
            Color oldBackground = gc.getBackground();
            gc.setBackground(selectionColor);
            gc.setForeground(whiteColor);
            gc.fillRectangle(0, event.y, clientWidth, event.height);
            gc.setBackground(oldBackground);
            
            // Clearing SELECTED tells SWT not to draw its native selection highlight over the fill
            // painted above.
            event.detail &= ~SWT.SELECTED;
          }
        };
      }
      getWidget().addListener(SWT.EraseItem, colorSelectListener);
    }
  }
  
  /**
   * Find a ScrolledComposite to be used by this object as the composite in which
   * we keep a table/tree, and set it up.
   */
  protected void findAndSetupScrolledComposite(){  
    findScrolledComposite();
    resolveScrolledComposite();
  }
  

  private void resolveScrolledComposite(){
    // The scrolled composite is assumed non-null here. findScrolledComposite must have set it.
    if(scrolledComposite.getExpandHorizontal()){
      scrolledComposite.setExpandHorizontal(false);
    }
    if(scrolledComposite.getExpandVertical()){
      scrolledComposite.setExpandVertical(false);
    }
    scrolledComposite.setAlwaysShowScrollBars(false);
    if(scrolledComposite.getVerticalBar().isVisible()){
      scrolledComposite.getVerticalBar().setVisible(false);
    }
    if(scrolledComposite.getHorizontalBar().isVisible()){
      scrolledComposite.getHorizontalBar().setVisible(false);
    }
    // One listener instance is kept, so aboutToBeHidden can remove it and hookedListener can find
    // it by identity.
    if(resizeListener == null){
      resizeListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
          resizeScrolledComposite();
        }
      };
    }
    scrolledComposite.addListener(SWT.Resize, resizeListener);
  }
  
  
  /**
   * Checks if the object is selected.
   * If the object is equal to the found object, that object will be selected.
   * 
   * @param object . An object.
   * @return boolean . True if the object is selected or false otherwise.
   */
  protected boolean isSelected(Object object){
    boolean result = false;
    
    if((object != null)&&(resource != null)&&(resource instanceof IEzPropertySelection)){
      IEzPropertySelection searchResource = (IEzPropertySelection)resource;
      if(searchResource.getFoundObject() != null){
        Object foundObject = searchResource.getFoundObject().getObject();
        // A null object or no found object always gives false. Matching uses equals on the found
        // object's value.
        result = object.equals(foundObject);
      }
    }
    
    return result;
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void aboutToBeShown() {
    computeWidgetAbscice();
    
    if(isWidgetAvailable(scrolledComposite)){
      // Re-adding only when the listener is missing keeps a second aboutToBeShown from registering
      // it twice.
      if(!hookedListener(scrolledComposite, SWT.Resize, resizeListener)){
        scrolledComposite.addListener(SWT.Resize, resizeListener);
      }
      
      // With started set, refresh skips its first-show block.
      started = true;
    }
    
    super.aboutToBeShown();
  }
  
  
  /**
   * Returns true if the listener is hooked to the composite.
   * 
   * @param widget . The composite to check
   * @param type . Listener type
   * @param listener . Listener
   * @return boolean . True if the listener is hooked to the composite, False otherwise.
   */
  private boolean hookedListener(Composite widget, int type, Listener listener){
    boolean hooked = false;
    if(isWidgetAvailable(widget)){
      Listener[] allResizeListener = widget.getListeners(type);
      if((allResizeListener != null)&&(allResizeListener.length > 0)){
        for(int i = 0; i < allResizeListener.length; i++){
          // The match uses identity, not equals.
          if(allResizeListener[i] == listener){
            hooked = true;
          }
        }
      }
    }
    
    return hooked;
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void aboutToBeHidden() {
    if(isWidgetAvailable(scrolledComposite)){
      // This pairs with aboutToBeShown, so hidden sections do not react to resizes.
      scrolledComposite.removeListener(SWT.Resize, resizeListener);
    }
    super.aboutToBeHidden();
  }
}
