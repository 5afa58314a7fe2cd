/*
 * A composite holding two stacked arrow buttons, up above down. They sit in a one-column grid with
 * no spacing and negative margins, and each is sized through DpiScaler. The widget keeps no value
 * of its own: callers attach selection and accessibility listeners to one button or the other by
 * passing UP or DOWN. Each button reports a screen-reader name read from Messages.
 */
package com.ez.common.ui.guielements;

import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.swt.DpiScaler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class EZSpinner extends Composite {
	private Button up, down;
	/**
	 * These values choose the target button in the add and send methods; any other value does
	 * nothing there, since their switches have no default.
	 */
	public final static int UP = 0, DOWN = 1;

	public EZSpinner(Composite parent, int style) {
		super(parent, style);
		init();
		// Tab order is the up button, then the down button.
		this.setTabList(new Control[] { up, down });
	}

	private void init() {
		GridLayout lay = new GridLayout(1, true);
		lay.verticalSpacing = 0;
		// The negative margins pull both buttons left and up inside the composite.
		lay.marginLeft = -5;
		lay.marginTop = -4;

		this.setLayout(lay);
		GridData gd = null;
		up = new Button(this, SWT.NONE);
		up.setText("˄");
		up.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gd = new GridData();
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.CENTER;
		// Width and height hints of 15 and 12 are passed through DpiScaler before use.
		gd.widthHint = DpiScaler.getScaledSize(15);
		gd.heightHint = DpiScaler.getScaledSize(12);
		up.setLayoutData(gd);

		up.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event) {
				// The button text is only an arrow glyph, so assistive tools get their name from
				// this message key.
				event.result = Messages.getString(EZSpinner.class, "up.button.name");
			}
		});

		down = new Button(this, SWT.NONE);
		down.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		down.setText("˅");
		down.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString(EZSpinner.class, "down.button.name");
			}
		});
		gd = new GridData();
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.CENTER;
		gd.widthHint = DpiScaler.getScaledSize(15);
		gd.heightHint = DpiScaler.getScaledSize(12);
		down.setLayoutData(gd);
		// Sizes the composite to its preferred size once both buttons exist.
		pack();
	}

	public void addSelectionListener(SelectionListener listener, int type) {
		switch (type) {
		case UP:
			up.addSelectionListener(listener);
			break;
		case DOWN:
			down.addSelectionListener(listener);
			break;
		}
	}

	public void addAccessibleListener(AccessibleListener listener, int type) {
		switch (type) {
		case UP:
			up.getAccessible().addAccessibleListener(listener);
			break;
		case DOWN:
			down.getAccessible().addAccessibleListener(listener);
			break;
		}
	}

	public void sendAccessibleEvent(int event, Object data, int type) {
		switch (type) {
		case UP:
			up.getAccessible().sendEvent(event, data);
			break;
		case DOWN:
			down.getAccessible().sendEvent(event, data);
			break;
		}
	}

}
