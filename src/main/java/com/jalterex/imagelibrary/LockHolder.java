/*
 * Holds the single shared ExclusiveLock that ExclusiveLock.getInstance returns.
 */
package com.jalterex.imagelibrary;

class LockHolder
{
	public static final ExclusiveLock lock = new ExclusiveLock(); 
}
