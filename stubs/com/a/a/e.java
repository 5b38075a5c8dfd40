/*
 * Stand-in for FTDI D2xxManager.D2xxException (obfuscated com.a.a.e); see b_2.
 */
package com.a.a;

import java.io.IOException;

public class e extends IOException {
}
