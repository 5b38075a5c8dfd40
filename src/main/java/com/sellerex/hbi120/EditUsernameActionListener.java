/*
 * Callback the username fragment's host implements to receive action and parameter strings.
 */
package com.sellerex.hbi120;

public interface EditUsernameActionListener {
	public void onFragmentInteraction(String action, String param);
}
