/*
 * A scrolling SWT container whose body composite stacks child controls in one column and tracks at
 * most one selected child by index. The selection changes when a child, or any control nested in
 * it, is clicked, or when the up and down arrows are pressed; both arrows wrap around the ends. A
 * paint listener on the body draws a frame around the selected child. setSelection redraws, moves
 * focus to the child and calls each selection listener directly. Children must be created with
 * getBody() as parent and then passed to addChild.
 */
package com.ez.common.ui.guielements;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

public class CompositeList extends ScrolledComposite {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleSoft\n5737-B16\n© Copyright ExampleSoft 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with ExampleSoft.\n\n";

	private int selectionBorderWidth = 1;
	private final Color defaultSelectionBorderColor = new Color(getDisplay(), 10, 255, 255);
	private Color selectionBorderColor = defaultSelectionBorderColor;
	/**
	 * -1 means nothing is selected; the paint listener and setSelection both treat it that way.
	 */
	private int selectedItem = -1;// none if<0
	/**
	 * One navigator instance of each kind is shared by every child and every nested control.
	 */
	private KeyNavigator keyNavigator = new KeyNavigator();
	private MouseNavigator mouseNavigator = new MouseNavigator();

	/**
	 * addNavigators walks a child's tree only once, inside addChild, so controls created inside a
	 * child later need this listener added by the caller.
	 */
	public MouseListener getMouseListener() {
		return mouseNavigator;
	}

	private ListenerList selectionListeners = new ListenerList();

	public int getSelectionBorderWidth() {
		return selectionBorderWidth;
	}

	public void setSelectionBorderWidth(int selectionBorderWidth) {
		this.selectionBorderWidth = selectionBorderWidth;
	}

	public Color getSelectionBorderColor() {
		return selectionBorderColor;
	}

	public void setSelectionBorderColor(Color selectionBorderColor) {
		// A null argument is ignored and the current color is kept.
		if (selectionBorderColor != null)
			this.selectionBorderColor = selectionBorderColor;
	}

	public final Composite getBody() {
		return body;
	}

	private Composite body;

