/*
 * Callback the delete-user fragment's host implements to receive action and parameter strings.
 */
package com.sellerex.hbi120;

public interface DeleteUserActionListener {
	public void onFragmentInteraction(String action, String param);
}
