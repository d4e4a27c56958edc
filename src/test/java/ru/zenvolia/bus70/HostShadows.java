package ru.zenvolia.bus70;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Where Robolectric's own shadows part from a device, these behave as the device does.
 */
public class HostShadows {

    /**
     * Robolectric builds no zoom buttons, so the map's calls that enable them would fail on the
     * missing controls; here they do nothing, as the buttons are never shown.
     */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtons extends ShadowZoomButtonsController {

        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }

        @Implementation
        protected boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**
     * Android filters an immutable String copy of the text; Robolectric would pass the field's
     * editable text itself.
     */
    @Implements(Filter.class)
    public static class TextFilter extends ShadowFilter {

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            super.filter(constraint == null ? null : constraint.toString(), listener);
        }
    }
}
