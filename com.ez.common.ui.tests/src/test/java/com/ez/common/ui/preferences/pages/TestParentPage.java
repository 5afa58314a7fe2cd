package com.ez.common.ui.preferences.pages;

/** A caller's parent page, as another plug-in writes one. */
public class TestParentPage extends GenericParentPreferencePage {

    @Override
    protected String getPageID() {
        return "com.ez.common.ui.tests.ParentPage";
    }
}
