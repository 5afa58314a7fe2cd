/*
 * Lets the user choose the environment the client connects to: either one listed by the OSGi
 * EnvironmentService in a read-only combo, or a local one typed in as host, port, UUID id and
 * name. init and setVisible reload the service's environments and the stored choice from the
 * preference store. The boolean "hasLocalEnvironment" decides whether the stored environment fills
 * the local fields or preselects a combo entry. The combo's first entry is blank, so combo index i
 * maps to envs index i-1. performOk writes the flag and the chosen environment back through
 * PreferencesUtil, and performDefaults only clears the flag and the local fields.
 */
package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.preferences.PreferencesUtil;
import com.ez.common.ui.swt.Controls;
import com.ez.eclient.environment.Environment;
import com.ez.eclient.environment.EnvironmentService;
import com.ez.mu.utils.ExternalizeMessages;
import com.ez.ssdp.ServiceLocation;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference page for choosing the environment to connect to, either one offered by the EnvironmentService or a
 * locally configured one.
 */
@SuppressWarnings("restriction")
public class GlobalPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
  /**
   * Id used to look up child preference pages, whose links are added under this page's content in
   * createContents.
   */
  static final String PAGE_ID = "com.ez.common.ui.preferences.pages.ServerPreferencePage"; // $NON-NLS-1$
  
  /** Logger */
  private static Logger L = LoggerFactory.getLogger(GlobalPreferencePage.class);
  
  /**
   * Shown as a WARNING message each time a local field passes its check.
   */
  private static final String RESTART_MESSAGE = Messages.getString(GlobalPreferencePage.class, "needRestart.message");
  
  /**
   * sharedGroup holds the combo and refresh button, and localGroup holds the local fields;
   * performUseLocal keeps exactly one of the two enabled, following the checkbox.
   */
  private Composite sharedGroup = null;
  private Composite localGroup = null;
  private Text txtIP = null;
  private Text txtPort = null;
  private Text txtId = null;
  private Text txtName = null;
  private Button btnLocal = null;
  
  /**
   * Environment read from preferences while the local option is on, null otherwise; loadLocal
   * copies it into the four text fields.
   */
  private Environment localEnv = null;
  
  public GlobalPreferencePage()
  {
    super();
    setDescription(Messages.getString(GlobalPreferencePage.class, "page.description"));	
  }
  
  public void init(IWorkbench workbench)
  {
    setPreferenceStore(PreferencesUtil.getStore());
    // envs must be filled before createContents, because populateCombo iterates it and envs stays
    // null until resetEnvs first runs.
    resetEnvs();
    // Sets env or localEnv from the stored preferences, so the combo preselection and the initial
    // checkbox state in createEditArea reflect what was saved.
    loadSelected();
  }
  
  @Override
  protected Control createContents(Composite parent)
  {
    Composite c = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 10;
    layout.marginWidth = 0;
    c.setLayout(layout);
    c.setFont(parent.getFont());
    c.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    
    // The combo row is built first so it sits above the local checkbox and fields in the
    // one-column layout.
    createMainContent(c);
    
    createEditArea(c);
    
    /**
     * Line showing the settings for component
     */
    Map<String,IConfigurationElement> toAdd = PreferencesUtil.getChildrenPages (PAGE_ID);
    // The separator and links are added to parent, not to c, so they appear below the whole
    // selection area, and only when child pages are registered under PAGE_ID.
    if (toAdd != null && !toAdd.isEmpty())
    {
      final Label lblSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
      GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
      lblSeparator.setLayoutData(data);
      
      Composite linkParent = new Composite(parent, SWT.NONE);
      GridLayout lay = new GridLayout();
      lay.numColumns = 1;
      lay.marginHeight = 10;
      lay.marginWidth = 0;
      linkParent.setLayout(lay);
      linkParent.setFont(parent.getFont());
      linkParent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
      PreferencesUtil.addLinksToPages(toAdd, linkParent);
    }
    /**
     * End settings for component
     */
    
    return parent;
  }
  
  private Control createMainContent(Composite parent)
  {
    sharedGroup = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 0;
    sharedGroup.setLayout(layout);
    
    // Read-only combo whose entry 0 is a blank line meaning no environment selected.
    envCombo = new Combo(sharedGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData d = new GridData();
    d.widthHint = 400;
    envCombo.setLayoutData(d);
    
    Button refresh = new Button(sharedGroup, SWT.PUSH);
    refresh.setText(ExternalizeMessages.getString(getClass(), "refresh.text", null));
    refresh.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Refresh queries the service again and rebuilds the entries; populateCombo reselects the
        // current env if an equal one is still offered.
        resetEnvs();
        populateCombo();
      }
    });
    
    envCombo.addSelectionListener(new SelectionAdapter()
    {
      
      @Override
      public void widgetSelected(SelectionEvent ev)
      {
        int index = envCombo.getSelectionIndex();
        // Index 0 is the blank entry and clears env; a higher index maps to envs.get(index - 1),
        // for example combo index 2 selects the second environment.
        if (index > 0)
        {
          Environment e = envs.get(index - 1);
          onEnvSelected(e);
        }
        else
          onEnvSelected(null);
      }
    });
    
    populateCombo();
    
    return sharedGroup;
  }
  
  private void createEditArea(Composite parent)
  {
    // Checkbox that switches between the combo selection and the local fields.
    btnLocal = new Button(parent, SWT.CHECK);
    btnLocal.setText(Messages.getString(getClass(), "use.localConfig", null));
    
    localGroup = new Composite(parent, SWT.BORDER);
    GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, true);
    gd.horizontalIndent = 15;
    localGroup.setLayoutData(gd);
    GridLayout lay = new GridLayout(2, false);
    lay.marginWidth = 8;
    lay.marginHeight = 8;
    lay.marginTop = 2;
    localGroup.setLayout(lay);

    Label l = null;
    
    // Common width for all four local text fields.
    int widthHint = 295;
    
    // host
    l = new Label(localGroup, SWT.NONE);
    l.setText(Messages.getString(getClass(), "localConfig.host", null));
    txtIP = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
    gd = new GridData();
    gd.widthHint = widthHint;
    txtIP.setLayoutData(gd);
    
    // Each field is checked on key release and on focus loss, so the error message follows the
    // text while it is typed.
    txtIP.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        validateEntries();
      }
    });
    
    txtIP.addFocusListener(new FocusListener()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        validateEntries();
      }
      
      @Override
      public void focusGained(FocusEvent e)
      {
      }
    });
    
    // port
    l = new Label(localGroup, SWT.NONE);
    l.setText(Messages.getString(getClass(), "localConfig.port", null));
    txtPort = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
    
    txtPort.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        validateEntries();
      }
    });
    
    txtPort.addFocusListener(new FocusListener()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        validateEntries();
      }
      
      @Override
      public void focusGained(FocusEvent e)
      {
      }
    });
    gd = new GridData();
    gd.widthHint = widthHint;
    txtPort.setLayoutData(gd);
    
    // id
    l = new Label(localGroup, SWT.NONE);
    l.setText(Messages.getString(getClass(), "localConfig.id", null));
    txtId = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
    gd = new GridData();
    gd.widthHint = widthHint;
    txtId.setLayoutData(gd);
    
    txtId.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        validateEntries();
      }
    });
    
    txtId.addFocusListener(new FocusListener()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        validateEntries();
      }
      
      @Override
      public void focusGained(FocusEvent e)
      {
      }
    });
    
    // name
    l = new Label(localGroup, SWT.NONE);
    l.setText(Messages.getString(getClass(), "localConfig.name", null));
    txtName = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
    gd = new GridData();
    gd.widthHint = widthHint;
    txtName.setLayoutData(gd);
    
    txtName.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        validateEntries();
      }
    });
    
    txtName.addFocusListener(new FocusListener()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        validateEntries();
      }
      
      @Override
      public void focusGained(FocusEvent e)
      {
      }
    });
    
    // The group starts disabled; performUseLocal below enables it again when the checkbox starts
    // ticked.
    Controls.setEnabled(localGroup, false);
    
    // The initial tick comes from localEnv as set by loadSelected during init.
    btnLocal.setSelection(localEnv != null);
    performUseLocal(localEnv != null);
    
    btnLocal.addSelectionListener(new SelectionListener()
    {
      
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        boolean selected = btnLocal.getSelection();
        performUseLocal(selected);
        
        // Clearing the tick drops any field error and makes the page valid, because a combo choice
        // has no checks; ticking it checks the current field contents again.
        if (!selected)
        {
          setErrorMessage(null);
          setValid(true);
        }
        else
          validateEntries();
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
  }

  /**
   * Only requires non-empty text; like the other checks it sets the page error, the warning and
   * the valid state itself, so the last check run decides what the page shows.
   */
  private boolean isIpValid()
  {
    boolean isValid = false;
    String str = txtIP.getText();
    if (str == null || str.isEmpty())
    {
      setErrorMessage(Messages.getString(getClass(), "ip.errorMessage", null));
      setValid(false);
    }
    else
    {
      setErrorMessage(null);
      setMessage(RESTART_MESSAGE, WARNING);
      setValid(true);
      isValid = true;
    } // end if / else

    return isValid;
  } // end isIpValid

  private boolean isPortValid()
  {
    boolean isValid = false;
    String str = txtPort.getText();
    try
    {
      // Integer.valueOf throws for empty text, non-digits or values beyond the int range, for
      // example "" or "80a", which leads to the port error; only parsing as an int is checked.
      Integer.valueOf(str);
      setErrorMessage(null);
      setMessage(RESTART_MESSAGE, WARNING);
      setValid(true);
      isValid = true;
    }
    catch (Exception e)
    {
      setErrorMessage(Messages.getString(getClass(), "port.errorMessage", null));
      setValid(false);
    } // end try / catch

    return isValid;
  } // end isPortValid

  private boolean isIdValid()
  {
    boolean isValid = false;
    String str = txtId.getText();
    try
    {
      // UUID.fromString throws IllegalArgumentException when the text is not a hyphen-separated
      // UUID, which leads to the id error.
      UUID.fromString(str);
      setErrorMessage(null);
      setMessage(RESTART_MESSAGE, WARNING);
      setValid(true);
      isValid = true;
    }
    catch (Exception e)
    {
      setErrorMessage(Messages.getString(getClass(), "id.errorMessage", null));
      setValid(false);
    } // end try / catch

    return isValid;
  } // end isIdValid

  /**
   * Same rule as the host check: non-empty text passes.
   */
  private boolean isNameValid()
  {
    boolean isValid = false;
    String str = txtName.getText();
    if (str == null || str.isEmpty())
    {
      setErrorMessage(Messages.getString(getClass(), "name.errorMessage"));
      setValid(false);
    }
    else
    {
      setErrorMessage(null);
      setMessage(RESTART_MESSAGE, WARNING);
      setValid(true);
      isValid = true;
    } // end if / else

    return isValid;
  } // end isNameValid
  
  /**
   * Checks host, port, id and name in that order and stops at the first failure, so that field's
   * error stays visible; when all pass the page is valid and shows the restart warning.
   */
  private void validateEntries()
  {
    if (!isIpValid())
      return;

    if (!isPortValid())
      return;

    if (!isIdValid())
      return;
    
    if (!isNameValid())
      return;
  } // end validateEntries
  
  private void loadLocal()
  {
    // Only the first location of localEnv is shown, in its set's iteration order; an environment
    // with no locations would make next() throw NoSuchElementException.
    if (localEnv != null)
    {
      // TODO inspect ENVS, pick first service or put a filter to get currently selected
      ServiceLocation sl = localEnv.getLocations().iterator().next();
      
      txtIP.setText(sl.getHost());
      txtPort.setText(sl.getPort() + "");
      txtName.setText(localEnv.getName());
      txtId.setText(localEnv.getId());
    }
    else
    { // clear the fields
      // No local environment, so all four fields are emptied.
      txtIP.setText("");
      txtPort.setText("");
      txtName.setText("");
      txtId.setText("");
    }
  }

  //==================================================
  // ENV selection
  
  private Combo envCombo;
  /**
   * Environments copied from the service's map values on each resetEnvs; combo index i shows
   * element i - 1.
   */
  private LinkedList<Environment> envs;
  /**
   * Environment chosen in the combo, or loaded from preferences when the local flag is off; null
   * stands for the blank entry.
   */
  private Environment env;
  // the reference that getEnvService took the service from; resetEnvs releases it after reading
  private ServiceReference<?> envServiceRef;
  
  /**
   * Rebuilds the combo as the blank entry followed by one entry per environment. If env equals one
   * of them, that entry is selected; otherwise the blank entry stays selected while env itself
   * keeps its value.
   */
  private void populateCombo()
  {
    Environment newSelection = null;
    int newIndex = -1;
    envCombo.removeAll();
    envCombo.add("");
    envCombo.select(0);
    
    // Starts at 1 because combo entry 0 is the blank line.
    int i = 1;
    for (Environment e : envs)
    {
      if (env != null && env.equals(e))
      {
        newSelection = e;
        newIndex = i;
      }
      
      envCombo.add(getDisplayString(e));
      i++;
    }
    
    if (newSelection != null)
    {
      // env is replaced by the equal instance from the freshly loaded list.
      onEnvSelected(newSelection);
      envCombo.select(newIndex);
    }
  }
  
  // reloads the environments list from the EnvironmentService
  private void resetEnvs()
  {
    // A new list on each call, so refresh drops environments the service no longer offers; if the
    // service is missing the list stays empty.
    envs = new LinkedList<Environment>();
    EnvironmentService es = getEnvService();
    if (es != null)
    {
      for (Environment e : es.getEnvironments().values())
        envs.add(e);
      // Releases the service right after its values are copied, using the reference getEnvService
      // stored in envServiceRef.
      FrameworkUtil.getBundle(getClass()).getBundleContext().ungetService(envServiceRef);
    }
  }
  
  // get the EnvironmentService registered in the bundle context
  private EnvironmentService getEnvService()
  {
    EnvironmentService es = null;
    
    BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
    // getServiceReference returns null when no EnvironmentService is registered; the error is then
    // logged and null is returned.
    ServiceReference<?> ref = bundleContext.getServiceReference(EnvironmentService.class);
    if (ref == null)
    {
      L.error("Cant' get reference to {}", EnvironmentService.class);
    }
    else
    {
      envServiceRef = ref;
      es = (EnvironmentService) bundleContext.getService(ref);
    }
    
    return es;
  } // end getEnvService

  /**
   * Only records the choice; it is saved by performOk.
   */
  private void onEnvSelected(Environment env)
  {
    this.env = env;
  }
  
  private void loadSelected()
  {
    try
    {
      IPreferenceStore store = PreferencesUtil.getStore();
      // A missing store gives null here, which is handled as the non-local case.
      Boolean local = store == null ? null : store.getBoolean("hasLocalEnvironment");
      
      // The stored environment goes into localEnv or env depending on the flag; the other field
      // keeps its previous value, and runtime errors are logged without changing either.
      if (local != null && local)
        localEnv = PreferencesUtil.getEnvironment();
      else
        env = PreferencesUtil.getEnvironment();
    }
    catch (RuntimeException ex)
    {
      L.error("", ex);
    }
  }
  
  /**
   * Example: name "Prod", id "a1" and locations h:1 and g:2 give "Prod (id: a1, h:1, g:2)"; with
   * no name it gives "a1 (h:1, g:2)". continueList adds the comma after the id only when the name
   * form is used.
   */
  private String getDisplayString(Environment e)
  {
    StringBuilder b = new StringBuilder();
    boolean continueList = false;
    
    String name = e.getName();
    if (name != null)
    {
      b.append(e.getName());
      b.append(" (id: ");
      b.append(e.getId());
      continueList = true;
    }
    else
    {
      b.append(e.getId());
      b.append(" (");
    }
    
    int i = 0;
    for (ServiceLocation l : e.getLocations())
    {
      if (i > 0 || continueList)
        b.append(", ");
      
      b.append(l.getHost());
      b.append(":");
      b.append(l.getPort());
      i++;
    }
    b.append(")");
    return b.toString();
  }
  
  // ==========================================
  
  @Override
  protected void performDefaults()
  {
    super.performDefaults();
    // Restores the shared choice: the checkbox is cleared, but env and the combo selection stay as
    // they are.
    btnLocal.setSelection(false);
    
    IPreferenceStore store = PreferencesUtil.getStore();
    if (store != null)
    {
      store.setValue("hasLocalEnvironment", false);
      // Also clears localEnv and empties the local fields.
      performUseLocal(false);
    }
    else
    {
      L.warn("no store environment; performDefault cannot be done!");
    } // end if / else

  } // end performDefaults
  
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00a9 Copyright Example Vendor 2003, 2016.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n"; //$NON-NLS-1$
  
  /**
   * Saves the choice when OK or Apply is pressed. With the checkbox ticked, it builds a new
   * Environment from the four fields with one location using protocol "ezz"; otherwise it saves
   * env, which is null when the blank entry is selected. It returns true whenever it completes.
   */
  @Override
  public boolean performOk()
  {
    IPreferenceStore store = PreferencesUtil.getStore();
    if (store != null)
    {
      if (btnLocal.getSelection())
      {
        store.setValue("hasLocalEnvironment", true);
        
        String localHost = txtIP.getText();
        // new Integer throws NumberFormatException for a port that is not an int, and this
        // propagates out of performOk.
        Integer localPort = new Integer(txtPort.getText());
        String localId = txtId.getText();
        String localName = txtName.getText();

        Set<ServiceLocation> locations = new HashSet<ServiceLocation>();
        locations.add(new ServiceLocation("ezz", localHost, localPort));
        
        localEnv = new Environment(localId, localName, locations);

        PreferencesUtil.setEnvironment(localEnv);
      }
      else
      {
        store.setValue("hasLocalEnvironment", false);
        PreferencesUtil.setEnvironment(env);
      }
    }
    else
    {
      L.warn("no store environment; performOk cannot be done!");
    } // end if / else

    return true;
  } // end performOk
  
  /**
   * Enables one group and disables the other. Ticking reloads the stored environment into
   * localEnv, with null after any error, so the fields show the last saved values; clearing sets
   * localEnv to null and empties the fields.
   */
  private void performUseLocal(boolean selected)
  {
    Controls.setEnabled(localGroup, selected);
    Controls.setEnabled(sharedGroup, !selected);
    
    if (selected)
    {
      try
      {
        localEnv = PreferencesUtil.getEnvironment();
      }
      catch (Exception ex)
      {
        L.error("error getting environment", ex);
        localEnv = null;
      }
    }
    else
    {
      localEnv = null;
    } // end if / else
    
    loadLocal();
  } // end performUseLocal
  
  /**
   * Reloads the environments, the stored selection, the combo that shows both and the local fields
   * every time the page is shown.
   */
  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      // Reloads the service list first, then the stored selection, so the combo can reselect env
      // and the local fields can show localEnv; the checkbox itself is not updated here.
      resetEnvs();
      loadSelected();
      populateCombo();
      loadLocal();
    }
  }
  
}
