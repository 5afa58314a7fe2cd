/*
 * Lets the user set a file location for each library declared in the
 * "com.ez.common.ui.unpacked.libs" extension point, stored as a workspace-root persistent property
 * keyed by QualifiedName(category, name). createContents reads the declarations, sorts them by
 * category and then name, and lays out a heading for each category plus a label, text box and
 * Browse button for each library, with each box prefilled from the stored property. Edits and
 * browse results are queued in unpackedlibs, and a text that is not an existing file sets an error
 * message, which the overridden setErrorMessage turns into an invalid page with Apply disabled.
 * performOk writes the queue only while no error is shown, and performDefaults queues empty
 * values.
 */
package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.internal.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnpackedLibsPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage
{
	private static final transient Logger LOGGER = LoggerFactory.getLogger(UnpackedLibsPreferencePage.class);

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n" +

	"\u00a9 Copyright IBM Corp. 2003, 2024.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	public static final String PAGE_ID = "com.ez.common.ui.preferences.pages.UnpackedLibsPreferencePage";

	private IWorkspaceRoot root;

	/**
	 * Filled by getQualifiedNamesList; entries are only ever appended, never cleared.
	 */
	private List<QualifiedName> qnames = new ArrayList<QualifiedName>();

	/**
	 * The locations waiting for performOk, of this page only, so a cancelled dialog writes none of
	 * them later. It stays null until the first browse or edit, or performDefaults.
	 */
	private Map<QualifiedName, String> unpackedlibs = null;

	/**
	 * The location boxes in row order, created on first use and kept so performDefaults can empty
	 * them.
	 */
	private List<Text> textBoxJarsDllLoc;

	/**
	 * Adds one QualifiedName per configuration element of the extension point, taking the
	 * qualifier from "category" and the local name from "name". If the extension point is absent,
	 * the list is left unchanged.
	 */
	private void getQualifiedNamesList()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ez.common.ui.unpacked.libs");
		if (extensionPoint != null)
		{
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++)
			{
				IExtension ext = extensions[i];
				IConfigurationElement[] configElements = ext.getConfigurationElements();
				if (configElements != null)
					for (int j = 0; j < configElements.length; j++)
					{
						String libName = null;
						String category = null;
						for (String attribute : configElements[j].getAttributeNames())
						{
							if (attribute.equals("name"))
								libName = configElements[j].getAttribute(attribute);
							else if (attribute.equals("category"))
								category = configElements[j].getAttribute(attribute);
						}
						// An element that lacks one of the two attributes still adds an entry,
						// with that part null.
						qnames.add(new QualifiedName(category, libName));
					}
			}
		}
	}

	@Override
	public void init(IWorkbench workbench)
	{
	}

	protected Control createContents(Composite parent)
	{
		Composite linksParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 3;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		linksParent.setLayout(layout);
		linksParent.setFont(parent.getFont());

		getQualifiedNamesList();
		// Sorting makes the libraries of one category adjacent, so the loop below prints each
		// heading once. For example, (sap,B), (cross,A), (sap,A) sort to cross/A, sap/A, sap/B,
		// which gives the headings cross and sap.
		Collections.sort(qnames, new Comparator<QualifiedName>()
		{
			public int compare(QualifiedName o1, QualifiedName o2)
			{
				int res = o1.getQualifier().compareTo(o2.getQualifier());
				if (res == 0)
					res = o1.getLocalName().compareTo(o2.getLocalName());
				return res;
			}
		});

		Text description = new Text(linksParent, SWT.READ_ONLY);
		description.setText(Messages.getString(UnpackedLibsPreferencePage.class,
			"description"));
		// The description spans all three columns, above the first row.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		description.setLayoutData(gridData);

		// Holds the last heading printed, so a heading row spanning three columns is added only
		// when the category changes.
		String category = "";
		for (final QualifiedName qn : qnames)
		{
			if (!category.equals(qn.getQualifier()))
			{
				GridData gd = new GridData();
				gd.horizontalSpan = 3;
				Text categoryLabel = new Text(linksParent, SWT.LEFT | SWT.READ_ONLY);
				categoryLabel.setText(qn.getQualifier());
				categoryLabel.setLayoutData(gd);
				category = qn.getQualifier();
			}
			Label jarsDllLabel = new Label(linksParent, SWT.CENTER);
			jarsDllLabel.setText(qn.getLocalName() + ":");
			jarsDllLabel.setAlignment(SWT.LEFT);
			final GridData locgd = new GridData(GridData.FILL_HORIZONTAL);

			final Text jarDllLoc = new Text(linksParent, SWT.BORDER);
			try
			{
				// Kept in the field for setunpackedlibs and performDefaults. An absent or empty
				// property shows an empty box, and on a CoreException the error is logged and the
				// box stays empty.
				root = ResourcesPlugin.getWorkspace().getRoot();
				if (root.getPersistentProperty(qn) != null && !root.getPersistentProperty(qn).isEmpty())
					jarDllLoc.setText(root.getPersistentProperty(qn));
				else
					jarDllLoc.setText("");
			}
			catch (CoreException e)
			{
				LOGGER.error("error when accessing persistent properties",
					e);
			}
			jarDllLoc.setLayoutData(locgd);
			// The listener is attached after the prefill, so the stored value queues nothing.
			// Later setText calls from Browse and performDefaults do fire it.
			jarDllLoc.addModifyListener(new ModifyListener()
			{

				@Override
				public void modifyText(ModifyEvent event)
				{
					Text text = (Text) event.widget;
					String path = text.getText();
					// Clearing the box counts as valid and queues an empty value for this library,
					// which performOk writes out. Any other text must be an existing file, and is
					// then queued the same way.
					if (path != null && path.isEmpty())
					{
						setErrorMessage(null);
						if (unpackedlibs == null)
							unpackedlibs = new Hashtable<QualifiedName, String>();
						unpackedlibs.put(qn, "");
					}
					else
					{
						File fdPath = new File(path);
						if (!fdPath.isFile())
							setErrorMessage(Messages.getString(
								UnpackedLibsPreferencePage.class,
								"nopath.error.message"));
						else
						{
							setErrorMessage(null);
							if (unpackedlibs == null)
								unpackedlibs = new Hashtable<QualifiedName, String>();
							unpackedlibs.put(qn, path);
						}
					}
				}
			});
			// The list is created on the first row.
			if (textBoxJarsDllLoc == null)
				textBoxJarsDllLoc = new ArrayList<Text>();
			textBoxJarsDllLoc.add(jarDllLoc);

			Button openFD = new Button(linksParent, SWT.NONE);
			openFD.setText(Messages.getString(UnpackedLibsPreferencePage.class,
				"browse.button"));
			// The file dialog is parented to the page's shell.
			final Shell shell = getShell();
			openFD.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					if (e.type == SWT.Selection)
					{

						FileDialog fd = new FileDialog(shell, SWT.OPEN);
						// The dialog opens in the folder of the current text: "/opt/libs/a.jar"
						// gives "/opt/libs", while empty text or a bare name gives a null parent.
						fd.setFilterPath(getLastPath(jarDllLoc.getText()));
						// dialog cancelled: keep the current location
						if (fd.open() == null)
							return;
						if (unpackedlibs == null)
							unpackedlibs = new Hashtable<QualifiedName, String>();
						// The chosen path is rebuilt from the dialog's folder and file name and
						// queued. The setText after it then fires the modify listener, which
						// checks the path and queues it again or flags it.
						StringBuilder sb = new StringBuilder(
								fd.getFilterPath() + File.separator + fd.getFileName());
						unpackedlibs.put(qn, sb.toString());
						jarDllLoc.setText(sb.toString());
						jarDllLoc.setLayoutData(locgd);
					}

				}

			});

		}
		return linksParent;
	}

	/**
	 * Returns the parent-directory part of the path string, or null when the string has none; no
	 * file-system access is needed.
	 */
	public String getLastPath(String filename)
	{
		File last = new File(filename);
		return last.getParent();
	}

	/**
	 * Writes each queued value to its root property. A CoreException on one key is logged and the
	 * remaining keys are still written, and nothing happens if nothing was queued.
	 */
	private void setunpackedlibs()
	{
		if (unpackedlibs != null)
			for (QualifiedName qn : unpackedlibs.keySet())
			{
				try
				{
					root.setPersistentProperty(qn, unpackedlibs.get(qn));
				}
				catch (CoreException e)
				{
					LOGGER.error("error when setting persistent properties",
						e);
				}
			}
	}

	/**
	 * Queues an empty location for the queued libraries, then for every root property whose
	 * qualifier is "cross" or "sap", then empties the boxes. Nothing is written until performOk, so
	 * Cancel keeps the stored locations.
	 */
	@Override
	protected void performDefaults()
	{
		super.performDefaults();
		if (unpackedlibs == null)
			unpackedlibs = new Hashtable<QualifiedName, String>();
		// Resetting keys that are already queued only replaces values, so iterating the Hashtable
		// key set while doing it changes no structure.
		for (QualifiedName qn : unpackedlibs.keySet())
			unpackedlibs.put(qn, "");
		// root is still null until createContents has built at least one row; in that case only
		// queued keys and existing boxes are cleared.
		if (root != null)
			try
			{
				Map<QualifiedName, String> qnMap = root.getPersistentProperties();
				for (QualifiedName qn : qnMap.keySet())
					if (qn.getQualifier().equals("cross") || qn.getQualifier().equals("sap"))
						unpackedlibs.put(qn, "");
			}
			catch (CoreException e)
			{
				LOGGER.error("error when cleaning persistent properties",
					e);
			}
		if (textBoxJarsDllLoc != null)
		{
			// Each emptied box goes through the modify listener, which queues its empty value too.
			for (Text textBox : textBoxJarsDllLoc)
			{
				textBox.setText("");
			}
		}

	}

	@Override
	public boolean performOk()
	{
		// Validity depends only on the error message, so one flagged box blocks writing every
		// queued value, including the valid ones from other rows.
		boolean res = isValid();
		if (res)
			setunpackedlibs();
		return res;
	}

	/**
	 * Every error-message change also toggles Apply and the page's valid flag: a null message
	 * means valid, and any text means invalid.
	 */
	@Override
	public void setErrorMessage(String newMessage)
	{
		super.setErrorMessage(newMessage);
		Button applyButton = getApplyButton();
		if (newMessage == null)
		{
			applyButton.setEnabled(true);
			setValid(true);
		}
		else
		{
			applyButton.setEnabled(false);
			setValid(false);
		}
	}

	/**
	 * Returns false exactly while an error message is shown; the flag set through setValid is not
	 * consulted.
	 */
	public boolean isValid()
	{
		boolean isV = true;
		if (getErrorMessage() != null)
			isV = false;
		return isV;
	}
}
