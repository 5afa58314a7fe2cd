/*
 * Lists the inputs of an analysis selection in a one-column table. setSectionInput reads the first
 * element of the selection and copies that element's inputs into a set, which getOwnedRows returns
 * as the rows. It also relabels the column with the analysis type, or with the default column
 * label when no type is set. Each input serves as both its row key and its single cell value.
 */
package com.ez.common.ui.properties.sections;

import com.ez.common.ui.guielements.TabType;
import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.properties.AnalysisSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Analysis Inputs Section.
 */
public class AnalysisInputsSection extends AbstractTableSection {
  
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Ltd.\n" +  //$NON-NLS-1$
  "5737-B16\n" +  //$NON-NLS-1$
  "© Copyright Example Ltd. 2003, 2016.\n" +  //$NON-NLS-1$
  "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
  "restricted by GSA ADP Schedule Contract with Example Ltd.\n\n"; //$NON-NLS-1$
  
  /**
   * A new set is made on every setSectionInput call, so rows from an earlier selection never
   * remain. Inputs that occur twice end up as one row.
   */
  private Set inputs;
  private AnalysisSelection sel;
  

  /********************************************************************************************************************/
  //* Abstract table's methods
  /********************************************************************************************************************/
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void addElementsAfterTable() {
    // nothing here
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void addElementsBeforeTable() {
    // nothing here
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Map getColumnLabelsAndIndexes() {
    Map ret = new HashMap();
    // Index 0 maps to the default label and a null second entry; setSectionInput later overwrites
    // the header text.
    ret.put(new Integer(0), new String[] {Messages.getString(AnalysisInputsSection.class, "default.column.name"), null}); //$NON-NLS-1$
    return ret;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getHeightHint() {
    return 200;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object getKeyForRow(Object object) {
    // Rows must be Strings; any other input type throws ClassCastException here.
    return (String) object;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Set getOwnedRows() {
    return inputs;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isSelected(Object object) {
    // Because this always returns false, no row matches the found object.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List getValuesForRow(Object next) {
    ArrayList ret = new ArrayList();
    ret.add(next);
    return ret;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getWidthHint() {
    return 300;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Set<TabType> getParentTabs() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isShowingOtherTab(ISelection selection) {
    return false;
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void setSectionInput(IWorkbenchPart part, ISelection selection) {
    // Any selection that is not a StructuredSelection throws ClassCastException here. A first
    // element that is not an AnalysisSelection leaves inputs empty, the header unchanged and sel
    // at its previous value.
    Object objSel = ((StructuredSelection)selection).getFirstElement();
    inputs = new HashSet();
    if(objSel instanceof AnalysisSelection){
      sel = (AnalysisSelection)objSel;
      Collection inputsCollection = sel.getInputs();
      // A null inputs collection gives an empty table instead of a null row set.
      if(inputsCollection != null){
        inputs.addAll(inputsCollection);
      }
      String columnName = sel.getAnalysisType();
      if (columnName == null) {
        columnName = Messages.getString(AnalysisInputsSection.class, "default.column.name"); //$NON-NLS-1$
      }
      table.getColumn(0).setText(columnName);
    }
  }
}
