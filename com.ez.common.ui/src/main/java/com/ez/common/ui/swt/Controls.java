/*
 * Switches a whole widget tree between editable and locked states. setEnabled walks every
 * descendant of the given composite, including the composite itself, through one queue, and acts
 * only on Text, Button, Combo and Table widgets; labels and other controls keep their state.
 */
package com.ez.common.ui.swt;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class Controls {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n" + "5737-B16\n" + "\u00a9 Copyright Acme Corp. 2003, 2016.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	/**
	 * Walks the control tree breadth-first; text fields are made read-only
	 * instead of disabled, buttons, combos and tables are enabled or disabled.
	 */
	public static void setEnabled(Composite c, boolean enabled) {
		LinkedList<Control> queue = new LinkedList<Control>();
		queue.add(c);
		while (!queue.isEmpty()) {
			// Removing from the head while children are appended to the tail gives breadth-first
			// order, and nested composites are expanded as they are reached.
			Control cc = queue.remove(0);
			if (cc instanceof Composite) {
				Composite co = (Composite) cc;
				for (Control child : co.getChildren()) {
					queue.add(child);
				}
			}
			if (cc instanceof Text) {
				Text cText = (Text) cc;
				cText.setEditable(enabled);
				// Locked text fields take the widget background and foreground colors so they look
				// disabled while keeping their content; enabled fields go back to the list colors.
				Color bg = enabled ? Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND)
						: Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
				Color fg = enabled ? Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND)
						: Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
				cText.setBackground(bg);
				cText.setForeground(fg);
			} else if (cc instanceof Button || cc instanceof Combo || cc instanceof Table) {
				cc.setEnabled(enabled);
			}
		}
	}
}
