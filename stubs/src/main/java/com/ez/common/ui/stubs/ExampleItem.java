package com.ez.common.ui.stubs;

import com.ez.common.ui.listselection.Listable;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the controls example: an element of a caller's lists and trees, with a name, a type code
 * and, in trees, children.
 */
public class ExampleItem implements Listable {

    private final String name;
    private final Integer typeCode;
    private final List<ExampleItem> children = new ArrayList<ExampleItem>();

    public ExampleItem(String name, Integer typeCode) {
        this.name = name;
        this.typeCode = typeCode;
    }

    @Override
    public String getListableName() {
        return name;
    }

    @Override
    public Integer getTypeCode() {
        return typeCode;
    }

    public List<ExampleItem> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
