/*
 * Shows the name and type of the analysis selected in the workbench as two read-only text rows in
 * a tabbed property sheet. setInput keeps the first selected element when it is an
 * AnalysisSelection, createControls builds a two-column label and text grid, and refresh copies
 * the kept values into the text fields. refresh needs createControls to have run first, since it
 * writes into the fields and composite built there.
 */
package com.ez.common.ui.properties.sections;

import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.properties.AnalysisSelection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class AnalysisSection extends AbstractPropertySection 
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n" + "5737-B16\n" + "\u00a9 Copyright Acme Corp. 2003, 2016.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	private static final int TEXT_WIDTH = 150;
	private Text txtName;
    private Text txtType;
	private Composite composite;
	/**
	 * Element taken from the last structured selection; null when its first element is not an
	 * AnalysisSelection, which makes refresh blank both fields.
	 */
	private AnalysisSelection sel;

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// A selection that is not structured leaves the previously stored element in place.
		if (selection instanceof IStructuredSelection) {
			Object objSel = ((StructuredSelection) selection).getFirstElement();
			if (objSel instanceof AnalysisSelection) {
				sel = (AnalysisSelection) objSel;
			} else {
				sel = null;
			}
		}
	}
	
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		composite = getWidgetFactory().createComposite(parent);
		GridLayout gridLayout = new GridLayout();
		// Two columns pair each label with its text field on one row, so the creation order below
		// (label, then field) decides the layout.
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		getWidgetFactory().createCLabel(this.composite, Messages.getString(AnalysisSection.class, "name.label"));
		this.txtName = getWidgetFactory().createText(this.composite, "", SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.minimumWidth = AnalysisSection.TEXT_WIDTH;
		this.txtName.setLayoutData(gridData);
		
		getWidgetFactory().createCLabel(this.composite, Messages.getString(AnalysisSection.class, "type.label"));
		this.txtType = getWidgetFactory().createText(this.composite, "", SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.minimumWidth = AnalysisSection.TEXT_WIDTH;
		this.txtType.setLayoutData(gridData);
	}

	@Override
	public void refresh() {
		if (sel != null) {
			// A null name or type is shown as an empty string rather than passed to setText.
			if (sel.getAnalysisName() != null) {
				this.txtName.setText(sel.getAnalysisName());
			} else {
				this.txtName.setText("");
			}
			
			if (sel.getAnalysisType() != null) {
				this.txtType.setText(sel.getAnalysisType());
			} else {
				this.txtType.setText("");
			}
		} else {
			clearForm();
		}
		// Packing recomputes the composite's size to fit the new text.
		this.composite.pack();
	}

	private void clearForm() {
		txtName.setText("");
		txtType.setText("");
	}


	
	@Override
	public void dispose() {
		super.dispose();
	}

}
