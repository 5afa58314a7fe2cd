package com.ez.common.ui.listselection;

import java.util.ArrayList;
import java.util.List;

/** An element of a caller's lists: a name, a type code and, in trees, children. */
public class Item implements Listable {

    final String name;
    final Integer type;
    final List<Item> children = new ArrayList<Item>();

    public Item(String name, Integer type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getListableName() {
        return name;
    }

    @Override
    public Integer getTypeCode() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Items prefix001 to prefixN, of the types 8, 15, 16 and 1 in turn. */
    static List<Item> items(String prefix, int n) {
        int[] types = { 8, 15, 16, 1 };
        List<Item> items = new ArrayList<Item>();
        for (int i = 1; i <= n; i++) {
            items.add(new Item(String.format("%s%03d", prefix, i), types[(i - 1) % types.length]));
        }
        return items;
    }
}
