/*
 * Turns a Colormap choice into a 256-entry table of opaque packed ARGB ints, one for each 8-bit
 * intensity index. GRAY copies the index into all three channels. The other maps read each channel
 * at that index from their own RED, GREEN and BLUE arrays.
 */
package com.jalterex.imagelibrary;

public class ColormapBuilder 
{
	ColormapBuilder()
	{		
	}

	public int[] buildColormap(Colormap colormap)
	{
		int[] colormapTable = new int[256];

		for(int i = 0; i < colormapTable.length; i++)
		{
			//Gradations of index
			int r = 0;
			int g = 0;
			int b = 0;
			
			int a = 0xFF;
			
			switch(colormap)
			{
				case GRAY:
				{
					r = i;
					g = i;
					b = i;
					break;
				}
				case HSV:
				{
					r = HsvTable.RED[i];
					g = HsvTable.GREEN[i];
					b = HsvTable.BLUE[i];
					
					break;
				}
				case JET:
				{
					r = JetTable.RED[i];
					g = JetTable.GREEN[i];
					b = JetTable.BLUE[i];
					
					break;
				}
                case COPPER:
                {
                    r = CopperTable.RED[i];
                    g = CopperTable.GREEN[i];
                    b = CopperTable.BLUE[i];
                    
                    break;
                }
                case COOL:
                {
                    r = CoolTable.RED[i];
                    g = CoolTable.GREEN[i];
                    b = CoolTable.BLUE[i];
                    
                    break;
                }
                default:
                {
                    // When no case matches, the channels stay 0 and the entry is opaque black.
                    break;
                }
			}

			// Alpha fills bits 24-31, red 16-23, green 8-15 and blue 0-7, so GRAY index 128 gives
			// 0xFF808080.
			colormapTable[i] = (a << 24) | (r << 16) | (g << 8) |  b;
		}
	
	    return colormapTable;
	}
}
