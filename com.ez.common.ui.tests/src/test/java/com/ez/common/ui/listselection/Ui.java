/*
 * Simulates user input by sending SWT events straight to widgets and then draining the display
 * queue, so that work queued by listeners runs before a test asserts. It must run on the UI
 * thread, because flush uses Display.getCurrent.
 */
package com.ez.common.ui.listselection;

import com.ez.common.ui.WidgetTrees;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/** What a person does with the controls: clicks, types and reads what they show. */
final class Ui {

    private Ui() {
    }

    static Button button(Control root, String tooltipOrText) {
        // Matches tooltip or text and returns the first such button, or null when none matches.
        return WidgetTrees.find(root, Button.class).stream()
                .filter(b -> tooltipOrText.equals(b.getToolTipText()) || tooltipOrText.equals(b.getText())).findFirst()
                .orElse(null);
    }

    static void click(Widget w) {
        // Sends mouse down, mouse up and then selection, in that order; a checked state is not
        // toggled, so callers set it first.
        w.notifyListeners(SWT.MouseDown, new Event());
        w.notifyListeners(SWT.MouseUp, new Event());
        w.notifyListeners(SWT.Selection, new Event());
        flush();
    }

    /** Selects the rows of the table, as a click (with Ctrl) does. */
    static void select(Table table, int... rows) {
        table.setSelection(rows);
        // Both Selection and KeyUp are sent, since widgets may update on either one.
        table.notifyListeners(SWT.Selection, new Event());
        table.notifyListeners(SWT.KeyUp, new Event());
        flush();
    }

    static List<String> rows(Table table) {
        return Arrays.stream(table.getItems()).map(TableItem::getText).collect(Collectors.toList());
    }

    static void type(Text text, String value) {
        text.setText(value);
        Event e = new Event();
        // A letter key code makes the event look like a typed character.
        e.keyCode = 'x';
        text.notifyListeners(SWT.KeyUp, e);
        flush();
    }

    static void key(Control c, char character) {
        Event e = new Event();
        e.character = character;
        e.keyCode = character;
        c.notifyListeners(SWT.KeyDown, e);
        flush();
    }

    static void flush() {
        // readAndDispatch returns false once the queue is empty, which ends the loop;
        // Display.getCurrent gives null off the UI thread.
        while (Display.getCurrent().readAndDispatch()) {
            // run what the events queued
        }
    }
}
