/*
 * Keeps a zoom scale and pan offset for a view showing content, clamps them to the content bounds
 * and applies them either as an ImageView's image matrix or as the view's margins and size. zoom,
 * translate and reset change the state and then call applyTransform; fitBitmap only sets the
 * state. fitMode 0 keeps the offset centred around zero, while any other value pins content to its
 * top-left corner with the offset at or below zero.
 */
package com.jalterex.utilslibrary;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ZoomPanHandler {
    // Alternates between 0 and 1 and is added to the left margin on each layout update.
    int layoutToggle;
    PointF offset;
    /**
     * Zoom relative to the fitted size; zoom holds it between 1 and 8.
     */
    float scale;
    final ImageTouchListener host;
    View contentView, targetView;
    int fitMode;
    Matrix imageMatrix;

    ZoomPanHandler(ImageTouchListener host, View contentView, View targetView, int fitMode) {
        this.host = host;
        layoutToggle = 0;
        offset = new PointF(0, 0);
        scale = 1.f;
        this.contentView = contentView;
        this.targetView = targetView;
        imageMatrix = new Matrix();
        this.fitMode = fitMode;

        // scale starts at 1, so this first pass also forces the offset to zero.
        applyTransform();

        // Re-apply the transform when the target's layout changes.
        this.targetView.addOnLayoutChangeListener(new LayoutChangeListener(this, host));
    }



    private float getMinScale() {
        return 1.f;
    }

    public void reset() {
        scale = getMinScale();
        offset = new PointF(0,0);
        applyTransform();
    }

    public void translate(float dx, float dy) {
        offset.x += dx;
        offset.y += dy;
        applyTransform();
    }

    /**
     * Multiplies the scale, clamps it to [1, 8] and shifts the offset so the content point under
     * focus stays under it.
     */
    public void zoom(float scaleFactor, PointF focus) {
        final float oldScale = scale;
        scale *= scaleFactor;
        scale = Math.max(getMinScale(), scale);
        //Limit the relative max scale to 8x.
        scale = Math.min(8.f, scale);

        // Adjust the offset so the focus point keeps its place while scaling.
        final float bw = contentView.getWidth();
        final float bh = contentView.getHeight();

        float oldw = bw * oldScale, oldh = bh * oldScale;
        float neww = bw * scale, newh = bh * scale;

        // Centred mode: width 100, scale 1 to 2, focus x 75 and offset 0 put the point at fraction
        // 0.75 before and 0.625 after, so offset x moves by -0.125 × 200 = -25.
        if(fitMode == 0) {
            float oldox = ((oldw - bw) * 0.5f + focus.x - offset.x) / oldw;
            float oldoy = ((oldh - bh) * 0.5f + focus.y - offset.y) / oldh;
            float newox = ((neww - bw) * 0.5f + focus.x - offset.x) / neww;
            float newoy = ((newh - bh) * 0.5f + focus.y - offset.y) / newh;
            offset.x += (newox - oldox) * neww;
            offset.y += (newoy - oldoy) * newh;
        } else {
            // Top-left mode: width 100, scale 1 to 2, focus x 50 and offset 0 give 0.5 before and
            // 0.25 after, so offset x becomes -50 and x 50 again shows fraction 0.5.
            float oldox = (focus.x - offset.x) / oldw;
            float oldoy = (focus.y - offset.y) / oldh;
            float newox = (focus.x - offset.x) / neww;
            float newoy = (focus.y - offset.y) / newh;
            offset.x += (newox - oldox) * neww;
            offset.y += (newoy - oldoy) * newh;
        }

        applyTransform();
    }

    /**
     * Sets scale so the image fills the view's width after the fit-inside factor: a 200×100 view
     * and a 100×100 bitmap give factor 1, scale 2 and offset (-100, -100). Nothing is shown until
     * applyTransform runs.
     */
    public void fitBitmap(Bitmap bm, ImageView targetView) {

        float scaleFactor = Math.min(targetView.getWidth() / (float) bm.getWidth(),
                targetView.getHeight() / (float) bm.getHeight());

        float newView;

        scale = (float)targetView.getWidth() / bm.getWidth() / scaleFactor;
        newView = (scale - 1.f);
        float shiftx = newView * targetView.getWidth();
        float shifty = newView * targetView.getHeight();
        offset.x = -shiftx * 0.5f;
        offset.y = -shifty * 1f;
    }

    public void applyTransform() {
        final float bw = contentView.getWidth();
        final float bh = contentView.getHeight();
        
        // When we get scaled smaller than the target size, we reset back to 0 offset.
        if(scale <= 1f) {
            offset.x = 0;
            offset.y = 0;
        } else {
            if(fitMode == 0) {
                // Don't let translation go outside the bitmap bounds.
                float maxx = (scale - 1f) * contentView.getWidth() * 0.5f, maxy = (scale - 1f) * contentView.getHeight() * 0.5f;
                offset.x = Math.max(-maxx, Math.min(maxx, offset.x));
                offset.y = Math.max(-maxy, Math.min(maxy, offset.y));
            } else {
                // Don't let translation go outside the bitmap bounds.
                float maxx = (scale - 1f) * contentView.getWidth(), maxy = (scale - 1f) * contentView.getHeight();
                offset.x = Math.max(-maxx, Math.min(0, offset.x));
                offset.y = Math.max(-maxy, Math.min(0, offset.y));
            }
        }

        // If its an image view, use image matrix.
        if(targetView instanceof ImageView && ((ImageView) targetView).getScaleType() == ImageView.ScaleType.MATRIX) {
            final Drawable bm = ((ImageView) targetView).getDrawable();
            if(bm == null) {
                return;
            }

            final Bitmap bmap = ((BitmapDrawable) bm).getBitmap();
            if(bmap == null) {
                return;
            }

            final float bmw = bmap.getWidth(), bmh = bmap.getHeight();
            // fitScale fits the bitmap inside the content and the shift centres it, growing with
            // scale. For 200×100 content and a 100×100 bitmap, fitScale is 1 and shiftx is 50 ×
            // scale.
            final float fitScale = Math.min(bw / bmw, bh / bmh);

            float shiftx = 0.5f * (bw - bmw * fitScale) * scale;
            float shifty = 0.5f * (bh - bmh * fitScale) * scale;

            imageMatrix.reset();
            imageMatrix.postScale(fitScale * scale, fitScale * scale);
            imageMatrix.postTranslate(shiftx + offset.x, shifty + offset.y);
            ((ImageView) targetView).setImageMatrix(imageMatrix);
        } else {
            // Otherwise, use layout properties.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            params.leftMargin = (int) offset.x + layoutToggle;
            params.topMargin = (int) offset.y;
            params.width = (int) (scale * contentView.getWidth());
            params.height = (int) (scale * contentView.getHeight());

            // Flipping the toggle makes the next call's left margin differ by one pixel from this
            // one.
            layoutToggle = 1 - layoutToggle;
            targetView.setLayoutParams(params);
        }
    }
}
