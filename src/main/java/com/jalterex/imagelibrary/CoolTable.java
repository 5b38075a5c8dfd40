package com.jalterex.imagelibrary;

/**
 * The standard "cool" colour map: cyan to magenta, x = i/255: red x, green 1-x, blue 1.
 */
final class CoolTable
{
	static final int[] RED = new int[256];
	static final int[] GREEN = new int[256];
	static final int[] BLUE = new int[256];

	static
	{
		for(int i = 0; i < 256; i++)
		{
			RED[i] = i;
			GREEN[i] = 255 - i;
			BLUE[i] = 255;
		}
	}
}
