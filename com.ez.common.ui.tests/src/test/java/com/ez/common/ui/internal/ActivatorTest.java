/*
 * Runs inside the OSGi framework and checks the plugin after it starts. The bundle must be active,
 * its preference store must be the one the preferences helper returns, a bundled icon must load,
 * and a message must resolve with its argument.
 */
package com.ez.common.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ez.common.ui.preferences.PreferencesUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ActivatorTest {

    @Test
    public void bundleStartsWithStoreIconsAndMessages() {
        Bundle bundle = FrameworkUtil.getBundle(Activator.class);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertSame(Activator.getDefault().getPreferenceStore(), PreferencesUtil.getStore());
        ImageDescriptor desc = Activator.getImageDescriptor("icons/listselection/import.png");
        assertNotNull(desc);
        // Called with false, createImage returns null instead of a default image when loading
        // fails, so the null check tests the icon itself. The image is disposed because it holds a
        // system resource.
        Image image = desc.createImage(false);
        assertNotNull(image);
        image.dispose();
        assertEquals("Selected Tables", Messages.getString(com.ez.common.ui.listselection.TreeSelectionUI.class,
                "selected.label", new Object[] { "Tables" }));
    }
}
