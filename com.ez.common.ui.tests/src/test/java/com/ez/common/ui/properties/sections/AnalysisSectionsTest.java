/*
 * Tests the property sections that the analysis contributor shows for an AnalysisSelection. The
 * first section puts the name and the type in two text fields. The second lists the inputs in a
 * table sorted without regard to case, with the type as the column header. Null values show
 * blanks, the header "Inputs" and no rows. A selection that is not an analysis blanks the fields.
 */
package com.ez.common.ui.properties.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ez.common.ui.WidgetTrees;
import com.ez.common.ui.properties.AnalysisSelection;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.jupiter.api.Test;

public class AnalysisSectionsTest {

    private static final String CONTRIBUTOR = "com.ez.common.ui.analysis";

    /**
     * Collects every Text of the page in widget-tree order, so the list reads name first, then
     * type.
     */
    private static List<String> texts(TabbedPropertySheetPage page) {
        return WidgetTrees.find(page.getControl(), Text.class).stream().map(Text::getText).collect(Collectors.toList());
    }

    @Test
    public void selectedAnalysisShowsItsNameTypeAndSortedInputs() throws Exception {
        TabbedPropertySheetPage page = PropertiesViews.select(CONTRIBUTOR,
                new AnalysisSelection("Impact of X", "Impact Analysis", Arrays.asList("ORDERS", "customer", "BATCH")));
        ISection[] sections = PropertiesViews.sections(page);
        assertInstanceOf(AnalysisSection.class, sections[0]);
        assertEquals(List.of("Impact of X", "Impact Analysis"), texts(page));
        Table table = ((AnalysisInputsSection) sections[1]).table;
        assertEquals("Impact Analysis", table.getColumn(0).getText());
        // Case-insensitive order. A plain String sort would put "customer" last, after the
        // upper-case names.
        assertEquals(List.of("BATCH", "customer", "ORDERS"),
                Arrays.stream(table.getItems()).map(TableItem::getText).collect(Collectors.toList()));
    }

    @Test
    public void missingValuesShowBlankAndTheDefaultHeader() throws Exception {
        // Null name, type and inputs together.
        TabbedPropertySheetPage page = PropertiesViews.select(CONTRIBUTOR, new AnalysisSelection(null, null, null));
        ISection[] sections = PropertiesViews.sections(page);
        assertEquals(List.of("", ""), texts(page));
        AnalysisInputsSection inputs = (AnalysisInputsSection) sections[1];
        assertEquals("Inputs", inputs.table.getColumn(0).getText());
        assertEquals(0, inputs.table.getItemCount());

        // Something else than an analysis blanks the fields.
        page = PropertiesViews.select(CONTRIBUTOR, new AnalysisSelection("A", "T", List.of()));
        assertEquals(List.of("A", "T"), texts(page));
        sections = PropertiesViews.sections(page);
        // A plain string selection is handed to the section directly, and refresh has to clear the
        // fields shown before.
        sections[0].setInput(null, new StructuredSelection("not an analysis"));
        sections[0].refresh();
        assertEquals(List.of("", ""), texts(page));
    }
}
