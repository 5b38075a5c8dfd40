/*
 * Error states an image collector records while checking the source, turned into an alert when
 * collection stops.
 */
package com.sellerex.hbi120;

enum CollectError {
	NO_ERROR,
	SOURCE_NOT_READY,
	LED_NOT_WORKING
}
