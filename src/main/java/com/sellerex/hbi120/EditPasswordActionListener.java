/*
 * Callback the password fragment's host implements to receive action and parameter strings.
 */
package com.sellerex.hbi120;

public interface EditPasswordActionListener {
	public void onFragmentInteraction(String action, String param);
}
