/*
 * Turns touches on the image into pan and pinch-zoom calls on the ZoomPanHandler it creates. One
 * finger drags by the movement since the previous event. A second finger more than 10 pixels away
 * switches to zoom, which scales by the ratio of successive finger spacings about the midpoint
 * taken when the pinch began. Lifting any finger ends both modes until the next first touch.
 */
package com.jalterex.utilslibrary;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ImageTouchListener implements View.OnTouchListener
{
	int touchMode = 0;
	private PointF lastTouch = new PointF();
    private PointF midPoint = new PointF();
    private float lastSpacing = 1f;

    public ZoomPanHandler controller;
    
    public ImageTouchListener(final FrameLayout imageContainer, final View display, int fitMode) 
    {    	
    	this.controller = new ZoomPanHandler(this, imageContainer, display, fitMode);
    }
    
    private float spacing(MotionEvent event) 
    {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float)Math.sqrt(x * x + y * y);
    }

    private void midpoint(PointF point, MotionEvent event) 
    {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        // touchMode: 0 = none, 1 = drag, 2 = pinch zoom
        switch (event.getAction() & MotionEvent.ACTION_MASK) 
        {
           case MotionEvent.ACTION_DOWN:
              lastTouch.set(event.getX(), event.getY());
              touchMode = 1;
              break;
           // The action mask strips the pointer index, so any additional finger lands here.
           case MotionEvent.ACTION_POINTER_DOWN:
              lastSpacing = spacing(event);
              if (lastSpacing > 10f) 
              {
                 midpoint(midPoint, event);
                 touchMode = 2;
              }
              break;
           case MotionEvent.ACTION_UP:
           case MotionEvent.ACTION_POINTER_UP:
              touchMode = 0;
              break;
           case MotionEvent.ACTION_MOVE:
              if (touchMode == 1) 
              {
                 // Moving from (100, 200) to (110, 195) calls translate(10, -5).
                 controller.translate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                 lastTouch.set(event.getX(), event.getY());
              }
              else if (touchMode == 2) 
              {
                 float newSpacing = spacing(event);
                 if (newSpacing > 10f) {
                    // The ratio is incremental: a spacing of 200 followed by 220 gives 1.1, and
                    // the factors from each move multiply to the total spread.
                    float scale = newSpacing / lastSpacing;
                    lastSpacing = newSpacing;
                    controller.zoom(scale, midPoint);
                 }
              }
              break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
