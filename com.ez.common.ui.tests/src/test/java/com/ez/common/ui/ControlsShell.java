package com.ez.common.ui;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A caller's dialog: an open shell that the control under test is built in. */
public abstract class ControlsShell {

    protected Shell shell;

    @BeforeEach
    public void openShell() {
        shell = new Shell(Display.getCurrent());
        shell.setLayout(new GridLayout());
        shell.setSize(900, 600);
        shell.open();
    }

    @AfterEach
    public void closeShell() {
        shell.dispose();
    }

    protected void show() {
        shell.layout(true, true);
        while (Display.getCurrent().readAndDispatch()) {
            // run what the layout queued
        }
    }
}
