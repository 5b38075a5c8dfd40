/*
 * Callback through which the username fragment asks its host to set the title.
 */
package com.sellerex.hbi120;

public interface EditUsernameTitleListener {
	public void onFragmentSetTitle(String title);
}
