/*
 * Holds a resource input's id, name and type in final fields: compareTo uses name and id only,
 * equals and hashCode add the type code, and the type text takes part in neither.
 */
package com.ez.common.model;

import java.util.Objects;

/**
 * A resource given as input to an analysis: its id, name and type. Inputs are ordered by name,
 * ignoring case, then by id; two inputs of the same class are equal when id, name and type are.
 */
public class BaseResourceInput implements BaseListable, Comparable<BaseResourceInput> {

    private final Integer resourceID;
    private final String name;
    private final Integer typeCode;
    private final String typeText;

    public BaseResourceInput(Integer resourceID, String name, Integer typeCode, String typeText) {
        this.resourceID = resourceID;
        this.name = name;
        this.typeCode = typeCode;
        this.typeText = typeText;
    }

    @Override
    public String getListableName() {
        return name;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public boolean hasType() {
        return typeCode != null;
    }

    public String getTypeText() {
        return typeText;
    }

    public Integer getResourceID() {
        return resourceID;
    }

    @Override
    public int compareTo(BaseResourceInput o) {
        // A null name counts as "", so it sorts before any other name; "abc" against "ABD" gives a
        // negative result because case is ignored.
        int res = String.CASE_INSENSITIVE_ORDER.compare(Objects.toString(name, ""), Objects.toString(o.name, ""));
        if (res == 0) {
            // A null id counts as Integer.MIN_VALUE and sorts first among equal names; two inputs
            // with equal names and ids give 0 even when their type codes differ.
            res = Integer.compare(resourceID == null ? Integer.MIN_VALUE : resourceID,
                    o.resourceID == null ? Integer.MIN_VALUE : o.resourceID);
        }
        return res;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceID, name, typeCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // BaseResourceInput.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseResourceInput other = (BaseResourceInput) obj;
        return Objects.equals(resourceID, other.resourceID) && Objects.equals(name, other.name)
                && Objects.equals(typeCode, other.typeCode);
    }

    @Override
    public String toString() {
        return name;
    }
}
