/*
 * A JFace directory field editor that validates on every keystroke. It can also combine the
 * directory check with a flag the caller sets from outside. When that combined check fails, an
 * optional caller-supplied message replaces the directory message, but only while the directory
 * itself is valid. setCustomState and setAdjacentErrorMessage only store values, which the next
 * validation reads.
 */
package com.ez.common.ui;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;

public class EzDirectoryFieldEditor extends DirectoryFieldEditor {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleSoft\n5737-B16\n© Copyright ExampleSoft 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with ExampleSoft.\n\n";

	/**
	 * Starts false, so an editor built with customCheck true reports invalid until
	 * setCustomState(true) is called.
	 */
	private boolean customState = false;
	private boolean considerCustomCheck = false;
	private String adjacentErrorMessage;

	public EzDirectoryFieldEditor(String name, String labelText, Composite parent) {
		// The no-argument super constructor builds nothing, and the steps below repeat the
		// parent's own setup with browse-button text and keystroke validation.
		super();

		init(name, labelText);
		setErrorMessage(JFaceResources.getString("DirectoryFieldEditor.errorMessage"));//$NON-NLS-1$
		setChangeButtonText(JFaceResources.getString("openBrowse"));//$NON-NLS-1$
		setValidateStrategy(VALIDATE_ON_KEY_STROKE);
		// Comes after init because building the controls uses the label text that init stores.
		createControl(parent);
	}

	public EzDirectoryFieldEditor(String name, String labelText, Composite parent, boolean customCheck) {
		this(name, labelText, parent);

		// Set only after the controls exist; the two-argument constructor leaves this false.
		considerCustomCheck = customCheck;
	}

	public void setCustomState(boolean state) {
		this.customState = state;
	}

	public void setAdjacentErrorMessage(String adjacentErrorMessage) {
		this.adjacentErrorMessage = adjacentErrorMessage;
	}

	@Override
	protected boolean doCheckState() {
		boolean state = super.doCheckState();

		if (considerCustomCheck) {
			// Example: the directory exists but customState is false, so myState is false and the
			// adjacent message is shown; if the directory is missing too, the standard directory
			// message is restored.
			boolean myState = customState && state;
			if (!myState) {
				// The custom message is shown only while the directory itself is fine; otherwise the
				// directory's own message is shown again.
				if (adjacentErrorMessage != null)
					setErrorMessage(state ? adjacentErrorMessage : JFaceResources.getString("DirectoryFieldEditor.errorMessage"));//$NON-NLS-1$
			}

			return myState;
		} else
			return state;
	}

}
