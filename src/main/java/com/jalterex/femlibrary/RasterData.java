/*
 * Holds one frame as a flat short array of rows times raster width.
 */
package com.jalterex.femlibrary;

import android.util.Log;

public class RasterData {
	private short[] data;
	
	public RasterData(int rowsPerAcquiredFrame, int rasterWidth) {
		data = new short[rowsPerAcquiredFrame * rasterWidth];
	}

	/**
	 * A size mismatch is only logged; the copy uses the chunk length, so a longer chunk throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setData(short[] chunk) {
		if (chunk.length != data.length) {
			Log.e("RasterData.get", "data.length " + chunk.length + " chunk.length " + data.length);
		}
		System.arraycopy(chunk, 0, data, 0, chunk.length);
	}

	public short[] getData() {
		return data;
	}
}
