/*
 * Tests three small pieces through synthetic SWT events: the spinner's per-button selection
 * listeners, mouse and keyboard selection in a list of composites, and the helper that enables or
 * disables a whole control tree. All of them build their controls in the shell opened by the
 * shared base class. They then check what the listeners were told or what state the controls
 * report.
 */
package com.ez.common.ui.guielements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.WidgetTrees;
import com.ez.common.ui.swt.Controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class SmallWidgetsTest extends ControlsShell {

    @Test
    public void spinnerButtonsTellTheirOwnListeners() {
        EZSpinner spinner = new EZSpinner(shell, SWT.NONE);
        List<String> told = new ArrayList<String>();
        spinner.addSelectionListener(listener(told, "up"), EZSpinner.UP);
        spinner.addSelectionListener(listener(told, "down"), EZSpinner.DOWN);
        // A listener registered with a code other than UP or DOWN must hear nothing from either
        // button.
        spinner.addSelectionListener(listener(told, "other"), 7);
        List<Button> buttons = WidgetTrees.find(spinner, Button.class);
        // The first button found is up and the second is down, so the expected log is up, down,
        // down.
        buttons.get(0).notifyListeners(SWT.Selection, new Event());
        buttons.get(1).notifyListeners(SWT.Selection, new Event());
        buttons.get(1).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("up", "down", "down"), told);
    }

    private static SelectionAdapter listener(List<String> told, String name) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                told.add(name);
            }
        };
    }

    @Test
    public void compositeListSelectsByMouseAndArrowsWrapping() {
        CompositeList list = new CompositeList(shell, SWT.V_SCROLL);
        for (int i = 0; i < 3; i++) {
            // Children are created on the list's body and then registered with addChild. The
            // body's children array later serves as the expected selection items.
            Composite child = new Composite(list.getBody(), SWT.NONE);
            child.setLayout(new GridLayout());
            new Label(child, SWT.NONE).setText("child " + i);
            list.addChild(child);
        }
        List<Object> told = new ArrayList<Object>();
        SelectionAdapter listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                told.add(e.item);
            }
        };
        list.addSelectionListener(listener);
        org.eclipse.swt.widgets.Control[] children = list.getBody().getChildren();

        // A click on the label nested in the second child selects that child.
        Label nested = (Label) ((Composite) children[1]).getChildren()[0];
        nested.notifyListeners(SWT.MouseDown, new Event());
        assertEquals(List.of(children[1]), told);

        // Down from child 1 selects child 2, down from the last child wraps to child 0, and up
        // from child 0 wraps to child 2. Together with the click, that makes four notifications.
        arrow(nested, SWT.ARROW_DOWN);
        arrow(children[2], SWT.ARROW_DOWN);
        assertEquals(children[0], told.get(told.size() - 1));
        arrow(children[0], SWT.ARROW_UP);
        assertEquals(children[2], told.get(told.size() - 1));
        assertEquals(4, told.size());

        // A removed listener is told no more.
        list.removeSelectionListener(listener);
        arrow(children[2], SWT.ARROW_DOWN);
        assertEquals(4, told.size());
    }

    /**
     * Only keyCode is set on the synthetic KeyDown event, and that is all these key tests rely on.
     */
    private static void arrow(org.eclipse.swt.widgets.Control c, int key) {
        Event e = new Event();
        e.keyCode = key;
        c.notifyListeners(SWT.KeyDown, e);
    }

    @Test
    public void controlsSetEnabledWalksTheWholeTree() {
        Composite outer = new Composite(shell, SWT.NONE);
        Text text = new Text(outer, SWT.BORDER);
        Composite inner = new Composite(outer, SWT.NONE);
        Button button = new Button(inner, SWT.CHECK);
        Combo combo = new Combo(inner, SWT.READ_ONLY);
        Table table = new Table(inner, SWT.NONE);
        Label label = new Label(inner, SWT.NONE);

        // Disabling keeps a Text enabled but read-only with the widget background colour. It
        // disables buttons, combos and tables, and leaves labels and composites enabled.
        Controls.setEnabled(outer, false);
        assertFalse(text.getEditable());
        assertTrue(text.isEnabled());
        assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), text.getBackground());
        assertFalse(button.isEnabled() || combo.isEnabled() || table.isEnabled());
        assertTrue(label.isEnabled() && inner.isEnabled());

        // Enabling again must restore editing and every control that was disabled.
        Controls.setEnabled(outer, true);
        assertTrue(text.getEditable() && button.isEnabled() && combo.isEnabled() && table.isEnabled());
    }

}
