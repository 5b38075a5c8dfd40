/*
 * Callback through which the delete-user fragment asks its host to set the title.
 */
package com.sellerex.hbi120;

public interface DeleteUserTitleListener {
	public void onFragmentSetTitle(String title);
}
