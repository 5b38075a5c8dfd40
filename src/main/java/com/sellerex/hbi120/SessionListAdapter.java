/*
 * Backs a RecyclerView of session cards. loadSessions fills per-position lists of titles, ids,
 * item counts, dates and times, plus maps keyed by session id for suspicious totals and checkbox
 * states. bindCard reads these by position and attaches listeners that open the session or record
 * the check. getItemCount is 0 until loadSessions has run, and bindCard depends on its data.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SessionListAdapter extends android.support.v7.widget.RecyclerView.Adapter {


    /**
     * titles, sessionIds, itemCounts, dates and times are parallel: index i in each describes the
     * same session, in sessionNames' iteration order.
     */
    private ArrayList titles;
    private Map sessionNames;
    ArrayList sessionIds;
    ArrayList itemCounts;
    /**
     * checkedStates maps a session id to a Boolean that starts false. SessionCheckListener updates
     * it on each click.
     */
    Map checkedStates;
    private Map suspiciousCounts;
    private ArrayList dates;
    private ArrayList times;
    private DatabaseHelper dataSource;
    Context context;


    public SessionListAdapter(Context context){
        this.context = context;
        dataSource = DatabaseHelper.getInstance(context);
    }

    /**
     * Starts CardViewItemActivity with the session id in the "sessionId" extra.
     */
    void openSession(long sessionId, int position){
        Intent intent = new Intent(context, CardViewItemActivity.class);
        Bundle b = new Bundle();
        b.putLong("sessionId", sessionId);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Counting sessionNames gives zero before loadSessions and the parallel lists' size after
        // it.
        return sessionNames == null ? 0:sessionNames.size();
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder sessionViewHolder, int i) {
        bindCard((SessionViewHolder)sessionViewHolder, i);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateCard(viewGroup, i);
    }

    public void bindCard(final SessionViewHolder holder, final int position){
        String date = (String) dates.get(position);
        String time = (String) times.get(position);

        holder.nameView.setText((String) titles.get(position));
        // A null date or time is skipped, and a date adds one trailing space. So date D with a
        // null time shows "D ", and both null hides the view.
        String dateTime = "";
        if(date!=null) dateTime += date + " ";
        if(time != null) dateTime += time;
        if(dateTime.length()>0) {
            holder.dateView.setText(dateTime);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        else holder.dateView.setVisibility(View.GONE);
        holder.countView.setText(String.valueOf(itemCounts.get(position)) + " " + context.getString(R.string.items));
        // The suspicious total is looked up by session id, and zero hides the warning line.
        int suspiciousCount = (Integer) suspiciousCounts.get(sessionIds.get(position));
        if(suspiciousCount == 0) holder.suspiciousView.setVisibility(View.GONE);
        else {
            holder.suspiciousView.setText(context.getString(R.string.there_are) + " " + suspiciousCount + " " + context.getString(R.string.suspicious_images));
            holder.suspiciousView.setVisibility(View.VISIBLE);
        }

        boolean checked = (Boolean) checkedStates.get(sessionIds.get(position));
        holder.checkBox.setChecked(checked);

        // Listeners are replaced on every bind so they capture the current holder and this row's
        // suspicious total.
        holder.cardView.setOnClickListener(new SessionCardClickListener(this, holder, suspiciousCount));
        holder.checkBox.setOnClickListener(new SessionCheckListener(this, holder));
    }

    public SessionViewHolder inflateCard(ViewGroup viewGroup, int i){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_card, viewGroup, false);
        return new SessionViewHolder(this, v);
    }

    /**
     * Rebuilds all session data from the database and replaces the earlier lists and maps, so
     * every checkbox resets to false.
     */
    public void loadSessions(){
        titles = new ArrayList();
        sessionNames = new LinkedHashMap();
        sessionIds = new ArrayList();
        itemCounts = new ArrayList();
        // itemIds is a scratch map shared across sessions and cleared after each one, so one
        // session's items are never counted into the next.
        Map itemIds = new LinkedHashMap();
        suspiciousCounts = new LinkedHashMap();
        dates = new ArrayList();
        times = new ArrayList();
        checkedStates = new LinkedHashMap();
        // The LinkedHashMap keeps sessions in the order loadSessions inserts them, and that order
        // fixes every list position.
        dataSource.imageTable.loadSessions(sessionNames, true);
        Log.d("initializeData", "Number of sessions: " + sessionNames.size());
        Iterator sessionNameIt = sessionNames.keySet().iterator();
        while (sessionNameIt.hasNext()) {
            long sessionId = (Long) sessionNameIt.next();
            String name = (String) sessionNames.get(sessionId);
            titles.add(name);
            sessionIds.add(sessionId);
            itemCounts.add(dataSource.imageTable.getItemCount(sessionId));
            dataSource.imageTable.loadItems(sessionId, itemIds, false);
            dates.add(dataSource.imageTable.getSessionDate(sessionId));
            times.add(dataSource.imageTable.getSessionTime(sessionId));
            // sum the suspicious images over all items of the session
            int suspiciousCount = 0;
            // For a session whose items have 2 and 3 suspicious images, the stored total is 5.
            Iterator idit = itemIds.keySet().iterator();
            while (idit.hasNext()) {
                long id = (Long) idit.next();
                suspiciousCount+=dataSource.imageTable.getSuspiciousImageCount(sessionId, id);
            }
            itemIds.clear();
            suspiciousCounts.put(sessionId, suspiciousCount);
            checkedStates.put(sessionId, false);
        }
        Log.d("initializeData", "Size: " + suspiciousCounts.size());
    }

    /**
     * Returns the live map rather than a copy, so callers see later clicks.
     */
    public Map getCheckedStates(){
        return checkedStates;
    }
}
