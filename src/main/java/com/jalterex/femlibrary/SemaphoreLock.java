/*
 * Process-wide binary lock whose single primary permit the FPGA transfer threads release when each
 * exchange finishes.
 */
package com.jalterex.femlibrary;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class SemaphoreLock {

	private Semaphore primary = new Semaphore(1);
	private Semaphore secondary = new Semaphore(1);

	static public SemaphoreLock getInstance() {
		return SemaphoreHolder.instance;
	}

	/**
	 * Waits up to milliSeconds for the permit; returns false on timeout or interrupt, re-setting
	 * the interrupt flag in the latter case.
	 */
	public Boolean tryAcquire(long milliSeconds) {
		Boolean tryPermitsOutcome = false;
		try {
			tryPermitsOutcome = primary.tryAcquire(milliSeconds, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return tryPermitsOutcome;
	}

	public void acquire() throws InterruptedException {
		primary.acquire();	
	}

	/**
	 * Semaphore releases are not tied to a thread, so a worker may release a permit another thread
	 * took; an unmatched release lifts the count above one.
	 */
	public void release() {
		primary.release();	
	}

	public void acquireUninterruptibly() {
		primary.acquireUninterruptibly();
	}
}
