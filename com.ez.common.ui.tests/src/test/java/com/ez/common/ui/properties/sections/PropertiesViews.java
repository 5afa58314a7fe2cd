/*
 * Builds the Properties-view setup that the section tests need without opening the Properties
 * view. select shows the source view under the contributor id as its secondary id and selects the
 * element. It then replaces any earlier page and shell with a new tabbed property page in its own
 * shell, hands it the selection and drains the event queue. resource builds a dynamic proxy that
 * is both an IResource and an IEzPropertySelection, with fixed answers for the methods the
 * sections call.
 */
package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.IEzPropertySelection;
import com.ez.common.ui.guielements.TabType;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/** Selects an element in a part of the given contributor and gives the tabbed property page of that part. */
final class PropertiesViews {

    private PropertiesViews() {
    }

    /**
     * Shared by every select call: only the latest page and shell are alive, and a page returned
     * earlier is disposed by the next select.
     */
    private static Shell shell;
    private static TabbedPropertySheetPage current;

    /**
     * Shows a part of the contributor, selects the element in it and hands the selection to a
     * tabbed property page of that part, as the Properties view does.
     */
    static TabbedPropertySheetPage select(String contributorId, Object element) throws PartInitException {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The contributor id goes in as the view's secondary id, and the view gives it back from
        // getContributorId.
        SelectionSourceView source = (SelectionSourceView) page.showView("com.ez.common.ui.tests.SelectionSourceView",
                contributorId, IWorkbenchPage.VIEW_ACTIVATE);
        source.select(element);
        if (current != null) {
            current.dispose();
            shell.dispose();
        }
        shell = new Shell(source.getSite().getShell());
        shell.setLayout(new FillLayout());
        shell.setSize(700, 900);
        // The view creates a new page on each adapter request, so this page belongs to this call
        // alone.
        current = source.getAdapter(IPropertySheetPage.class) instanceof TabbedPropertySheetPage t ? t : null;
        // The page needs its site before its control is created.
        current.init(new PageSite(source.getViewSite()));
        current.createControl(shell);
        shell.open();
        // The page was built after the element was selected, so the current selection is pushed to
        // it by hand.
        current.selectionChanged(source, source.getSite().getSelectionProvider().getSelection());
        flush();
        return current;
    }

    static ISection[] sections(TabbedPropertySheetPage page) {
        return page.getCurrentTab().getSections();
    }

    /**
     * Dispatches until readAndDispatch reports no pending event; it never sleeps, so it ends as
     * soon as the queue is empty.
     */
    static void flush() {
        Display display = Display.getCurrent();
        while (display.readAndDispatch()) {
            // run what the selection queued
        }
    }

    /** A resource of the product that is also an IEzPropertySelection, as its model hands them in. */
    static IResource resource(TabType type, Object found) {
        // A mutable set seeded with STARTED, so a section can remove it and a test can see that it
        // did.
        Set<Object> fired = new HashSet<Object>();
        fired.add(TabType.STARTED);
        return (IResource) Proxy.newProxyInstance(PropertiesViews.class.getClassLoader(),
                new Class<?>[] { IResource.class, IEzPropertySelection.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSelectionType": return type;
                    case "getSelectionLabel": return "label";
                    // A lambda that returns the given found object.
                    case "getFoundObject": return (com.ez.common.ui.guielements.IFoundObject) () -> found;
                    case "getFiredSelection": return fired;
                    case "getFullPath": return new Path("/project/" + found);
                    // Identity equality and hash, so each proxy equals only itself and the
                    // selection can match it.
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "resource " + found;
                    default:
                        // Methods with a primitive return get false or zero, because a proxy that
                        // returns null for a primitive throws. All other methods get null.
                        Class<?> r = method.getReturnType();
                        if (r == boolean.class) {
                            return Boolean.FALSE;
                        }
                        return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                    }
                });
    }
}
