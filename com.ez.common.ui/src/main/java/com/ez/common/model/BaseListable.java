package com.ez.common.model;

/**
 * An element that can be listed by its name.
 */
public interface BaseListable {

    /**
     * @return the name under which the element is listed
     */
    String getListableName();
}