	public CompositeList(Composite parent, int style) {
		super(parent, style);

		body = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout();
		body.setLayout(gl);

		final Color blue = new Color(getDisplay(), 0, 0, 255);
		// Blue replaces the default as the border color from the start.
		selectionBorderColor = blue;
		body.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Control[] children = getBody().getChildren();
				// Returns when nothing is selected, or when the stored index is past the current
				// number of children.
				if (selectedItem == -1 || children.length <= selectedItem) {
					return;
				}
				GC gc = e.gc;

				Control c = children[selectedItem];
				Rectangle bounds = c.getBounds();
				// Example with width 1 and a child at (5,5,100,20): the rectangle becomes
				// (4,4,101,21), and drawRectangle puts its lines at x 4 and 105, just outside the
				// child's pixels 5 to 104.
				bounds.x = bounds.x - selectionBorderWidth;
				bounds.y = bounds.y - selectionBorderWidth;
				bounds.width = bounds.width + selectionBorderWidth;
				bounds.height = bounds.height + selectionBorderWidth;

				gc.setForeground(selectionBorderColor);
				gc.drawRectangle(bounds);
			}
		});

		body.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The default color and the blue made in the constructor are disposed here. Colors
				// passed to setSelectionBorderColor are never disposed by this class.
				defaultSelectionBorderColor.dispose();
				blue.dispose();
			}
		});

		// The body is the scrolled content and is stretched to the viewport; the minimum size set
		// in addChild decides when scrollbars appear.
		setContent(body);
		setExpandHorizontal(true);
		setExpandVertical(true);
	}

	public void addChild(Control c) {
		// Throws if the control was created under any parent other than the body.
		if (c.getParent() != body)
			throw new RuntimeException("children must have the getBody() of this CompositeList as parent.");
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		c.setLayoutData(gd);
		// Listeners go on the child and on the controls nested in it, which getBodyControlFor maps
		// back to the child.
		addNavigators(c);
		// The minimum size is recomputed after each addition so the scroll range grows with the
		// list.
		setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	private void addNavigators(Control c) {
		c.addMouseListener(mouseNavigator);
		c.addKeyListener(keyNavigator);
		if (c instanceof Composite) {
			for (Control nested : ((Composite) c).getChildren()) {
				addNavigators(nested);
			}
		}
	}

	private class KeyNavigator extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.ARROW_DOWN) {
				// From the last child, or from -1, this goes to 0. With no children
				// setSelection(0) is ignored.
				setSelection(selectedItem + 1 >= body.getChildren().length ? 0 : selectedItem + 1);
			}
			if (e.keyCode == SWT.ARROW_UP) {

				// From 0 or from -1 this wraps to the last index; with three children, up from 0
				// selects 2.
				int i = selectedItem - 1 >= 0 ? selectedItem - 1 : body.getChildren().length - 1;
				selectedItem = i;
				setSelection(i);
			}

		}
	}

	private class MouseNavigator extends MouseAdapter {

		public void mouseDown(MouseEvent e) {
			// Starts at -1 and is raised once per child, so after the break it holds the clicked
			// child's index.
			int i = -1;
			if (e.widget instanceof Control) {
				// Maps a click on a nested control to the body child that contains it.
				Control target = getBodyControlFor((Control) e.widget);
				if (target != null) {
					for (Control c : body.getChildren()) {
						i++;
						if (target == c) {
							break;
						}
					}
					setSelection(i);
				}
			}
			super.mouseDown(e);
		}
	}

	/**
	 * Climbs the parent chain and returns the ancestor, or the control itself, whose parent is the
	 * body. Returns null for a disposed or null control, or when a Shell or the top of the chain
	 * is reached first.
	 */
	Control getBodyControlFor(Control control) {
		if (control == null || control.isDisposed())
			return null;
		Control c = control;
		Composite parent = control.getParent();
		while (parent != null && !(parent instanceof Shell)) {

			if (body == parent) {
				return c;
			}
			c = parent;
			parent = parent.getParent();
		}
		return null;
	}

	public void setSelection(int i) {
		// An index at or past the child count is ignored and the previous selection stays. Any
		// negative value becomes -1.
		if (i < body.getChildren().length)
			selectedItem = i;
		if (selectedItem < 0)
			selectedItem = -1;

		body.redraw();

		if (selectedItem >= 0) {

			Object[] listeners = selectionListeners.getListeners();

			Event e = new Event();
			// index carries the requested i, while widget and item are the child actually
			// selected.
			e.index = i;
			Control[] children = body.getChildren();
			e.widget = children[selectedItem];

			SelectionEvent se = new SelectionEvent(e);
			se.item = children[selectedItem];

			// Moving focus to the child lets the next arrow key reach the KeyNavigator registered
			// on it.
			children[selectedItem].setFocus();

			for (Object listener : listeners) {
				// Listeners are stored wrapped in TypedListener, so they are unwrapped here and
				// called directly.
				SelectionListener sl = (SelectionListener) ((TypedListener) listener).getEventListener();
				sl.widgetSelected(se);
			}
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typedListener = new TypedListener(listener);
		// The wrapper goes on the body as well as into the list, so listener lookups on the body
		// for SWT.Selection find it too.
		body.addListener(SWT.Selection, typedListener);
		selectionListeners.add(typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		// The caller holds its own listener, so the wrapper made for it in addSelectionListener is
		// found by it.
		for (Object typedListener : selectionListeners.getListeners()) {
			if (((TypedListener) typedListener).getEventListener() == listener) {
				body.removeListener(SWT.Selection, (TypedListener) typedListener);
				// Every wrapper of the same listener is removed, so one added twice is removed
				// completely.
				selectionListeners.remove(typedListener);
			}
		}
	}
}
