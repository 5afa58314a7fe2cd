/*
 * A base class for tabbed property sections that decides from the current selection whether its
 * controls are shown. setInput takes the first element of a structured selection: a resource is
 * kept, checked by checkSelectedItem against the subclass's parent tabs, and dropped when
 * isShowingOtherTab reports another tab, while any other element sets showAlways. Input reaches
 * subclasses through setSectionInput. allowRefresh hides the section composite when there is no
 * resource and showAlways is off, and otherwise makes it visible and returns true. createControls
 * builds the composite hidden and finds the enclosing ScrolledComposite, and hideWidgets and
 * showWidgets collapse or restore single controls within a GridLayout.
 */
package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.IEzPropertySelection;
import com.ez.common.ui.guielements.TabType;

import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public abstract class AbstractEZSection extends AbstractPropertySection
{
  public final static String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n" +
         "© Copyright IBM Corp. 2003, 2016.\n" +
         "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
         "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  protected Composite composite;
  protected ScrolledComposite scrolledComposite;

  /**
   * Set by setInput; null means the section has nothing to show unless showAlways is set.
   */
  protected IResource resource;
  /**
   * The object found for the selection, or null when the selection has no label or its type is not
   * one of this section's parent tabs.
   */
  protected Object selectedItem;
  protected TabbedPropertySheetPage page;
  /**
   * Set when a non-resource element is selected; nothing in this class clears it again.
   */
  protected boolean showAlways = false;


  public void aboutToBeShown()
  {
    if (isWidgetAvailable(composite))
    {
      getParentComposite();
    }
    super.aboutToBeShown();
  }


  /**
   * Sets the selected item from the resource, or clears it if the selection
   * does not belong to this section's tabs.
   */
  protected void checkSelectedItem()
  {
    // check selected object
    if (resource != null && resource instanceof IEzPropertySelection)
    {
      // A resource that is not an IEzPropertySelection leaves selectedItem as it was.
      IEzPropertySelection prop = (IEzPropertySelection) resource;

      if (prop.getSelectionLabel() != null)
      {
        selectedItem = prop.getFoundObject().getObject();
        // check if selection is right for this tab
        TabType type = prop.getSelectionType();
        Set<TabType> parentTabs = getParentTabs();
        // With parent tabs {A, B} and selection type C, the item is cleared; with type A, STARTED
        // is removed from the fired selection set. A null or empty tab set, or a null type, keeps
        // the item.
        if (parentTabs != null && !parentTabs.isEmpty() && type != null)
        {
          if (!parentTabs.contains(type))
          {
            selectedItem = null;
          }
          else
          {
            prop.getFiredSelection().remove(TabType.STARTED);
          }
        }
      }
      else
        selectedItem = null;
    }
  }


  @Override
  public void setInput(IWorkbenchPart part,
                       ISelection selection)
  {
    // The base class stores the part and selection first, so they are current when setSectionInput
    // runs.
    super.setInput(part,
                   selection);
    // A selection that is not structured changes neither resource nor showAlways.
    if (selection instanceof IStructuredSelection)
    {
      Object input = ((IStructuredSelection) selection).getFirstElement();
      if (input instanceof IResource)
      {
        resource = (IResource) input;
        checkSelectedItem();
        // check if selected item is from this tab
        if (isShowingOtherTab(selection))
          resource = null;
        else
          setSectionInput(part,
                          selection);
      }
      else
      {
        // not a resource: always show the section
        showAlways = true;
        setSectionInput(part,
                        selection);
      }
    }
  }


  protected abstract void setSectionInput(IWorkbenchPart part,
                                          ISelection selection);


  /**
   * When resource is null and showAlways is off, the composite is hidden and false is returned.
   * Otherwise the result is true, whether or not the composite is still available.
   */
  protected boolean allowRefresh()
  {
    boolean result = false;
    if (resource == null && !showAlways)
    {
      if (isWidgetAvailable(composite))
        composite.setVisible(false);
    }
    else
    {
      if (isWidgetAvailable(composite) && !composite.isVisible())
      {
        // Make subsequent refresh happen properly
        if (isWidgetAvailable(scrolledComposite))
        {
          scrolledComposite.setVisible(false);
          scrolledComposite.setVisible(true);
        }
      }
      if (isWidgetAvailable(composite))
      {
        composite.setVisible(true);
        result = true;
      }
      result = true;
    }
    return result;
  }


  @Override
  public void createControls(Composite parent,
                             TabbedPropertySheetPage aTabbedPropertySheetPage)
  {
    super.createControls(parent,
                         aTabbedPropertySheetPage);
    // Kept for subclasses.
    page = aTabbedPropertySheetPage;
    composite = getWidgetFactory().createComposite(parent);

    // The composite must be assigned before the search, which starts from it. It then stays hidden
    // until allowRefresh shows it.
    findScrolledComposite();
    composite.setVisible(false);
  }


  /**
   * Works like the two-argument form, except that flatForm picks a flat-form composite instead of
   * a plain one.
   */
  public void createControls(Composite parent,
                             TabbedPropertySheetPage aTabbedPropertySheetPage,
                             boolean flatForm)
  {
    super.createControls(parent,
                         aTabbedPropertySheetPage);
    page = aTabbedPropertySheetPage;
    if (!flatForm)
      composite = getWidgetFactory().createComposite(parent);
    else
      composite = getWidgetFactory().createFlatFormComposite(parent);

    findScrolledComposite();
    composite.setVisible(false);
  }


  /**
   * Returns the scrolled composite's content while the section composite exists and is not
   * disposed, and null otherwise.
   */
  private Composite getParentComposite()
  {
    Composite result = null;
    if (composite != null && !composite.isDisposed())
    {
      result = composite.getParent().getParent();
      result = (Composite) scrolledComposite.getContent();
    }
    return result;
  }


  @Override
  public void aboutToBeHidden()
  {
    if (isWidgetAvailable(composite))
    {
      getParentComposite();
    }
    super.aboutToBeHidden();
  }


  /**
   * Find the scrolled composite this composite is contained in.
   */
  protected void findScrolledComposite()
  {
    // The walk runs only while scrolledComposite is unset and stops at the first ScrolledComposite
    // found going upward. The check after the loop covers the topmost composite, which the loop
    // does not test because it stops once getParent returns null.
    if (composite != null)
    {
      Composite c = composite;
      while (c.getParent() != null && scrolledComposite == null)
      {
        if (c instanceof ScrolledComposite)
        {
          scrolledComposite = (ScrolledComposite) c;
        }

        c = c.getParent();
      }
      if (scrolledComposite == null && (c instanceof ScrolledComposite))
        scrolledComposite = (ScrolledComposite) c;
    }

  }


  /**
   * True when every argument is non-null and not disposed, and also when no arguments are given; a
   * null array gives false.
   */
  protected boolean isWidgetAvailable(Widget... w)
  {
    boolean result = false;
    if (w != null)
    {
      boolean allAreOK = true;
      for (int i = 0; i < w.length; i++)
      {
        Widget widget = w[i];
        if (widget == null || widget.isDisposed())
        {
          allAreOK = false;
          break;
        }
      }
      result = allAreOK;
    }
    return result;
  }


  /**
   * @return the parent tab types
   */
  protected abstract Set<TabType> getParentTabs();


  protected abstract boolean isShowingOtherTab(ISelection selection);


  /**
   * Only the layout data and visibility change here; the parent must be laid out again for the gap
   * to close.
   */
  protected void hideWidgets(Control... widgets)
  {
    for (Control widget : widgets)
    {
      // exclude makes GridLayout skip hidden widgets entirely, so they leave no gap; the 0x0 hint
      // adds no size. Each widget gets its own layout data, since GridLayout caches sizes in it.
      GridData hide = new GridData(0,
                                   0);
      hide.exclude = true;
      widget.setVisible(false);
      widget.setLayoutData(hide);
    }
  }


  /**
   * Labels get null layout data, which GridLayout treats as default data, while other controls
   * grab excess horizontal space. pack then resizes each control to its preferred size.
   */
  protected void showWidgets(Control... widgets)
  {
    for (Control widget : widgets)
    {
      // Each widget gets its own layout data, since GridLayout caches sizes in it.
      GridData show = new GridData();
      show.grabExcessHorizontalSpace = true;
      widget.setVisible(true);
      if (widget instanceof Label)
        widget.setLayoutData(null);
      else
        widget.setLayoutData(show);
      widget.pack();
    }
  }
}
