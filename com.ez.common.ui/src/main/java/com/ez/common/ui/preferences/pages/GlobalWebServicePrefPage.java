/*
 * Abstract base for JFace preference pages that edit a web service connection: host, port, an http
 * or https protocol, and an authentication radio group whose box also holds the user and password
 * fields. Preference names come from prefKeys, indexed by the P_ constants, so a subclass must
 * fill that map before createMainFieldEditors runs. The password editor saves text encrypted and
 * shows it decrypted through PasswordUtils. Selecting "none" disables the user and password text,
 * and adjustGridLayout sets two columns and indents the controls inside the radio box.
 */
package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.guielements.PasswordFieldEditor;
import com.ez.common.ui.internal.Messages;
import com.ibm.ad.internal.PasswordUtils;

import java.util.Map;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page for a web service connection: host, port, protocol and an optional basic authentication with user
 * and password. The password is stored encrypted. Subclasses fill <b>prefKeys</b> with the preference names to use and
 * implement <b>getGlobalPageID()</b>.
 */
public abstract class GlobalWebServicePrefPage extends EZFieldEditorPreferencePage
{

  /** Copyright notice. */
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + "5737-B16\n" + "\u00a9 Copyright Example Vendor 2003, 2017.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Vendor.";

  /** Preference constant */
  protected static final String P_HOST = "host"; //$NON-NLS-1$

  /** Preference constant */
  protected static final String P_PORT = "port"; //$NON-NLS-1$

  /** Preference constant default value*/
  protected static final String DEF_PORT = "9080"; //$NON-NLS-1$

  /** Preference constant */
  protected static final String P_PROTOCOL = "protocol"; //$NON-NLS-1$

  /** Preference constant */
  protected static final String P_AUTH_TYPE = "authentication.type"; //$NON-NLS-1$
 
  /** Preference constant */
  protected static final String P_USER = "authentication.username"; //$NON-NLS-1$

  /** Preference constant */
  protected static final String P_PASW = "authentication.password"; //$NON-NLS-1$

  /** Host field editor */
  protected StringFieldEditor hostFieldEditor;

  /** Port field editor */
  protected IntegerFieldEditor portFieldEditor;

  /** Protocol field editor */
  protected ComboFieldEditor protocolFieldEditor;

  /** Authentication type field editor */
  protected RadioGroupFieldEditor authenticationFieldEditor;

  /** User field editor */
  protected StringFieldEditor usrFieldEditor;

  /** Password field editor */
  protected PasswordFieldEditor passwFieldEditor;

  /**
   * Kept so adjustGridLayout can reach the radio box created in createMainFieldEditors.
   */
  private Composite parent;

  /**
   * Radio button whose data is "none", or null if no such button is found.
   */
  private Button noneBtn;

  /** Preferences keys local map that could be used  or extended for each preference page*/
  protected Map<String, String> prefKeys = null;


  /**
   * Preference page constructor
   * @param pageDescription preference page description to be displayed near the title of this page
   * @param prefStore the preference store used or created for this new page
   */
  public GlobalWebServicePrefPage(String pageDescription, IPreferenceStore prefStore)
  {
    super(FLAT);
    setDescription(pageDescription);
    // globalStore is set before it is passed on as this page's preference store.
    globalStore = prefStore;
    setPreferenceStore(globalStore);
  }

