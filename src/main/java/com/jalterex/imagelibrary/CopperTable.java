package com.jalterex.imagelibrary;

/**
 * The standard "copper" colour map, x = i/255: red min(1, 1.25x), green 0.7812x, blue 0.4975x.
 */
final class CopperTable
{
	static final int[] RED = new int[256];
	static final int[] GREEN = new int[256];
	static final int[] BLUE = new int[256];

	static
	{
		for(int i = 0; i < 256; i++)
		{
			float x = i / 255f;
			RED[i] = Math.round(255 * Math.min(1f, 1.25f * x));
			GREEN[i] = Math.round(255 * 0.7812f * x);
			BLUE[i] = Math.round(255 * 0.4975f * x);
		}
	}
}
