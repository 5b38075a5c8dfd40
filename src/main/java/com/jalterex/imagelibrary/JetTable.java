package com.jalterex.imagelibrary;

/**
 * The standard "jet" colour map, dark blue through cyan, yellow and red to dark red, x = i/255:
 * each channel min(4x - c, -4x + c + 3) clamped to 0..1, with c = 1.5 (red), 0.5 (green), -0.5 (blue).
 */
final class JetTable
{
	static final int[] RED = new int[256];
	static final int[] GREEN = new int[256];
	static final int[] BLUE = new int[256];

	static
	{
		for(int i = 0; i < 256; i++)
		{
			float x = 4 * i / 255f;
			RED[i] = channel(Math.min(x - 1.5f, -x + 4.5f));
			GREEN[i] = channel(Math.min(x - 0.5f, -x + 3.5f));
			BLUE[i] = channel(Math.min(x + 0.5f, -x + 2.5f));
		}
	}

	private static int channel(float v)
	{
		return Math.round(255 * Math.max(0f, Math.min(1f, v)));
	}
}
