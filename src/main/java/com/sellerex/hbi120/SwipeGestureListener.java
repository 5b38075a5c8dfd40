package com.sellerex.hbi120;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Shows and hides the top and bottom layouts in response to flings. Each direction's rule depends
 * on fixed pixel thresholds for where the fling starts and ends.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{

    /**
     * These are static, so constructing another listener replaces the layouts for every instance.
     */
    private static LinearLayout topLayout, bottomLayout;

    SwipeGestureListener(LinearLayout mTopLayout, LinearLayout mBottomLayout) {
        bottomLayout = mBottomLayout;
        topLayout = mTopLayout;
    }

    public SwipeDirection direction(float x1,float y1,float x2, float y2){
        double angle = angleOf(x1, y1, x2, y2);
        return SwipeDirection.fromAngle(angle);
    }

    /**
     * This is the hook whose result onFling returns. It is false unless overridden.
     */
    public boolean handleDirection(SwipeDirection direction) {return false;}

    /**
     *
     * @param x1 1st Point’s x coordinate
     * @param y1 1st Point’s y coordinate
     * @param x2 2nd Point’s x coordinate
     * @param y2 2nd Point’s y coordinate
     * @return the angle from a point P1 to P2 in degrees within [0, 360), with east as 0 and up as 90 degrees.
     */
    public double angleOf(float x1,float y1,float x2, float y2){
        // Screen y grows downward, so y1 - y2 makes upward positive. Example: P1 (0,100) to P2
        // (0,0) gives atan2(100, 0) = pi/2, plus pi = 270 degrees, plus 180 = 450, mod 360 = 90,
        // which is up.
        double angle =  Math.atan2(y1 - y2, x2 - x1);
        angle += Math.PI;//we dont want negative radians.
        angle = angle  * 180 / Math.PI;//to degrees
        angle += 180; // together with the PI above this is a full turn.
        angle = angle % 360;//back into [0, 360).
        return angle;

    }

    // Notice onFling receives two motion events.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float e1x, e1y; // pressed horizontal x,y
        float e2x, e2y; // after slide in direction on screen
        boolean result = false;

        // Any exception, such as a null event, is logged, and the fling then returns false.
        try {
            e1x = e1.getX();
            e1y = e1.getY();

            e2x = e2.getX();
            e2y = e2.getY();

            float gap = e1.getX() - e2.getX();

            SwipeDirection direction;

            direction = direction(e1x, e1y, e2x, e2y);
            switch (direction) {
                // With the top layout hidden, an upward fling shows it only if it starts below y
                // 1235.
                case up:
                    if(topLayout.getVisibility() != LinearLayout.VISIBLE){
                        if(e1y>1235) {
                            topLayout.setVisibility(LinearLayout.VISIBLE);
                        }
                        // This break is reached only when the top layout was hidden. A visible top
                        // layout falls through to the down rules.
                        break;
                    }
                    // with the top layout visible an upward swipe is handled like a downward one
                case down:
                    // The top layout is hidden only by a fling that starts at y >= 1000 and ends
                    // below y 1200. While the bottom layout is visible, the start must also be
                    // right of x 210.
                    if(bottomLayout.getVisibility()==LinearLayout.VISIBLE){
                        if(e1x>210){
                            if(e1y >= 1000 && e2y>1200){
                                topLayout.setVisibility(LinearLayout.GONE);
                            }
                        }
                    } else{
                        if(e1y >= 1000 && e2y>1200){
                            topLayout.setVisibility(LinearLayout.GONE);
                        }
                    }

                    break;
                case left:
                    // Flings starting above y 160 are ignored. With the top layout visible, the
                    // bottom layout is hidden only if the fling starts above y 1075 and ends left
                    // of x 75.
                    if (e1y>=160) {
                        if(topLayout.getVisibility()==LinearLayout.VISIBLE){
                            if(e1y < 1075 && e2x<75) {
                                bottomLayout.setVisibility(LinearLayout.GONE);
                            }
                        }
                        else if(topLayout.getVisibility()!=LinearLayout.VISIBLE){
                            bottomLayout.setVisibility(LinearLayout.GONE);
                        }
                    }
                    break;
                case right:
                    // The bottom layout is shown by a fling from x < 25 to x > 150. Starts below y
                    // 1000 are ignored when the top layout is visible, and starts below y 1200
                    // when it is hidden.
                    if (e1y>=160) {
                        if(topLayout.getVisibility()==LinearLayout.VISIBLE ){
                            if(e1y>1000){
                                break;
                            }
                        }
                        if(topLayout.getVisibility()==LinearLayout.VISIBLE){
                            if(e1x<25 && e2x>150 && e1y < 1075) {
                                bottomLayout.setVisibility(LinearLayout.VISIBLE);
                                break;
                            }
                        }
                        else if(topLayout.getVisibility()!=LinearLayout.VISIBLE){
                            if(e1y>1200){
                                break;
                            }
                            if(e1x<25 && e2x>150) {
                                bottomLayout.setVisibility(LinearLayout.VISIBLE);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // This runs for every classified fling, after the visibility changes have been made.
            result = handleDirection(direction);
        }catch (Exception e){
            Log.e("onFling","Error on gestures");
        }

        return result;
    }
}
