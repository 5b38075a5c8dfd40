package com.jalterex.imagelibrary;

/**
 * The standard "hsv" colour map: the hue circle from red through yellow, green, cyan, blue and
 * magenta back towards red, hue i/256 at full saturation and value.
 */
final class HsvTable
{
	static final int[] RED = new int[256];
	static final int[] GREEN = new int[256];
	static final int[] BLUE = new int[256];

	static
	{
		for(int i = 0; i < 256; i++)
		{
			float h = 6 * i / 256f;
			int sector = (int) h;
			int rise = Math.round(255 * (h - sector));
			int fall = 255 - rise;
			int[] rgb;
			switch(sector)
			{
				case 0:  rgb = new int[] {255, rise, 0}; break;
				case 1:  rgb = new int[] {fall, 255, 0}; break;
				case 2:  rgb = new int[] {0, 255, rise}; break;
				case 3:  rgb = new int[] {0, fall, 255}; break;
				case 4:  rgb = new int[] {rise, 0, 255}; break;
				default: rgb = new int[] {255, 0, fall}; break;
			}
			RED[i] = rgb[0];
			GREEN[i] = rgb[1];
			BLUE[i] = rgb[2];
		}
	}
}
