/*
 * Builds a per-pixel weight table once for each raster width and passes it, with the scan data, to
 * the native resample routine from the algo library. initResampleUniformSpeed must run with a
 * positive width before resampleData, which otherwise returns an empty array. Calling it again
 * with the same width keeps the cached weights.
 */
package com.jalterex.utilslibrary;

import android.util.Log;

public class HBIMath 
{
	private float[] weights;
	private int pixelsPerRaster = 0;
	
	/**
	 * Loads the native library when the class is first used; if it is missing, this fails with
	 * UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("algo");
	}
	
	public static native short[] resample(short[] data, int pixelsPerRaster, int rasterCount, float[] weights);
	
	private float[] linspace(float min, float max, int points) 
	{
	    float[] d = new float[points];
	    
	    for(int i = 0; i < points; i++)
	    {
	        // Spaces the values evenly and includes both ends, so linspace(0, 1, 3) gives 0, 0.5
	        // and 1. With points equal to 1 the divisor is 0 and the single value is NaN.
	        d[i] = min + i * (max-min) / (points-1);
	    }
	    
	    return d;
	}

	public float min(float[] values)
	{
		float min = Float.MAX_VALUE;
		for(int i = 0; i < values.length; i++)
		{
			if(values[i] <  min)
			{
				min = values[i];
			}
		}
		
		return min;
	}
	
	public float max(float[] values)
	{
		float max = -Float.MAX_VALUE;
		for(int i = 0; i < values.length; i++)
		{
			if(values[i] >  max)
			{
				max = values[i];
			}
		}
		
		return max;
	}
	
	public void initResampleUniformSpeed(int pixelsPerRaster)
	{
        if(pixelsPerRaster != this.pixelsPerRaster && pixelsPerRaster > 0)
        {
        	Long tstart = System.currentTimeMillis();
        	
            float baseAngle = 47.3F;
	        
	        Log.d("initResampleUniformSpee", "baseAngle " + baseAngle + " ppr " + pixelsPerRaster);
	        
	        this.pixelsPerRaster = pixelsPerRaster;
	                
	        // The angles are symmetric about 90 degrees, so their cotangents fall from a positive
	        // value to its negative.
	        float angles[] 	= linspace(baseAngle, 180 - baseAngle, this.pixelsPerRaster);
	        float icot[] 	= new float[this.pixelsPerRaster];
	        float mids[] 	= new float[this.pixelsPerRaster];
	        
	        for(int i = 0; i < this.pixelsPerRaster; i++)
	        {
	        	icot[i] = 1/(float)StrictMath.tan(Math.toRadians(angles[i]));
	        }
	        
	        float A2pix = 1 / (max(icot)-min(icot));
	        float min 	= min(icot);
	        
	        for(int i = 0; i < this.pixelsPerRaster; i++)
	        {
	        	// Normalises to the range 0 to 1; because icot decreases, mids[0] is 1 and the
	        	// last entry is 0.
	        	mids[i] = (icot[i] - min) * A2pix;
	        }
	        
	        float fa[] 		= linspace(mids[0], mids[mids.length - 1], this.pixelsPerRaster);
	        
	        weights				= new float[this.pixelsPerRaster];
	        
	        for(int i = 0; i < this.pixelsPerRaster; i++)
	        {
	        	weights[i] = (mids[i] - fa[i]) * -1F;
	        }
	        
	        float[] taperin 	= linspace(-1F, 1F, this.pixelsPerRaster);
	        
	        float taper_base 	= 0.6F;
	        float taper_scale 	= 0.9F;
	        
	        float[] taper = new float[this.pixelsPerRaster];
	        
	        for(int i = 0; i < this.pixelsPerRaster; i++)
	        {
	        	// The taper is a triangle, 0.6 at both ends and up to 1.5 at the centre, so
	        	// weights become fa + taper * (fa - mids). At the ends mids equals fa, so the
	        	// weights there are exactly 1 and 0.
	        	taper[i] = 1F - Math.abs(taperin[i] - 0F);
	        	taper[i] = taper_scale * taper[i] + taper_base;
	        	weights[i] = weights[i]*taper[i] + fa[i];
	        }
    	}
	}
	
	
	public short[] resampleData(short[] data)
	{
		short[] resampled;
		
		if(pixelsPerRaster <= 0)
		{
			resampled = new short[0];
		}
		else
		{
			Long tstart = System.currentTimeMillis();
			
			// Integer division: 1030 samples at 512 per raster gives 2 rasters, and the last 6
			// samples are not counted.
			resampled = resample(data, pixelsPerRaster, data.length/pixelsPerRaster, weights);
		}
		
		return resampled;
			
	}
	
}
