/*
 * Names the five colour maps that ColormapBuilder turns into lookup tables.
 */
package com.jalterex.imagelibrary;

public enum Colormap 
{
	GRAY, COPPER, HSV, JET, COOL
}
