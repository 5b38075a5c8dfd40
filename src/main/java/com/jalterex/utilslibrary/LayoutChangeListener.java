package com.jalterex.utilslibrary;

import android.view.View;
import android.widget.ImageView;

/**
 * Re-applies the zoom and pan of a ZoomPanHandler when its target is laid out again, for example
 * after a new bitmap. Without an image matrix the transform itself sets layout params, so there it
 * is re-applied only when the target's size changed.
 */
final class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ZoomPanHandler zoomPanHandler;

    LayoutChangeListener(ZoomPanHandler zoomPanHandler, ImageTouchListener host) {
        this.zoomPanHandler = zoomPanHandler;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean matrix = v instanceof ImageView && ((ImageView) v).getScaleType() == ImageView.ScaleType.MATRIX;
        if (matrix || right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            zoomPanHandler.applyTransform();
        }
    }
}
