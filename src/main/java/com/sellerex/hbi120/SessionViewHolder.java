/*
 * Holds the views of one session card, looked up once from the inflated session_card layout.
 * bindCard then sets them directly on every rebind without searching the view tree again. The
 * views are public fields written by SessionListAdapter.bindCard. The owning adapter is kept
 * alongside them.
 */
package com.sellerex.hbi120;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class SessionViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
    public TextView nameView, dateView, countView, suspiciousView;
    public CardView cardView;
    public CheckBox checkBox;
    final SessionListAdapter adapter;
    public SessionViewHolder(SessionListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.session_name);
        dateView = (TextView) itemView.findViewById(R.id.session_date_time);
        countView = (TextView) itemView.findViewById(R.id.items_count);
        suspiciousView = (TextView) itemView.findViewById(R.id.suspicious_items);
        cardView = (CardView) itemView.findViewById(R.id.session_card_view);
        checkBox = (CheckBox) itemView.findViewById(R.id.session_select);
    }
}
