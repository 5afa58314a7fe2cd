/*
 * Drives the date picker through its calendar popup the way a user would, by sending synthetic
 * mouse and key events to the arrow button, the month menu, the step arrows and the day cells, and
 * then checks the resulting date. Each test gets a fresh picker in the shared open shell. The
 * popup is found as the visible tool-style shell, and day cells are told apart by their numeric
 * text, attached data and grey foreground. Months are zero-based as in GregorianCalendar, so
 * day(2026, 5, 10) is 10 June 2026.
 */
package com.ez.common.ui.guielements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.WidgetTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DatePickerTest extends ControlsShell {

    private DatePicker picker;

    @BeforeEach
    public void createPicker() {
        picker = new DatePicker(shell, SWT.BORDER);
        show();
    }

    private static Calendar day(int year, int month, int day) {
        return new GregorianCalendar(year, month, day);
    }

    /**
     * Rebuilds the picker's date from year, month and day only, so that any time of day it carries
     * does not break equality with the calendars built by day().
     */
    private Calendar date() {
        Calendar c = new GregorianCalendar();
        c.setTime(picker.getDate());
        return day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Opens the calendar popup with the arrow button, as a click does, and gives its shell. */
    private Shell popup() {
        // The first button inside the picker is the arrow that opens the popup. notifyListeners
        // runs its MouseDown handlers directly, without a real click.
        Button show = WidgetTrees.find(picker, Button.class).get(0);
        show.notifyListeners(SWT.MouseDown, new Event());
        return Arrays.stream(Display.getCurrent().getShells()).filter(s -> (s.getStyle() & SWT.TOOL) != 0 && s.isVisible())
                .findFirst().get();
    }

    private static void press(Shell popup, int arrowStyle) {
        WidgetTrees.find(popup, Button.class).stream().filter(b -> (b.getStyle() & arrowStyle) != 0).findFirst().get()
                .notifyListeners(SWT.MouseDown, new Event());
    }

    /** The day cells, black for the month shown and grey for its neighbours. */
    private static List<Label> cells(Shell popup, boolean grey) {
        List<Label> cells = new ArrayList<Label>();
        for (Label l : WidgetTrees.find(popup, Label.class)) {
            // Grey neighbour-month cells have a red component of 127. A label counts as a day cell
            // only when its text is all digits and it carries data.
            if (l.getText().matches("\\d+") && l.getData() != null
                    && (l.getForeground().getRed() == 127) == grey) {
                cells.add(l);
            }
        }
        return cells;
    }

    @Test
    public void calendarPicksADateAndTellsTheListeners() {
        List<Object> told = new ArrayList<Object>();
        picker.setListener(e -> told.add(e.getNewValue()));
        int[] modified = { 0 };
        picker.addModifyListener(e -> modified[0]++);
        picker.setDate(day(2026, 5, 10));
        assertEquals(day(2026, 5, 10), date());
        Shell popup = popup();
        Label fifteenth = cells(popup, false).stream().filter(l -> l.getText().equals("15")).findFirst().get();
        fifteenth.notifyListeners(SWT.MouseDown, new Event());
        assertEquals(day(2026, 5, 15), date());
        assertFalse(told.isEmpty());
        // Together, setDate and the click must raise more than one modify event.
        assertTrue(modified[0] > 1);

        Event enter = new Event();
        enter.keyCode = SWT.CR;
        // Enter on a day cell must close the popup.
        fifteenth.notifyListeners(SWT.KeyUp, enter);
        assertFalse(popup.isVisible());

        // The popup shell goes with the picker.
        picker.dispose();
        assertTrue(popup.isDisposed());
    }

    @Test
    public void monthMenuKeepsTheDayInsideTheChosenMonth() {
        // 31 December has no match in February, so after the month menu picks February the picker
        // is expected to clamp the day to 28, since 2026 is not a leap year.
        picker.setDate(day(2026, 11, 31));
        Shell popup = popup();
        Label month = WidgetTrees.find(popup, Label.class).stream().filter(l -> l.getMenu() != null).findFirst().get();
        month.getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
        assertEquals(day(2026, 1, 28), date());
        assertTrue(month.getText().trim().equals("February"));
        // Counting the visible black cells checks that February shows exactly 28 days.
        assertEquals(28, cells(popup, false).stream().filter(Label::getVisible).count());
        // The day is marked on the grid, not on a hidden row of December.
        Label marked = cells(popup, false).stream().filter(l -> l.getBackground().getBlue() == 213).findFirst().get();
        assertTrue(marked.getVisible() && marked.getText().equals("28"));
    }

    @Test
    public void weeksStartOnTheFirstDayOfTheLocaleAndShowOnlyTheirRows() {
        Locale before = Locale.getDefault();
        try {
            // February 2026 starts on a Sunday and has 28 days.
            Locale.setDefault(Locale.GERMANY);
            // The picker is rebuilt after each locale change, and the week layout is checked on
            // the new one.
            picker = new DatePicker(shell, SWT.BORDER);
            picker.setDate(day(2026, 1, 10));
            Shell popup = popup();
            List<String> texts = WidgetTrees.find(popup, Label.class).stream().map(Label::getText).toList();
            // With Monday first, the Monday header comes before the Sunday one. The first black
            // cell is the 1st, a Sunday, which lands in the last column.
            assertTrue(texts.indexOf("Mo.") < texts.indexOf("So."));
            assertEquals("1", cells(popup, false).get(0).getText());
            Event esc = new Event();
            esc.keyCode = SWT.ESC;
            // Escape closes this popup before the next picker opens its own.
            cells(popup, false).get(0).notifyListeners(SWT.KeyUp, esc);

            // Weeks from Sunday: four rows, and the fifth of January is hidden.
            Locale.setDefault(Locale.US);
            picker = new DatePicker(shell, SWT.BORDER);
            picker.setDate(day(2026, 0, 10));
            popup = popup();
            // Stepping right from January 2026 shows February. With Sunday first it fills exactly
            // four rows, which means 28 visible cells and no grey ones.
            press(popup, SWT.RIGHT);
            List<Label> shown = WidgetTrees.find(popup, Label.class).stream()
                    .filter(l -> l.getData() != null && l.getVisible()).toList();
            assertEquals(28, shown.size());
            assertTrue(shown.stream().noneMatch(l -> l.getForeground().getRed() == 127));
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void monthStepsCrossTheYearEndAndShorterMonths() {
        picker.setDate(day(2026, 11, 31));
        Shell popup = popup();
        // Trace: 31 Dec 2026 goes to 31 Jan 2027, then to 28 Feb 2027 with the day clamped, then
        // to 28 Jan 2027 and 28 Dec 2026. Once clamped, the day stays 28 on the way back.
        press(popup, SWT.RIGHT);
        assertEquals(day(2027, 0, 31), date());
        press(popup, SWT.RIGHT);
        assertEquals(day(2027, 1, 28), date());
        press(popup, SWT.LEFT);
        press(popup, SWT.LEFT);
        assertEquals(day(2026, 11, 28), date());

        // Arrow keys step days and weeks across the month end.
        Event right = new Event();
        right.keyCode = SWT.ARROW_DOWN;
        // The down arrow adds a week: 28 December 2026 plus 7 days is 4 January 2027.
        cells(popup, false).get(0).notifyListeners(SWT.KeyDown, right);
        assertEquals(day(2027, 0, 4), date());
    }

    @Test
    public void greyCellPicksTheDayOfTheNextMonth() {
        picker.setDate(day(2026, 11, 15));
        Shell popup = popup();
        // December 2026 ends on a Thursday, so the grey trailing cells begin with 1 and 2 January
        // 2027. No grey November cell reads 2.
        Label next = cells(popup, true).stream().filter(l -> l.getText().equals("2")).findFirst().get();
        next.notifyListeners(SWT.MouseDown, new Event());
        // The calendar now shows January; Enter takes the picked day.
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        // Any black cell serves as the key target. The assertion expects the clicked day, 2
        // January, not the day of the cell that receives Enter.
        cells(popup, false).get(0).notifyListeners(SWT.KeyUp, enter);
        assertEquals(day(2027, 0, 2), date());
    }

    @Test
    public void escapeRestoresTheDateOfWhenThePopupOpened() {
        picker.setDate(day(2026, 2, 5));
        Shell popup = popup();
        // Stepping right moves 5 March 2026 to 5 April 2026 at once, and Escape must undo that
        // step.
        press(popup, SWT.RIGHT);
        assertEquals(day(2026, 3, 5), date());
        Event esc = new Event();
        esc.keyCode = SWT.ESC;
        cells(popup, false).get(0).notifyListeners(SWT.KeyUp, esc);
        assertEquals(day(2026, 2, 5), date());
        assertFalse(popup.isVisible());
    }

    @Test
    public void emptyFieldHasNoDate() {
        // After setEmptyDate, getDate returns null. Disabling the picker must also disable its
        // text field.
        picker.setEmptyDate();
        assertNull(picker.getDate());
        picker.setEnabled(false);
        assertFalse(WidgetTrees.find(picker, org.eclipse.swt.widgets.Text.class).get(0).isEnabled());
    }
}
