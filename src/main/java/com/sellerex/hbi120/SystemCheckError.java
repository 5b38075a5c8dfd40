/*
 * Result states of the system check. Only NO_ERROR counts as passing.
 */
package com.sellerex.hbi120;

enum SystemCheckError {
    NO_ERROR, SOURCE_NOT_READY, LED_NOT_WORKING, VOLTAGE_CURRENT, CHOPPER_NOT_STARTED
}
