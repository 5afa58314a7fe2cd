/*
 * Provides an SWT date field: a read-only text box showing a date in the default locale's medium
 * pattern, and an arrow button that opens an application-modal, trimless popup shell holding a
 * month calendar. The popup has a header (month arrows, a month label with a month menu, and a
 * year label that turns into a spinner when clicked) and a 7 by 8 grid of labels, with weekday
 * names in row 0, week numbers in column 0 and day numbers elsewhere. Navigation edits the one
 * shared calendar field, then updateDates refills the grid, and autoChangeSelection or
 * setSelection highlights a day, writes its number back into the calendar and notifies the single
 * PropertyChangeListener. setStringIntoText copies the calendar into the text field, and opening
 * the popup parses that text back, so the text carries the date between openings. The text field
 * and button must exist before the popup is built, which the constructor's call order ensures.
 */
package com.ez.common.ui.guielements;

import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.swt.DpiScaler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class DatePicker extends Composite {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$
  /**
   * Pattern of the default locale's medium date format; dateToString and both parsing methods use
   * it, so text written by the picker can be parsed back by it.
   */
  private String DATE_FORMAT = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(
      DateFormat.MEDIUM, Locale.getDefault())).toPattern();
  private String DATE_FORMAT_LOCALIZED = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(
      DateFormat.MEDIUM, Locale.getDefault())).toLocalizedPattern();
  /**
   * compositeParent is the constructor's parent; it is laid out again after a double-click closes
   * the popup.
   */
  private Composite compositeCalendar, compositeHeader, compositeBody, compositeYear, compositeParent;
  private Shell shellComposite; // body to choose date on the calendar
  /**
   * Holds either the year Label or the year Spinner; createExchangeYearWidgets disposes one and
   * creates the other, so code must check the type before casting.
   */
  private Widget widgetYear;
  private GridLayout layoutYearComposite;
  private GridData gridYearComposite;
  /**
   * The date the popup shows and edits. All navigation methods change this one object, and
   * getCalendar hands out this same instance.
   */
  private Calendar calendar = new GregorianCalendar();
  private PropertyChangeListener listener;
  /**
   * Static colors are created once, with no device argument, and are shared by every picker
   * instance. Cells are told apart by color: a black foreground marks days of the displayed month,
   * gray marks the neighbouring months' days and the hidden rows.
   */
  private static Color black = new Color(null, 0, 0, 0);
  private static Color gray = new Color(null, 127, 127, 127);
  private static Color blue = new Color(null, 0, 106, 213);
  private static Color white = new Color(null, 255, 255, 255);
  private static Color todayColor = new Color(null, 157, 156, 151);
  private static Color compositeBackgroundColor = new Color(null, 255, 255, 255);
  private static Color compositeHeaderColor = new Color(null, 170, 170, 170);
  private static Color compositeBodyColor = new Color(null, 255, 255, 255);
  private static Color selectionBackground = new Color(null, 255, 255, 255);
  private static Color weekNrBackgroundColor = new Color(null, 214, 214, 214);
  private static Color gray230 = new Color(null, 230, 230, 230);
  /**
   * Colors given back to the previously selected label the next time setSelection moves the
   * highlight; currentForeground is recorded from each newly selected label, while
   * currentBackground is set only by selectDisabledDates.
   */
  private Color currentForeground, currentBackground;
  private DateFormatSymbols dfs;
  /**
   * One menu item per entry of DateFormatSymbols.getMonths(); entries whose name is empty stay
   * null, so the array may be longer than the menu.
   */
  private MenuItem item[];
  private Menu menuMonth;
  private Button buttonShow, buttonBack, buttonNext;
  private Text textField;
  /**
   * labels is 7 rows by 8 columns: row 0 holds weekday names, column 0 holds week numbers, and the
   * other cells hold day numbers. selection is the day label currently highlighted.
   */
  private Label labelMonth, selection, labels[][];
  /**
   * Padding placed after the year and before the month name in the header labels.
   */
  private String years[], stringAddYear = "    ", stringAddMonth = "    "; //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Date restored when Escape is pressed; setShown sets it each time the popup opens.
   */
  private Calendar oldValue;
  private int index;
  private boolean showCalendar = false; // calendar composite visible or not
  /**
   * Clicking a header or grid element gives it focus, so keyListener, which is registered on those
   * widgets, receives the arrow keys that follow. A Spinner is a Composite in SWT, so it takes the
   * first branch.
   */
  private MouseListener mouseListenerFocus = new MouseAdapter() {
    public void mouseDown(MouseEvent e) {
      if (e.getSource() instanceof Composite) {
        ((Composite) e.getSource()).setFocus();
        ((Composite) e.getSource()).forceFocus();
      }
      if (e.getSource() instanceof Label) {
        ((Label) e.getSource()).setFocus();
        ((Label) e.getSource()).forceFocus();
      }
      if (e.getSource() instanceof Button) {
        ((Button) e.getSource()).setFocus();
        ((Button) e.getSource()).forceFocus();
      }
    }
  };
  /**
   * Arrow keys move the date by one day or one week; goDay handles month and year rollover.
   */
  private KeyListener keyListener = new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      switch (e.keyCode) {
        case SWT.ARROW_LEFT:
          goDay(-1);
          break;
        case SWT.ARROW_RIGHT:
          goDay(+1);
          break;
        case SWT.ARROW_DOWN:
          goDay(+7);
          break;
        case SWT.ARROW_UP:
          goDay(-7);
          break;
        default:
          break;
      }
      // Runs for every key press, including keys not handled above, so the text field mirrors
      // calendar after any key.
      setStringIntoText();
    }

    public void keyReleased(KeyEvent e) {
      if (e.keyCode == SWT.ESC) {
        if (oldValue != null) {
          // calendar now refers to the oldValue object itself, so later edits change both.
          DatePicker.this.calendar = oldValue;
          setStringIntoText();
        }
        popup(false);
      }
      // Enter accepts the date shown and closes the popup.
      if (e.keyCode == SWT.CR) {
        setStringIntoText();
        popup(false);
      }
    }
  };

  /**
   * Only the text field receives the caller's style; the composite itself is created with
   * SWT.NONE. createControl must run first because createShellBody uses textField.
   */
  public DatePicker(Composite parent, int style) {
    super(parent, SWT.NONE);
    compositeParent = parent;
    createControl(style);
    createShellBody(parent);
  }

  private void createWindow(Composite parent) {
    // The popup is a separate top-level shell on the display, so it can extend beyond the picker's
    // bounds; APPLICATION_MODAL blocks input to the application's other shells while it shows.
    shellComposite = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.TOOL | SWT.NO_TRIM);
    shellComposite.setSize(230, 190);
    shellComposite.setLayout(new GridLayout());

    // The GridLayout set just above is replaced at once; the FormLayout is the one in effect.
    FormLayout formLayout = new FormLayout();
    shellComposite.setLayout(formLayout);

    shellComposite.setVisible(false);

    // hide the dialog if it is not active
    shellComposite.addShellListener(new ShellAdapter() {
      // The text field is written before the shell hides, so leaving the popup keeps the date
      // chosen so far.
      public void shellDeactivated(ShellEvent e) {
        setStringIntoText();
        DatePicker.this.popup(false);
      }
    });

    shellComposite.addKeyListener(keyListener);

    // The popup is a top-level shell, not a child of the picker, so it goes when the picker goes.
    parent.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        shellComposite.dispose();
      }
    });
  }

  private void createControl(int style) {

    setBackground(getBackground());
    FormLayout fl = new FormLayout();
    this.setLayout(fl);
    // READ_ONLY is added to whatever style the caller passed, so the date changes only through the
    // popup or through programmatic calls.
    textField = new Text(this, (style | SWT.READ_ONLY));

    FormData fd = new FormData();
    textField.setLayoutData(fd);

    // Month and weekday names come from these symbols of the default locale.
    dfs = new DateFormatSymbols();

    buttonShow = new Button(this, SWT.ARROW);
    buttonShow.setLayoutData(fd);

    buttonShow.setToolTipText(Messages.getString(DatePicker.class, "openCalendar.button.tooltip")); //$NON-NLS-1$

    buttonShow.setBackground(getBackground());
    buttonShow.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        showButtonAction(e);
      }
    });

    // Space on the focused button or text field opens the popup like a click; showButtonAction
    // positions it differently for key events.
    buttonShow.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (e.character == ' ')
          showButtonAction(e);
      }
    });

    textField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (e.character == ' ')
          showButtonAction(e);
      }
    });

    // The button gets its own FormData whose left edge attaches to the text field's right edge,
    // placing it just after the text; the text field keeps the empty FormData assigned above.
    fd = new FormData();
    fd.left = new FormAttachment(textField, 0);
    buttonShow.setLayoutData(fd);

    // Tab and Shift+Tab are allowed to move focus out of the arrow button.
    this.buttonShow.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        switch (e.detail) {
          case SWT.TRAVERSE_TAB_PREVIOUS:
          case SWT.TRAVERSE_TAB_NEXT:
            e.doit = true;
            break;
          default:
            break;
        }
      }
    });

    // Any traversal key in the text field sends focus to the arrow button instead.
    this.textField.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        buttonShow.forceFocus();
      }
    });

  }

  /**
   * Chooses where the popup's top-left corner goes, then opens it. A key event places it at the
   * centre of the enclosing shell: for a shell at (100, 50) of size 600 by 400, the corner goes to
   * (400, 250). A mouse event places it at the cursor.
   */
  private void showButtonAction(TypedEvent e) {
    Point location;
    if (e instanceof KeyEvent) {
      Point relativeLocationInWizard = this.getShell().getSize();
      Point wizardLocationOnScreens = this.getShell().getLocation();
      wizardLocationOnScreens.x += relativeLocationInWizard.x / 2;
      wizardLocationOnScreens.y += relativeLocationInWizard.y / 2;

      location = wizardLocationOnScreens;

    } else {
      location = e.display.getCursorLocation();
    }

    this.shellComposite.setLocation(location);
    // showCalendar is not assigned anywhere in this class, so this passes true, and setShown reads
    // the text field and selects that date.
    setShown(!showCalendar);
  }

  /**
   * Opening goes through setShown, which also loads the date from the text; closing only hides the
   * shell and lays out the picker again.
   */
  private void popup(boolean visible) {
    if (visible)
      setShown(true);
    else {
      shellComposite.setVisible(visible);
      layout();
    }
  }

  /**
   * Builds the popup's widget tree in dependency order: the header creates labelMonth before
   * createMenu attaches a menu to it, createBodyElements fills labels before createWeekDayLabel
   * and updateDates write into it, and updateDates sets selection before any selection logic can
   * run.
   */
  private void createShellBody(Composite parent) {
    labels = new Label[7][8];
    createWindow(this);
    createCompositeCalendar();
    createHeaderComposite();
    createBodyComposite();
    createBodyElements();
    createWeekDayLabel();
    createMenu();
    updateDates();
    setNewLook();

    labelMonth.setFocus();
    labelMonth.forceFocus();
    compositeCalendar.setEnabled(true);
    textFieldAction();

    // Pack the body
    // get the appropriate Size for all layouts
    compositeCalendar.pack();
    shellComposite.pack(true);
    // A new picker shows blank text. On the first opening getDateCalendar cannot parse it and
    // falls back to today.
    setEmptyDate();
  }

  private void createWeekDayLabel() {
    // Column 1 shows the first day of the week of the default locale, as the grid in updateDates.
    int firstDayOfWeek = calendar.getFirstDayOfWeek() - 1;
    // Column 0 of row 0, above the week numbers, is left blank. With Monday first (firstDayOfWeek
    // 1), column 7 gives 1 + (7 % 7) = 1, Sunday.
    for (int i = 1; i < 8; i++) {
      // getShortWeekdays() is indexed by Calendar day constants 1..7. With firstDayOfWeek 0,
      // column i shows weekday i, so column 1 shows Sunday; with 1, column 1 shows Monday.
      String s = dfs.getShortWeekdays()[1 + ((firstDayOfWeek + i - 1) % 7)];
      labels[0][i].setText(s);
    }
  }

  private void createCompositeCalendar() {

    // The border of this composite is the only frame drawn around the calendar, because the shell
    // is created with NO_TRIM.
    compositeCalendar = new Composite(shellComposite, SWT.BORDER);

    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    // Eight equal columns: the header and body composites each span all eight, and the body's own
    // grid puts the week number in the first column and the seven days in the others.
    gridLayout.numColumns = 8;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.makeColumnsEqualWidth = true;
    gridLayout.marginTop = 2;
    gridLayout.marginLeft = 2;
    gridLayout.marginBottom = 2;
    gridLayout.marginRight = 2;
    compositeCalendar.setLayout(gridLayout);
    // Stays hidden until setShown makes it visible.
    compositeCalendar.setVisible(false);
    compositeCalendar.addKeyListener(keyListener);
    // Deactivation closes the popup just as the shell's deactivation does, keeping the date chosen
    // so far.
    compositeCalendar.addListener(SWT.Deactivate, new Listener() {
      public void handleEvent(Event event) {
        setStringIntoText();
        popup(false);
      }
    });
  }

  private void setHeaderComponents() {
    int year;
    // years holds 25 consecutive year strings, starting at the calendar's year when the header is
    // built.
    years = new String[25];
    year = calendar.get(Calendar.YEAR);
    for (int i = 0; i < years.length; i++) {
      years[i] = String.valueOf(year + i);
    }

    // button to set the month back of the selected month
    buttonBack = new Button(compositeHeader, SWT.ARROW | SWT.LEFT);
    buttonBack.setBackground(compositeHeaderColor);

    GridData gridData = new GridData();
    gridData.horizontalSpan = 1;
    gridData.verticalAlignment = GridData.CENTER;
    buttonBack.setLayoutData(gridData);
    buttonBack.addMouseListener(mouseListenerFocus);
    buttonBack.addKeyListener(keyListener);
    // The focus listener added above runs first, then this one moves back a month and rewrites the
    // text field.
    buttonBack.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        goMonth(-1);
        setStringIntoText();
      }
    });

    // The label, which shows the display month
    labelMonth = new Label(compositeHeader, SWT.NONE);
    labelMonth.setBackground(compositeHeaderColor);
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.widthHint = DpiScaler.getScaledSize(90);
    gridData.heightHint = DpiScaler.getScaledSize(20);
    gridData.horizontalSpan = 3;
    gridData.verticalAlignment = SWT.CENTER;
    gridData.horizontalAlignment = GridData.BEGINNING;
    gridData.grabExcessHorizontalSpace = true;
    // This second horizontalAlignment replaces BEGINNING, so the label fills its three header
    // columns.
    gridData.horizontalAlignment = GridData.FILL;
    labelMonth.setLayoutData(gridData);
    labelMonth.addMouseListener(mouseListenerFocus);

    // Shows the name of the calendar's month. selectMonth lays out compositeYear and
    // compositeHeader only when they exist, which matters here because compositeYear is not
    // created yet.
    selectMonth(calendar.get(GregorianCalendar.MONTH));

    // The year of the display month can be changeable
    createYearComposite();

    // button to advance the selected month
    buttonNext = new Button(compositeHeader, SWT.ARROW | SWT.RIGHT);
    buttonNext.setBackground(compositeHeaderColor);

    gridData = new GridData();
    gridData.horizontalSpan = 1;
    gridData.verticalAlignment = GridData.CENTER;
    buttonNext.setLayoutData(gridData);
    buttonNext.addMouseListener(mouseListenerFocus);
    buttonNext.addKeyListener(keyListener);
    buttonNext.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        goMonth(1);
        setStringIntoText();
      }
    });
  }

  /**
   * Moves the date by delta days. Calendar.add carries into the month and year, for example
   * January 31 plus 1 is February 1, so the header and grid are refreshed for the new month before
   * the matching day is highlighted.
   */
  private void goDay(int delta) {
    calendar.add(GregorianCalendar.DATE, delta);
    selectMonth(calendar.get(GregorianCalendar.MONTH));
    selectYear(calendar.get(GregorianCalendar.YEAR));
    updateDates();
    autoChangeSelection();
  }

  // Switch the year widget in compositeYear between a Label and a Spinner
  private void createExchangeYearWidgets(boolean showLabel) {
    GridData gridData;
    // With showLabel true the year appears as a Label, and a mouse down on it calls this method
    // with false. With false the Label is replaced by a Spinner, and committing the spinner
    // (deactivation, double-click or Enter) calls spinnerDeactivated, which swaps back to a Label.
    if (showLabel) {
      // The old widget is disposed first, so compositeYear holds one year widget at a time.
      if (widgetYear != null)
        widgetYear.dispose();
      widgetYear = null;
      compositeYear.setLayout(null);
      compositeYear.setLayout(layoutYearComposite);
      compositeYear.setLayoutData(gridYearComposite);

      widgetYear = new Label(compositeYear, SWT.NONE);

      gridData = new GridData(GridData.FILL_BOTH);
      gridData.heightHint = DpiScaler.getScaledSize(40);
      gridData.horizontalSpan = 1;
      gridData.verticalAlignment = GridData.CENTER;
      gridData.horizontalAlignment = GridData.CENTER;
      ((Label) widgetYear).setLayoutData(gridData);

      ((Label) widgetYear).setBackground(compositeHeaderColor);

      // The new label's text is set through selectYear, which casts according to widgetYear's
      // current type.
      selectYear(calendar.get((GregorianCalendar.YEAR)));

      ((Label) widgetYear).pack(true);
      compositeYear.layout(true);

      ((Label) widgetYear).addMouseListener(mouseListenerFocus);

      ((Label) widgetYear).addMouseListener(new MouseListener() {
        public void mouseDoubleClick(MouseEvent e) {}

        public void mouseDown(MouseEvent e) {
          createExchangeYearWidgets(false);
        }

        public void mouseUp(MouseEvent e) {}
      });

    } else {
      if (widgetYear != null)
        widgetYear.dispose();
      widgetYear = null;
      GridLayout gridLayout = new GridLayout();
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.numColumns = 1;
      gridLayout.horizontalSpacing = 0;
      gridLayout.verticalSpacing = 0;

      gridLayout.marginTop = 0;
      gridLayout.marginLeft = 0;
      gridLayout.marginBottom = 0;
      gridLayout.marginRight = 0;

      // Years range from 0 to 3000; arrow steps change the value by 1 and page steps by 100. The
      // spinner starts at the calendar's year.
      widgetYear = new Spinner(compositeYear, SWT.FLAT | SWT.BORDER);

      FontRegistry fontRegistry = new FontRegistry(compositeHeader.getDisplay());
      fontRegistry.put("button-text", new FontData[] {new FontData("Arial", 8, SWT.BOLD)}); //$NON-NLS-1$ //$NON-NLS-2$

      ((Spinner) widgetYear).setMinimum(0);
      ((Spinner) widgetYear).setMaximum(3000);
      ((Spinner) widgetYear).setSelection(calendar.get(GregorianCalendar.YEAR));
      ((Spinner) widgetYear).setIncrement(1);
      ((Spinner) widgetYear).setPageIncrement(100);
      gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
      gridData.horizontalSpan = 1;
      ((Spinner) widgetYear).setLayoutData(gridData);
      ((Spinner) widgetYear).setBounds(0, -1, 49, 19);

      ((Spinner) widgetYear).addMouseListener(mouseListenerFocus);
      ((Spinner) widgetYear).setFocus();
      ((Spinner) widgetYear).addListener(SWT.Deactivate, new Listener() {
        public void handleEvent(Event event) {
          spinnerDeactivated(event);
        }
      });

      ((Spinner) widgetYear).addMouseListener(new MouseAdapter() {
        public void mouseDoubleClick(MouseEvent e) {
          spinnerDeactivated(null);
        }
      });

      ((Spinner) widgetYear).addKeyListener(new KeyAdapter() {
        // Enter commits the year and turns the spinner back into a label; every key release also
        // rewrites the text field from calendar.
        public void keyReleased(KeyEvent e) {
          if (e.keyCode == SWT.CR) {
            spinnerDeactivated(null);
            setStringIntoText();
          } else {
            setStringIntoText();
          }
        }
      });

      ((Spinner) widgetYear).addModifyListener(new ModifyListener() {
        // Each change of the spinner value is applied at once, so the grid follows the year while
        // the spinner is still shown; calendarChange clamps the day, so February 29 moved to a
        // non-leap year becomes February 28.
        public void modifyText(ModifyEvent e) {
          int year = ((Spinner) widgetYear).getSelection();
          int month = calendar.get(GregorianCalendar.MONTH);
          calendarChange(year, month); // to update underlying dates
        }
      });
    }

    // Both composites are laid out again because the year widget changed size and type.
    compositeYear.layout(true);
    compositeHeader.layout(true);
  }

  /**
   * Commits the spinner's year. The instanceof check makes calls do nothing while the year is
   * shown as a Label. The event argument is not read.
   */
  private void spinnerDeactivated(Event e) {
    if (widgetYear instanceof Spinner) {
      int intYear = ((Spinner) widgetYear).getSelection();
      int month = calendar.get(GregorianCalendar.MONTH);

      // The calendar is changed before the swap, so the new label, which reads calendar's year,
      // shows the committed value.
      calendarChange(intYear, month); // to update underlying dates
      createExchangeYearWidgets(true);
      selectYear(intYear); // to update visible date
    }
  }

  private void createYearComposite() {

    compositeYear = new Composite(compositeHeader, SWT.NONE);

    GridLayout layoutYearComposite = new GridLayout();
    layoutYearComposite.numColumns = 0;
    layoutYearComposite.marginTop = 0;
    layoutYearComposite.marginLeft = 0;
    layoutYearComposite.marginBottom = 0;
    layoutYearComposite.marginRight = 0;
    layoutYearComposite.horizontalSpacing = 0;
    layoutYearComposite.verticalSpacing = 0;
    compositeYear.setLayout(layoutYearComposite);

    GridData gridYearComposite = new GridData();
    gridYearComposite.verticalAlignment = GridData.CENTER;
    compositeYear.setLayoutData(gridYearComposite);

    compositeYear.setBackground(compositeHeaderColor);
    // The second setBackground takes effect, so the composite's own background is blue.
    compositeYear.setBackground(blue);

    compositeYear.addMouseListener(mouseListenerFocus);
    compositeYear.addKeyListener(keyListener);

    // Starts with the year shown as a Label.
    createExchangeYearWidgets(true);

  }

  /**
   * The header spans all eight columns of compositeCalendar. setHeaderComponents adds the back
   * button, month label, year composite and next button in that order, which is their
   * left-to-right order in the header's own grid.
   */
  private void createHeaderComposite() {
    compositeHeader = new Composite(compositeCalendar, SWT.NONE);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 8;
    gridLayout.marginTop = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginRight = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    compositeHeader.setLayout(gridLayout);

    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 8;
    gridData.verticalAlignment = GridData.CENTER;
    compositeHeader.setLayoutData(gridData);

    compositeHeader.setBackground(compositeHeaderColor);

    compositeHeader.addMouseListener(mouseListenerFocus);
    compositeHeader.addKeyListener(keyListener);
    setHeaderComponents();
  }

  /**
   * Creates all 56 labels in row-major order, which is the order GridLayout places them in the
   * eight-column body. Only day cells, with row and column above 0, get listeners; weekday and
   * week-number cells stay passive.
   */
  private void createBodyElements() {
    for (int week = 0; week < 7; week++) {
      for (int i = 0; i < 8; i++) {
        final Label fLabel = new Label(compositeBody, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = DpiScaler.getScaledSize(30);
        gridData.heightHint = DpiScaler.getScaledSize(19);

        gridData.verticalAlignment = SWT.CENTER;
        gridData.horizontalAlignment = SWT.CENTER;
        fLabel.setLayoutData(gridData);
        if (week == 1)
          gridData.verticalSpan = 1;
        labels[week][i] = fLabel;

        if (week > 0 && i > 0) {
          labels[week][i].addKeyListener(keyListener);

          labels[week][i].addMouseListener(mouseListenerFocus);

          labels[week][i].addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
              // A gray cell belongs to a neighbouring month: selectDisabledDates switches to that
              // month, selects the day there and returns true. Otherwise the clicked label is
              // selected in place. A double-click also closes the popup.
              if (!selectDisabledDates(fLabel)) {
                setSelection(fLabel);
                setStringIntoText();
              }

              DatePicker.this.popup(false);
              DatePicker.this.compositeParent.layout();
            }

            // A single click only selects; the popup stays open.
            public void mouseDown(MouseEvent e) {
              if (!selectDisabledDates(fLabel)) {
                setSelection(fLabel);
                setStringIntoText();
              }
            }
          });
        }
      }
    }
  }

  private void createBodyComposite() {
    compositeBody = new Composite(compositeCalendar, SWT.NONE);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 8;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    compositeBody.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 8;
    compositeBody.setLayoutData(gridData);
    compositeBody.setBackground(compositeBodyColor);

    compositeBody.addKeyListener(keyListener);
    compositeBody.addMouseListener(mouseListenerFocus);
  }

  private void setNewLook() {
    compositeCalendar.setBackground(compositeBackgroundColor);
    compositeBody.setBackground(compositeBodyColor);
  }

  /**
   * Writes calendar into the text field. The disposal check makes calls after the text field is
   * gone, such as from popup listeners, do nothing.
   */
  public void setStringIntoText() {
    if (textField != null && !textField.isDisposed()) {
      textField.setText(dateToString(calendar));
    }
  }

  // formats the given calendar with DATE_FORMAT
  private String dateToString(Calendar calendar){
    // A new formatter is built on each call, using the default locale at that moment.
    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    return formatter.format(calendar.getTime());
  }

  /**
   * Opens the popup. With shown true it loads the date from the text field: getDateCalendar parses
   * it (or gives today), its year, month and day overwrite calendar, the grid is refilled, and a
   * copy is saved in oldValue for Escape. The loop then highlights the first current-month label
   * with that day number and returns. If none matches, or shown is false, oldValue ends up being
   * calendar itself.
   */
  private void setShown(boolean shown) {
    // set all properties before setting them visible
    compositeParent.layout(true);

    compositeCalendar.setVisible(true);
    shellComposite.setVisible(true);

    compositeCalendar.pack();
    shellComposite.pack(); // get the appropriate Size for all layouts
    getParent().layout();

    shellComposite.forceActive();

    if (shown && !compositeCalendar.isDisposed()) {

      buttonNext.forceFocus();
      // Only year, month and day are copied, so calendar keeps its time of day; each of these
      // three calls parses the text again.
      calendar.set(GregorianCalendar.YEAR, getDateCalendar().get(GregorianCalendar.YEAR));
      calendar.set(GregorianCalendar.MONTH, getDateCalendar().get(GregorianCalendar.MONTH));
      calendar.set(GregorianCalendar.DAY_OF_MONTH, getDateCalendar().get(GregorianCalendar.DAY_OF_MONTH));

      selectDate(calendar);
      updateDates();

      // A separate object, so later navigation leaves this snapshot unchanged.
      oldValue = new GregorianCalendar(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH),
          calendar.get(GregorianCalendar.DAY_OF_MONTH), calendar.get(GregorianCalendar.HOUR_OF_DAY),
          calendar.get(GregorianCalendar.MINUTE), calendar.get(GregorianCalendar.SECOND));

      for (int i = 0; i < labels.length; i++) {
        for (int j = 1; j < labels[0].length; j++) {
          // Gray cells are skipped because the same day number can also appear in a neighbouring
          // month's row. For example, in a grid whose first row starts with the previous month's
          // 30, that gray 30 is passed over for the black 30 further down.
          if (labels[i][j].getText().equals(calendar.get(GregorianCalendar.DAY_OF_MONTH) + "") //$NON-NLS-1$
              && !this.equals(labels[i][j].getForeground(), gray)) {
            this.setSelection(labels[i][j]);
            return;
          }
        }
      }
    }

    oldValue = calendar;
    return;
  }

  /**
   * Fills the text field with spaces to show an empty date.
   */
  public void setEmptyDate(){
    // The blank text does not match the date pattern, so getDate returns null for it.
    final String fakeDateAsSpaces = "                     ";
    textField.setText(fakeDateAsSpaces);
  }

  /**
   * Disabling reaches the text field and arrow button, so the popup cannot be opened from them
   * while the picker is disabled.
   */
  public void setEnabled(boolean enabled) {

    super.setEnabled(enabled);

    textField.setEnabled(enabled);
    buttonShow.setEnabled(enabled);
  }

  /**
   * month is 0-based and indexes DateFormatSymbols.getMonths() directly, so 0 gives the locale's
   * name for January.
   */
  private void selectMonth(int month) {
    labelMonth.setText(stringAddMonth + dfs.getMonths()[month]);

    if (compositeYear != null && !compositeYear.isDisposed())
      compositeYear.layout(true);

    if (compositeHeader != null && !compositeHeader.isDisposed())
      compositeHeader.layout(true);
  }

  /**
   * A null widgetYear fails the instanceof test and is caught by the null check in the second
   * branch, so calls made before the year widget exists do nothing.
   */
  private void selectYear(int year) {
    if (widgetYear instanceof Label) {
      if (widgetYear != null && !((Label) widgetYear).isDisposed())
        ((Label) widgetYear).setText(year + stringAddYear);
    } else {
      if (widgetYear != null && !((Spinner) widgetYear).isDisposed())
        ((Spinner) widgetYear).setSelection(year);
    }
  }

  /**
   * Builds a pop-up menu of month names on the month label; a mouse down on the label opens it.
   */
  private void createMenu() {
    menuMonth = new Menu(labelMonth.getParent());
    item = new MenuItem[dfs.getMonths().length];

    for (int i = 0; i < dfs.getMonths().length; i++) {
      // getMonths() can hold an empty 13th name, which gets no item.
      if (dfs.getMonths()[i] != null && dfs.getMonths()[i].length() > 0) {
        item[i] = new MenuItem(menuMonth, SWT.PUSH);
        item[i].setText(dfs.getMonths()[i]);
      }
    }

    labelMonth.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent evt) {
        menuMonth.setVisible(true);
      }
    });

    for (index = 0; index < item.length; index++) {
      if (item[index] != null) {
        // The handler finds the month by matching the chosen item's text against the menu items in
        // order; the index of the match is the month, so the third item gives 2, March.
        // calendarChange keeps the year and clamps the day.
        item[index].addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            MenuItem selItem = ((MenuItem) e.widget);
            String s = selItem.getText();
            for (int j = 0; j < item.length; j++) {
              if (menuMonth.getItem(j) != null && menuMonth.getItem(j).getText().equals(s)) {
                selectMonth(j);
                calendarChange(calendar.get(GregorianCalendar.YEAR), j);
                setStringIntoText();
                return;
              }
            }
          }
        });
      }
    }
    labelMonth.setMenu(menuMonth);
  }

  /**
   * Fills the day labels for the displayed month. Days of the previous and the following month are shown in gray.
   */
  private void updateDates() {

    // firstDay is a clone, so the time of day and first-day-of-week setting of calendar are kept;
    // this lets calendarDay.equals(calendar) below match the selected day.
    GregorianCalendar firstDay = (GregorianCalendar) calendar.clone();
    firstDay.set(GregorianCalendar.DAY_OF_MONTH, 1);
    int month = calendar.get(GregorianCalendar.MONTH);
    int year = calendar.get(GregorianCalendar.YEAR);
    GregorianCalendar today = new GregorianCalendar();
    int todayD = today.get(GregorianCalendar.DAY_OF_MONTH);
    int todayM = today.get(GregorianCalendar.MONTH) + 1;
    int todayY = today.get(GregorianCalendar.YEAR);
    // start at the first day of the week that contains the first day of the month
    GregorianCalendar calendarDay = (GregorianCalendar) firstDay.clone();
    int day;
    int iterateDay;
    // This moves back from the 1st of the month to the start of its week, 0 to 6 days. For
    // example, if the 1st is a Wednesday (4) and weeks start on Sunday (1), the view starts 3 days
    // earlier; if the 1st is a Sunday and weeks start on Monday (2), 6 days earlier.
    calendarDay.add(GregorianCalendar.DATE,
        -((firstDay.get(GregorianCalendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7));
    // the first week
    day = 1;

    // The month after the displayed one, with December (11) wrapping to January (0); the loop
    // stops once a row has ended in it.
    int endMonth = (month + 1) % 12;
    // Fills one grid row per pass and advances calendarDay one day per column. After each row it
    // stops if the next row would start in endMonth, so day ends as the index of the last filled
    // row. For February 2015, whose 1st is a Sunday, with Sunday-first weeks, rows 1 to 4 cover
    // February 1 to 28 and the loop stops with day 4.
    while (true) {
      for (int i = 1; i < 8; i++) {
        iterateDay = calendarDay.get(GregorianCalendar.DAY_OF_MONTH);
        int iterateMonth = calendarDay.get(GregorianCalendar.MONTH);
        // Row 0 styling is applied again on every pass, with the same values each time.
        labels[0][i].setBackground(gray230);
        labels[0][0].setBackground(gray230);
        labels[0][i].setForeground(blue);
        labels[0][i].setAlignment(SWT.CENTER);
        labels[day][i].setAlignment(SWT.CENTER);

        // color for numbers of week
        labels[day][0].setBackground(weekNrBackgroundColor);
        labels[day][0].setForeground(black);
        labels[day][0].setAlignment(SWT.CENTER);
        // The foreground marks membership: black for the displayed month, gray for its neighbours.
        // The selection and search code relies on this.
        labels[day][i].setForeground((month == iterateMonth ? black : gray));
        // The next line sets the background again, so every day cell starts with
        // compositeBackgroundColor and the highlight comes from setSelection.
        labels[day][i].setBackground((calendarDay.equals(calendar) ? selectionBackground : getBackground()));
        labels[day][i].setBackground(compositeBackgroundColor);

        // equals compares the full time, which matches because calendarDay was cloned from
        // calendar and moved only by whole days.
        if (calendarDay.equals(calendar))
          selection = labels[day][i];

        labels[day][i].setText(String.valueOf(iterateDay));
        // The cell's Date is kept on the label; selectDisabledDates copies it onto selection.
        labels[day][i].setData(calendarDay.getTime());
        // show number of week
        String stringNrOfWeek = calendarDay.get(GregorianCalendar.WEEK_OF_YEAR) + "";//$NON-NLS-1$

        labels[day][0].setText(stringNrOfWeek);
        // todayM is 1-based while month is 0-based, hence the -1. parseInt requires the label text
        // to be the bare day number. Gray cells of the neighbouring months are never today.
        if (year == todayY && month == todayM - 1 && month == iterateMonth && i > 0
            && Integer.parseInt(this.labels[day][i].getText()) == todayD) {

          labels[day][i].setBackground(todayColor);
        }
        calendarDay.add(GregorianCalendar.DATE, 1);
      }

      if (endMonth == calendarDay.get(GregorianCalendar.MONTH))
        break;
      day++;
    }

    for (int week = 5; week < 7; week++) {
      for (int i = 0; i < 8; i++) {
        // Rows 5 and 6 stay visible only when they were filled (day reached them). A four-week
        // February hides both, five-week months hide row 6. A hidden row keeps its old numbers, so
        // it is marked gray: no day of the displayed month, for the searches by day number.
        labels[week][i].setVisible(week <= day);
        if (week > day)
          labels[week][i].setForeground(gray);
      }
    }

  }

  /**
   * Moves the grid to the given date's month and year, then highlights the current-month label
   * showing its day number and updates the header.
   */
  private void selectDate(Calendar calendar) {
    calendarChange(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH));
    selection.setText(calendar.get(GregorianCalendar.DAY_OF_MONTH) + ""); //$NON-NLS-1$
    autoChangeSelection();
    selectMonth(calendar.get(GregorianCalendar.MONTH));
    selectYear(calendar.get(GregorianCalendar.YEAR));

  }

  /**
   * Compares colors by their RGB components rather than by identity, so two Color objects with
   * equal values count as equal.
   */
  private boolean equals(Color a, Color b) {
    if (a.getBlue() != b.getBlue())
      return false;
    if (a.getRed() != b.getRed())
      return false;
    if (a.getGreen() != b.getGreen())
      return false;
    return true;
  }

  /*
   * change the date of the calendar for month and year
   */
  private void calendarChange(int year, int month) {
    // For example, January 31, 2021 moved to February gives February 31, which normalizes to March
    // 3; three steps back reach February 28.
    calendar.set(GregorianCalendar.MONTH, month);
    calendar.set(GregorianCalendar.YEAR, year);
    // As in goMonth, a day the month lacks (Feb 31, or Feb 29 in another year) overflows into the
    // next month, so the day steps back to the last day of the chosen month.
    while (calendar.get(GregorianCalendar.MONTH) != month)
      calendar.add(GregorianCalendar.DATE, -1);
    updateDates();
    autoChangeSelection();
  }

  /* reselect the label of the current month that shows the selected day number */
  private void autoChangeSelection() {
    // Only black labels qualify, so only days of the displayed month are searched. The break
    // leaves only the inner loop, but each day number is black at most once, so at most one label
    // is selected.
    String stringDay = selection.getText();
    for (int i = 0; i < labels.length; i++) {
      for (int j = 1; j < labels[0].length; j++) {
        if (labels[i][j].getText().equals(stringDay)) {
          if (equals(labels[i][j].getForeground(), black)) {
            setSelection(labels[i][j]);
            break;
          }
        }
      }
    }
  }

  /**
   * Moves delta months; it is called here with -1 and +1. From January with -1, monthDelta is -1,
   * raised to 12, the year drops by 12 / 12 = 1, and 12 is lowered to 11, December. From December
   * with +1, monthDelta 12 adds a year and 12 % 12 gives January.
   */
  private void goMonth(int delta) {

    int year = calendar.get(GregorianCalendar.YEAR);
    int month = calendar.get(GregorianCalendar.MONTH);
    int monthDelta = month + delta;
    int sign = 1;

    if (delta < 0)
      sign = -1;
    if (monthDelta < 0)
      monthDelta = monthDelta + 13;

    year = year + sign * (Math.abs(monthDelta) / 12);

    if (monthDelta >= 12 && sign < 0)
      monthDelta = monthDelta - 1;
    month = monthDelta % 12;

    // Setting the month first and then stepping back clamps a day the month lacks. For example,
    // March 31 moved back one month gives February 31, which normalizes into March and is stepped
    // back to February 28 or 29.
    calendar.set(GregorianCalendar.MONTH, month);

    while (calendar.get(GregorianCalendar.MONTH) != month)
      calendar.add(GregorianCalendar.DATE, -1);

    // The clamp repeats after the year is set, because whether a day fits the month can depend on
    // the year.
    calendar.set(GregorianCalendar.YEAR, year);

    while (calendar.get(GregorianCalendar.MONTH) != month)
      calendar.add(GregorianCalendar.DATE, -1);

    selectMonth(calendar.get(GregorianCalendar.MONTH));
    selectYear(calendar.get(GregorianCalendar.YEAR));
    updateDates();
    autoChangeSelection();
  }

  /**
   * Handles a click on a gray cell. A non-gray label returns false at once, so the caller selects
   * it in place. Otherwise the gray number decides the direction: below 15 it came from the rows
   * after the month, so the next month is shown; 15 or more came from the first row, so the
   * previous month is shown. The same number is then searched among black labels and selected,
   * returning true, or false if none matches.
   */
  private boolean selectDisabledDates(Label toSelect) {

    String stringSelect = toSelect.getText();

    if (!equals(toSelect.getForeground(), gray))
      return false;

    String stringDate = toSelect.getText();
    int intDate = Integer.parseInt(stringDate);
    selection.setText(stringDate);
    selection.setData(toSelect.getData());

    // Colors that setSelection restores on the label losing the highlight.
    currentBackground = this.compositeBackgroundColor;

    currentForeground = black;

    // For example, a gray 2 in the last row moves forward a month, and a gray 29 in the first row
    // moves back one.
    if (intDate < 15)
      goMonth(+1);
    else
      goMonth(-1);

    for (int i = 0; i < labels.length; i++) {
      for (int j = 1; j < labels[0].length; j++) {
        if (labels[i][j].getText().equals(stringSelect)) {
          if (equals(labels[i][j].getForeground(), black)) {
            setSelection(labels[i][j]);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Gray cells return false before any date test, because they belong to a month other than
   * calendar's. The label must show a bare number, or parseInt throws.
   */
  private boolean isToday(Label selection) {
    int year = calendar.get(GregorianCalendar.YEAR);
    int month = calendar.get(GregorianCalendar.MONTH);
    int day = Integer.parseInt(selection.getText());

    if (equals(selection.getForeground(), gray))
      return false;

    GregorianCalendar today = new GregorianCalendar();
    int yearT = today.get(GregorianCalendar.YEAR);
    int monthT = today.get(GregorianCalendar.MONTH);
    int dayT = today.get(GregorianCalendar.DAY_OF_MONTH);
    if (year != yearT)
      return false;
    if (month != monthT)
      return false;
    if (day != dayT)
      return false;
    return true;
  }

  /**
   * Moves the highlight. The old label gets its colors back, with today's color taking precedence
   * where it applies. The new label's foreground is recorded for the next restore, the label is
   * painted blue with white text, and its number becomes calendar's day of month. The listener
   * then receives a "calendar" event with a null old value.
   */
  private void setSelection(Label selection) {
    // restore the colors of the old selection
    if (currentBackground != null) {
      this.selection.setBackground(currentBackground);
    } else if (isToday(this.selection)) {
      this.selection.setBackground(todayColor);
    } else {
      this.selection.setBackground(compositeBackgroundColor);
    }

    if (currentForeground != null)
      this.selection.setForeground(currentForeground);
    else
      this.selection.setForeground(black);

    if (isToday(this.selection)) {
      this.selection.setBackground(todayColor);
    }

    this.selection = selection;
    // Recorded before the recoloring below, so the next call can restore black or gray.
    currentForeground = selection.getForeground();

    selection.setBackground(blue);
    selection.setForeground(white);

    // Only the day of month is set; the label is taken as a day of calendar's current month, so a
    // label reading 12 while March is shown makes calendar March 12.
    calendar.set(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(selection.getText()));

    // Only one listener is held, and the event's new value is the live calendar object.
    if (listener != null) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, "calendar", null, calendar); //$NON-NLS-1$
      listener.propertyChange(event);
    }

  }

  public Point computeSize(int wHint, int hHint, boolean changed) {
    return super.computeSize(wHint, hHint, changed);
  }

  /**
   * Replaces any previous listener; passing null stops notifications.
   */
  public void setListener(PropertyChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Returns the internal calendar itself, so changes made through it alter the picker's state; the
   * text field shows them only after setStringIntoText.
   */
  public Calendar getCalendar() {
    return calendar;
  }

  /**
   * Parses the text field with DATE_FORMAT and returns null when it does not parse, such as the
   * blank text from setEmptyDate. The result is built in a fresh calendar with the hour, minute
   * and second fields cleared.
   */
  public Date getDate() {
    String s = textField.getText();
    if (s == null)
      return null;
    Calendar calendar = new GregorianCalendar();
    Date d = null;

    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    try {
      d = formatter.parse(s);
    } catch (ParseException e) {
      return null;
    }
    calendar.setTime(d);
    calendar.clear(GregorianCalendar.HOUR_OF_DAY);
    calendar.clear(GregorianCalendar.HOUR);
    calendar.clear(GregorianCalendar.MINUTE);
    calendar.clear(GregorianCalendar.SECOND);

    return calendar.getTime();

  }

  /**
   * Like getDate, but when parsing fails it returns a new calendar for the current moment;
   * otherwise it returns one holding only the parsed year, month and day, at midnight.
   */
  private GregorianCalendar getDateCalendar() {

    String s = textField.getText();
    if (s == null)
      return new GregorianCalendar();

    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

    Calendar c = new GregorianCalendar();

    try {
      c.setTime(formatter.parse(s));
    } catch (ParseException e) {
      return new GregorianCalendar();
    }
    return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
  }

  private void textFieldAction() {

    textField.addMouseListener(new MouseListener() {

      public void mouseDoubleClick(MouseEvent e) {}

      public void mouseDown(MouseEvent e) {}

      public void mouseUp(MouseEvent e) {}

    });

    // replace the verified range with the inserted text
    textField.addListener(SWT.Verify, new Listener() {
      // Set while insert runs, because insert raises its own Verify event; that nested event
      // passes through unchanged.
      boolean ignore;

      // Each change, including setText from setStringIntoText, is cancelled and redone as a
      // selection plus an insert. When 11 characters are replaced, start is 0 and end is 11: the
      // old text is selected, replaced by e.text, and the caret goes back to position 0.
      public void handleEvent(Event e) {
        if (ignore)
          return;
        e.doit = false;

        int start = e.start;
        int end = e.end;
        textField.setSelection(start ,end);
        ignore = true;
        textField.insert(e.text);
        ignore = false;
        //set the cursor to the changed position
        textField.setSelection(start, start);
      }
    });
  }

  /**
   * Listeners see every rewrite of the text, including the one after each key press in the popup.
   */
  public void addModifyListener(ModifyListener listener) {
    textField.addModifyListener(listener);
  }

  public void removeModifyListener(ModifyListener listener) {
    textField.removeModifyListener(listener);
  }

  /**
   * Changes only the text; calendar and the grid pick up the date when the popup next opens and
   * parses the text.
   */
  public void setDate(Calendar c) {
    textField.setText(dateToString(c));
  }

}
