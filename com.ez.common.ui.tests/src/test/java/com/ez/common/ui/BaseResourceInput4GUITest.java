/*
 * Checks the GUI wrapper around a resource input. Two empty subclasses wrap fixed inputs, and the
 * tests read the wrapped values back, sort and compare wrappers, and unwrap a mixed list with the
 * static extractor. Equality is expected to depend on both the wrapped values and the concrete
 * wrapper class.
 */
package com.ez.common.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.common.model.BaseResourceInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

public class BaseResourceInput4GUITest {

    /** Two kinds of GUI input of a caller. */
    static class ProgramInput extends BaseResourceInput4GUI {
        ProgramInput(BaseResourceInput inpt) {
            super(inpt);
        }
    }

    static class TableInput extends BaseResourceInput4GUI {
        TableInput(BaseResourceInput inpt) {
            super(inpt);
        }
    }

    /**
     * The first test shows what the constructor arguments become: resource ID 3, listable name,
     * type code 8 and type text. ORDERS leaves the type code and type text null.
     */
    private static final BaseResourceInput PAYROLL = new BaseResourceInput(3, "payroll", 8, "Program");
    private static final BaseResourceInput ORDERS = new BaseResourceInput(1, "ORDERS", null, null);

    @Test
    public void wrapsTheInputForTheLists() {
        ProgramInput p = new ProgramInput(PAYROLL);
        assertEquals("payroll", p.getListableName());
        assertEquals(Integer.valueOf(8), p.getTypeCode());
        assertTrue(p.hasType());
        assertEquals("Program", p.getTypeText());
        assertEquals(Integer.valueOf(3), p.getResourceID());
        assertEquals("payroll", p.toString());
    }

    @Test
    public void orderAndEqualityFollowTheInputAndTheClass() {
        // Sorting must put ORDERS ahead of payroll. The wrappers are copied into an ArrayList
        // because a List.of list cannot be sorted in place.
        List<ProgramInput> list = new ArrayList<ProgramInput>(List.of(new ProgramInput(PAYROLL), new ProgramInput(ORDERS)));
        Collections.sort(list);
        assertEquals("ORDERS", list.get(0).getListableName());

        assertEquals(new ProgramInput(PAYROLL), new ProgramInput(new BaseResourceInput(3, "payroll", 8, "Program")));
        assertEquals(new ProgramInput(PAYROLL).hashCode(), new ProgramInput(PAYROLL).hashCode());
        // These two wrappers hold the same input but are of different subclasses, so they must not
        // be equal.
        assertNotEquals(new ProgramInput(PAYROLL), new TableInput(PAYROLL));
        assertNotEquals(new ProgramInput(PAYROLL), new ProgramInput(ORDERS));
    }

    @Test
    public void extractNonGUIObjectsKeepsInputsAndUnwrapsWrappers() {
        List<Object> mixed = new ArrayList<Object>();
        mixed.add(new ProgramInput(PAYROLL));
        mixed.add(ORDERS);
        // The string is neither a wrapper nor an input, so it is expected to be dropped. The
        // wrapper is unwrapped to PAYROLL and ORDERS is kept as it is, both in list order.
        mixed.add("neither");
        @SuppressWarnings({ "unchecked", "rawtypes" })
        List<BaseResourceInput> inputs = BaseResourceInput4GUI.extractNonGUIObjects((List) mixed);
        assertEquals(List.of(PAYROLL, ORDERS), inputs);
    }
}
