/*
 * Implemented by host activities so a fragment can set the displayed title.
 */
package com.sellerex.hbi120;

public interface OnFragmentSetTitleListener
{
        
    void onFragmentSetTitle(String newTitle);
}
