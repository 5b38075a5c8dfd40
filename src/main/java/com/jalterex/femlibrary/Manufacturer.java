/*
 * Package-private enumeration of two fixed constants, with no fields or methods.
 */
package com.jalterex.femlibrary;

enum Manufacturer {
	NSI, MOXTEK;
}
