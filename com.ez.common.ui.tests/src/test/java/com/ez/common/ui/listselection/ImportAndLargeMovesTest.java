/*
 * Covers two list-selection paths that leave the plain event flow. The first imports names from a
 * file through the native file dialog, which is answered by an external helper process. The second
 * moves many items through an operation handler that runs in a wizard container. That test counts
 * how often the handler is used as the size of a move crosses 300.
 */
package com.ez.common.ui.listselection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ez.common.ui.ControlsShell;
import com.ez.common.ui.WidgetTrees;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

public class ImportAndLargeMovesTest extends ControlsShell {

    @Test
    public void importMovesTheNamedItems() throws Exception {
        ListSelectionUI<Item> ui = new ListSelectionUI.Builder<Item>(shell).useImport(true).createInstance();
        ui.setAvailable(Item.items("A", 5));
        show();
        File names = File.createTempFile("names", ".txt");
        names.deleteOnExit();
        // Blank lines are skipped, surrounding spaces are trimmed and unknown names are ignored,
        // so only A002 and A004 are expected to move.
        Files.writeString(names.toPath(), "A002\n\n  A004  \nUNKNOWN\n");

        // The helper starts before the click because the click opens a modal dialog and blocks
        // until the helper answers it.
        Process answer = FileDialogAnswer.answer(names.getPath());
        Ui.click(Ui.button(ui.getPanel(), "Import the selected items from a file"));
        FileDialogAnswer.waitFor(answer);

        // The second table in the panel is the selected list.
        assertEquals(List.of("A002", "A004"), Ui.rows(WidgetTrees.find(ui.getPanel(), Table.class).get(1)));
        assertEquals(List.of("A001", "A003", "A005"), Ui.rows(ui.avTable));
    }

    @Test
    public void largeMovesRunInTheWizardContainer() {
        int[] runs = { 0 };
        Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                return true;
            }
        };
        WizardLongOpeerationHandler inWizard = new WizardLongOpeerationHandler(false, false, wizard);
        // Wraps the wizard handler to count how many moves go through it.
        IOperationHandler counting = runnable -> {
            runs[0]++;
            inWizard.execute(runnable);
        };
        @SuppressWarnings("unchecked")
        ListSelectionUI<Item>[] ui = new ListSelectionUI[1];
        wizard.addPage(new WizardPage("choose") {
            @Override
            public void createControl(Composite parent) {
                Composite c = new Composite(parent, SWT.NONE);
                c.setLayout(new GridLayout());
                ui[0] = new ListSelectionUI.Builder<Item>(c).operationWorker(counting).createInstance();
                setControl(c);
            }
        });
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // A non-blocking open returns at once so the test can drive the page, and closing is in
        // finally.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            ui[0].setAvailable(Item.items("L", 320));
            Table available = ui[0].avTable;
            Table selected = WidgetTrees.find(ui[0].getPanel(), Table.class).get(1);

            // Rows 0 to 298 select 299 items, one under the count at which the handler is
            // expected.
            int[] rows = new int[299];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
            Ui.select(available, rows);
            Ui.click(Ui.button(ui[0].getPanel(), "Add the selected items"));
            assertEquals(0, runs[0], "fewer than 300 items move without the handler");
            assertEquals(299, selected.getItemCount());

            // Removing those 299 items again stays under the bound.
            Ui.click(Ui.button(ui[0].getPanel(), "Remove all items"));
            assertEquals(0, runs[0]);
            assertEquals(320, available.getItemCount());

            Ui.click(Ui.button(ui[0].getPanel(), "Add all items"));
            // Moving all 320 items goes through the handler once, and removing all 320 uses it a
            // second time.
            assertEquals(1, runs[0]);
            assertEquals(320, selected.getItemCount());
            assertEquals(0, available.getItemCount());

            Ui.click(Ui.button(ui[0].getPanel(), "Remove all items"));
            assertEquals(2, runs[0]);
            assertEquals(320, available.getItemCount());
        } finally {
            dialog.close();
        }
    }
}
