/*
 * Shows three fixed AnalysisSelection rows by name in a single-selection table that is the site's
 * selection provider, and returns a new TabbedPropertySheetPage whenever a property sheet page is
 * asked for.
 */
package com.ez.common.ui.stubs;

import com.ez.common.ui.properties.AnalysisSelection;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Stand-in for the product's views of analyses: lists a few analyses, and its selection drives the
 * Properties view through the tabbed property contributor com.ez.common.ui.analysis.
 */
public class AnalysesView extends ViewPart implements ITabbedPropertySheetPageContributor {

    private TableViewer viewer;

    @Override
    public void createPartControl(Composite parent) {
        viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((AnalysisSelection) element).getAnalysisName();
            }
        });
        viewer.setInput(new AnalysisSelection[] {
                new AnalysisSelection("Impact of CUSTOMER", "Impact Analysis", Arrays.asList("PAYROLL", "CUSTOMER", "ORDERS")),
                new AnalysisSelection("Call graph of MAIN", "Call Graph", Arrays.asList("MAIN")),
                new AnalysisSelection("Unnamed type", null, Arrays.asList("BATCH01", "BATCH02")) });
        getSite().setSelectionProvider(viewer);
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    @Override
    public String getContributorId() {
        return "com.ez.common.ui.analysis"; //$NON-NLS-1$
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySheetPage.class) {
            return adapter.cast(new TabbedPropertySheetPage(this));
        }
        return super.getAdapter(adapter);
    }
}
