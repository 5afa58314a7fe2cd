/*
 * Listens for key presses on a table and moves the selection to the next row whose text starts
 * with the typed letter or digit. The search wraps around to the top of the table. If the new row
 * is off screen, the table scrolls to it.
 */
package com.ez.common.ui.listselection;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastKeySelectionOnList extends KeyAdapter
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
			"5737-B16\n" + //$NON-NLS-1$
			"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(FastKeySelectionOnList.class);

	private Table table = null;

	public FastKeySelectionOnList(Table table)
	{
		super();
		this.table = table;
	}

	public synchronized void keyPressed(KeyEvent e)
	{
		// The modifier bits are checked in both keyCode and stateMask, so a key pressed together
		// with Alt, Shift or Control is ignored.
		if (((e.keyCode | e.stateMask) & SWT.ALT) == 0
				&& ((e.keyCode | e.stateMask) & SWT.SHIFT) == 0
				&& ((e.keyCode | e.stateMask) & SWT.CONTROL) == 0)
		{
			char character = e.character;
			if (Pattern.matches("[0-9a-zA-Z]", String.valueOf(character)))
			{
				selectInTable(character);
			}
		}
	}

	private void selectInTable(char character)
	{
		String searchText = String.valueOf(character).toUpperCase();
		L.debug("search text starting with {} in table", searchText);

		int currentSelection;
		int index = -1;
		int itemCount = table.getItemCount();
		// With more than one row selected, the search starts from the first row.
		if (table.getSelectionCount() > 1)
		{
			currentSelection = -1;
		}
		else
		{
			currentSelection = table.getSelectionIndex();
		}

		if (currentSelection < 0) currentSelection = -1;

		// For rows Apple, Banana, Avocado with Apple selected, typing "a" checks rows 1 and 2 and
		// picks Avocado. Typing it again finds nothing after row 2, and the wrapping loop goes
		// back to Apple.
		for (int i = (currentSelection + 1); i < itemCount; ++i)
		{
			if (table.getItem(i).getText().toUpperCase().startsWith(searchText))
			{
				L.debug("selecting {}: {}", table.getItem(i), i);
				index = i;
				break;
			}
		}
		if (index < 0)
		{
			// The wrapping search stops before the current row, so if the current row is the only
			// match, the selection stays where it is.
			for (int i = 0; i < currentSelection; ++i)
			{
				if (table.getItem(i).getText().toUpperCase().startsWith(searchText))
				{
					L.debug("selecting 2 {}: {}", table.getItem(i), i);
					index = i;
					break;
				}
			}
		}
		if (index >= 0)
		{
			table.deselectAll();
			table.select(index);

			Rectangle selectedItemBounds = table.getItem(index).getBounds();
			Rectangle tableBounds = table.getBounds();
			// The table scrolls when the row lies above the visible area or its bottom edge would
			// fall below the table's height.
			if (selectedItemBounds.y < 0 || selectedItemBounds.y > tableBounds.height - selectedItemBounds.height)
			{
				table.setTopIndex(index);
			}
		}
	}
}
