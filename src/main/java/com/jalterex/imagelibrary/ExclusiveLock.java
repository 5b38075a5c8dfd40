/*
 * Serializes work through one shared single-permit semaphore: callers pair acquire, which blocks
 * and ignores interrupts, with release.
 */
package com.jalterex.imagelibrary;

import java.util.concurrent.Semaphore;

class ExclusiveLock 
{
	private Semaphore semaphore;
	
	ExclusiveLock()
	{
		semaphore = new Semaphore(1);
	}
	
	public static ExclusiveLock getInstance() 
	{
        return LockHolder.lock;
    }
	
	public void acquire()
	{
		semaphore.acquireUninterruptibly();
	}
	
	public void release()
	{
		semaphore.release();
	}
}
