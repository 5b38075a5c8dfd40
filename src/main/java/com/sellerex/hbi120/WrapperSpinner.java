package com.sellerex.hbi120;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Alternate Spinner implementation which allows receipt of an OnItemSelected
 * event even when the selected index has not changed
 *
 */
public class WrapperSpinner extends Spinner {
    AdapterView.OnItemSelectedListener itemSelectedListener;

    public WrapperSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Kept separately from the normal listener, and called on every setSelection even when the
     * position is unchanged.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }
    
    @Override
    public void setSelection(int position) {            
        super.setSelection(position);
        if (itemSelectedListener != null) {
            // Parent and view are passed as null and the id as 0, so listeners may rely only on
            // the position.
            itemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }
    
}
