/*
 * Holds the single SemaphoreLock, built when getInstance first touches this class.
 */
package com.jalterex.femlibrary;

class SemaphoreHolder
      {
         public static final SemaphoreLock instance = new SemaphoreLock();
      }
