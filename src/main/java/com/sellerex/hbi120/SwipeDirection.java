/*
 * Maps a swipe angle in degrees to one of four directions by 90-degree sectors, with up centred on
 * 90. Angles outside [0, 360) fall through to left.
 */
package com.sellerex.hbi120;

public enum SwipeDirection {
    up,down,left,right;
    public static SwipeDirection fromAngle(double angle){
        if(isInRange(angle, 45, 135))
        {
            return up;
        }
        else  if(isInRange(angle, 0,45) || isInRange(angle, 315, 360))
        {
            return right;
        }
        else if(isInRange(angle, 225, 315))
        {
            return down;
        }
        else
        {
            return left;
        }


    }
    /**
     * The lower bound is inclusive and the upper exclusive, so exactly 45 is up and exactly 315 is
     * right.
     */
    private static boolean isInRange(double angle,float init,float end){
        return (angle>= init) && (angle < end);
    }
}