  @Override
  protected void createMainFieldEditors(Composite parent)
  {
    this.parent = parent;
    // prefKeys.get returns null for a constant the subclass did not map.
    hostFieldEditor = new StringFieldEditor(prefKeys.get(P_HOST), Messages.getString(GlobalWebServicePrefPage.class, "host.label"), parent); //$NON-NLS-1$
    addField(hostFieldEditor);

    portFieldEditor = new IntegerFieldEditor(prefKeys.get(P_PORT), Messages.getString(GlobalWebServicePrefPage.class, "port.label"), parent); //$NON-NLS-1$
    addField(portFieldEditor);

    // Each entry is label and stored value, which are the same text here.
    String names[][] = new String[][] { { "http", "http" }, { "https", "https" } };
    protocolFieldEditor = new ComboFieldEditor(prefKeys.get(P_PROTOCOL), Messages.getString(GlobalWebServicePrefPage.class, "protocol.label"), names, parent); //$NON-NLS-1$
    addField(protocolFieldEditor);

    String noneValue = "none";//$NON-NLS-1$
    String values[][] = new String[][] { { Messages.getString(GlobalWebServicePrefPage.class, "auth.label.none"), noneValue }, { Messages.getString(GlobalWebServicePrefPage.class, "auth.label.basic"), "basic" } }; //$NON-NLS-1$

    authenticationFieldEditor = new RadioGroupFieldEditor(prefKeys.get(P_AUTH_TYPE), Messages.getString(GlobalWebServicePrefPage.class, "auth.label"), 2, values, parent, true); //$NON-NLS-1$
    addField(authenticationFieldEditor);

    // The radio box children are the radio buttons; the user and password editors are created
    // inside it further down, so they appear under the choices.
    Composite radioBoxControl = authenticationFieldEditor.getRadioBoxControl(parent);
    Control btns[] = radioBoxControl.getChildren();
    for (Control c : btns)
    {
      // RadioGroupFieldEditor stores each option's value as its button's data, so the button is
      // found by comparing that data with "none".
      if (c.getData().equals(noneValue))
      {
        noneBtn = (Button) c;
        break;
      }
    }

    if (noneBtn != null)
    {
      // Only "none" gets a listener; SWT also sends a selection event to a radio button when it is
      // deselected, so enableAuth runs in both directions.
      noneBtn.addSelectionListener(new SelectionAdapter()
      {

        @Override
        public void widgetSelected(SelectionEvent e)
        {
          enableAuth();
        }
      });
    }

    usrFieldEditor = new StringFieldEditor(prefKeys.get(P_USER), Messages.getString(GlobalWebServicePrefPage.class, "user.label"), radioBoxControl); //$NON-NLS-1$
    addField(usrFieldEditor);

    passwFieldEditor = new PasswordFieldEditor(prefKeys.get(P_PASW), Messages.getString(GlobalWebServicePrefPage.class, "passw.label"), radioBoxControl) //$NON-NLS-1$
    {
      // Saves the encrypted form of the typed text.
      protected void doStore()
      {
        String t = getTextControl().getText();
        String s = PasswordUtils.encrypt(t);
        getPreferenceStore().setValue(getPreferenceName(), s);
      }

      protected void doLoad()
      {
        if (getTextControl() != null)
        {
          String value = getPreferenceStore().getString(getPreferenceName());
          // Decrypted text is shown and kept as oldValue, so change detection compares plain text.
          value = PasswordUtils.decrypt(value);
          getTextControl().setText(value);
          oldValue = value;
        }
      }

      // Uses the text field when it exists, otherwise decrypts the stored value.
      public String getStringValue()
      {
        if (getTextControl() != null)
        {
          return getTextControl().getText();
        }
		String pref = getPreferenceStore().getString(getPreferenceName());
		return PasswordUtils.decrypt(pref);
      }

      public void setStringValue(String value)
      {
        // The incoming value is decrypted first; null becomes empty text, and valueChanged fires
        // only when the text actually differs.
        value = PasswordUtils.decrypt(value);
        Text textField = getTextControl();
        if (textField != null)
        {
          if (value == null)
          {
            value = "";//$NON-NLS-1$
          }
          if (!textField.isDisposed())
          {
            oldValue = textField.getText();
            if (!oldValue.equals(value))
            {
              textField.setText(value);
              valueChanged();
            }
          }
        }
      }
    };

    addField(passwFieldEditor);
  }

  @Override
  protected void adjustGridLayout()
  {
    super.adjustGridLayout();

    ((GridLayout) parent.getLayout()).numColumns = 2;

    // The indexes depend on the creation order in createMainFieldEditors: the two radio buttons
    // come first, followed by the controls of the user and password editors.
    Composite radioBoxControl = authenticationFieldEditor.getRadioBoxControl(parent);
    GridLayout lay = (GridLayout) radioBoxControl.getLayout();
    lay.marginHeight = 5;
    lay.marginWidth = 5;

    Control ctrls[] = radioBoxControl.getChildren();
    GridData data = new GridData();
    data.horizontalIndent = 5;
    data.verticalIndent = 5;
    ctrls[0].setLayoutData(data);

    data = new GridData();
    data.horizontalIndent = 5;
    data.verticalIndent = 5;
    ctrls[1].setLayoutData(data);

    data = new GridData();
    data.horizontalIndent = 5;
    ctrls[2].setLayoutData(data);

    data = new GridData();
    data.horizontalIndent = 5;
    ctrls[4].setLayoutData(data);
  }

  /** The id of this preference page. */
  @Override
  protected abstract String getGlobalPageID();

  /**
   * Disables the user and password text while "none" is selected and enables them otherwise.
   */
  private void enableAuth()
  {
    Composite parent = noneBtn.getParent();
    boolean selected = noneBtn.getSelection();
    if (selected)
    {
      usrFieldEditor.getTextControl(parent).setEnabled(false);
      passwFieldEditor.getTextControl(parent).setEnabled(false);
    }
    else
    {
      usrFieldEditor.getTextControl(parent).setEnabled(true);
      passwFieldEditor.getTextControl(parent).setEnabled(true);
    }
  }

  @Override
  protected void initialize()
  {
    super.initialize();
    // Runs after super.initialize has loaded the stored radio value, so the enabled state of the
    // text fields matches it.
    if(noneBtn != null && isLocal)
    {
      enableAuth();
    }
  }
}
