/*
 * Stand-in for FTDI D2xxManager.FtDeviceInfoListNode (obfuscated com.a.a.g); see b_2.
 */
package com.a.a;

public class g {

	/** flags */
	public int a;

	/** chip type */
	public int c;
}
