/*
 * A test view whose table viewer is the site's selection provider. select makes the given element
 * the viewer's only row and selects it. The view is also the contributor of tabbed property pages
 * and builds a new page each time the IPropertySheetPage adapter is asked for.
 */
package com.ez.common.ui.properties.sections;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/** A caller's part: selects what the test gives it; its secondary id is its contributor id. */
public class SelectionSourceView extends ViewPart implements ITabbedPropertySheetPageContributor {

    private TableViewer viewer;

    @Override
    public void createPartControl(Composite parent) {
        viewer = new TableViewer(parent);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // PropertiesViews reads the selection from this provider.
        getSite().setSelectionProvider(viewer);
    }

    void select(Object element) {
        // The input is set first, because a structured viewer selects only elements that are in
        // its input.
        viewer.setInput(new Object[] { element });
        viewer.setSelection(new StructuredSelection(element));
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    @Override
    public String getContributorId() {
        return getViewSite().getSecondaryId();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySheetPage.class) {
            // A new page on every call, with this view as its contributor.
            return adapter.cast(new TabbedPropertySheetPage(this));
        }
        return super.getAdapter(adapter);
    }
}
