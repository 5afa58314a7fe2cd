package com.ez.common.ui.swt;

import org.eclipse.swt.widgets.Display;

/**
 * Scales sizes given for a 96 dpi screen to the dpi of the display.
 */
public class DpiScaler {

    private static final int BASE_DPI = 96;

    private DpiScaler() {
    }

    /**
     * @param size a size in pixels at 96 dpi
     * @return the size in pixels at the horizontal dpi of the display
     */
    public static int getScaledSize(int size) {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        return Math.round(size * display.getDPI().x / (float) BASE_DPI);
    }
}
