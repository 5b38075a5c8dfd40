/*
 * Callback interface through which a single text message is delivered to a listener.
 */
package com.sellerex.hbi120;

public interface MessageCallback {
	
	public void onMessage(String message);

}
