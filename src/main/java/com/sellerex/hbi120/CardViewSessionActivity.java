/*
 * Lists all recorded sessions as full-width cards and lets the user delete the sessions checked in
 * SessionListAdapter. onCreate stops with a toast when the last session row id is 0; otherwise it
 * builds the grid and calls loadSessions, which replaces the adapter, shows a spinner dialog and
 * starts SessionLoadTask with this activity. deleteSelected gathers the checked ids and opens a
 * confirmation dialog whose yes listener receives them, and deleteSessions deletes each id and
 * reloads only if all succeeded. rememberState stores the session last shown with its counts, and
 * onResume reloads when the database counts for that session differ.
 */
package com.sellerex.hbi120;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CardViewSessionActivity extends AppCompatActivity {

    private static String TAG = CardViewSessionActivity.class.getSimpleName();

    RecyclerView recyclerView;

    SessionListAdapter sessionAdapter;

    ProgressDialog progressDialog;
    Context context;

    private DatabaseHelper repository;
    private Toolbar toolbar;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * One column, passed to both the layout manager and the spacing decoration, so each session
     * card spans the full width.
     */
    private final int columnCount = 1;
    private Menu menu;

    /**
     * Position passed to the last rememberState call.
     */
    int cachedPosition = 0;
    /**
     * Compared in onResume with the item count and suspicious count of cachedSessionId; all stay
     * 0 until rememberState runs.
     */
    private int cachedItemCount = 0;
    private int cachedSuspiciousCount = 0;
    private long cachedSessionId = 0;

    /**
     * Converts density-independent pixels to whole pixels, rounded to the nearest; for example 10
     * dp at a density of 1.5 gives 15 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * The id must belong to the inflated session menu, and the menu must already be set by
     * onCreateOptionsMenu.
     */
    private void setMenuItemVisible(int id, boolean visible) {
        MenuItem item = this.menu.findItem(id);
        item.setVisible(visible);
    }


    /**
     * Attempts every id even after a failure; elements must be Long values, because the loop casts
     * each one.
     */
    void deleteSessions(ArrayList sessionIds) {
        boolean success = true;
        for (Long sessionId : (ArrayList<Long>) sessionIds) {
            if (!repository.imageTable.deleteSession(this, sessionId)) success = false;
        }

        // The list is reloaded only when all deletions succeeded; any failure just shows the
        // failure toast.
        if (success) {
            loadSessions();
            Toast.makeText(context, getString(R.string.successfully_deleted_sessions), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.failed_to_delete_sessions), Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmDelete(ArrayList sessionIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_warning));
        builder.setMessage(getString(R.string.delete_selected_sessions));
        builder.setPositiveButton(getString(R.string.yes), new SessionDeleteConfirmListener(this, sessionIds));
        builder.setNegativeButton(getString(R.string.no), new NoSessionsDeletedListener(this));
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Title is the activity title, the adapter's count and the word for sessions, for example
     * "<title>: 4 <sessions>"; it is blank while no adapter exists.
     */
    final void updateTitle() {
        if (sessionAdapter != null) {
            setTitle(getString(R.string.title_activity_sessions_list) + ": " + sessionAdapter.getItemCount() + " " + getString(R.string.sessions));
        } else {
            setTitle("");
        }
    }

    /**
     * Replacing the adapter drops any checked states from the previous load; the progress dialog
     * is kept in a field so it stays reachable after this method returns.
     */
    private void loadSessions() {
        sessionAdapter = null;
        sessionAdapter = new SessionListAdapter(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.loading_sessions));
        progressDialog.show();
        SessionLoadTask task = new SessionLoadTask(this);
        task.execute();
    }

    /**
     * Keeps only keys whose checked value is true; for example {2=false, 3=true} yields [3].
     * Values must be Boolean for the cast.
     */
    private void deleteSelected() {
        ArrayList sessionToDelete = new ArrayList();
        if (sessionAdapter != null) {
            Map selections = sessionAdapter.getCheckedStates();

            Iterator it = selections.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if ((Boolean) pair.getValue()) {
                    sessionToDelete.add(pair.getKey());
                }
            }
        }

        // With nothing checked, or no adapter, a toast replaces the confirmation dialog.
        if (sessionToDelete.size() > 0) {
            confirmDelete(sessionToDelete);
        } else {
            Toast.makeText(context, getString(R.string.no_sessions_selected_to_delete), Toast.LENGTH_SHORT).show();
        }
    }

    // Remembers the counts last shown so onResume can tell whether the list must be reloaded
    public void rememberState(int position, long sessionId, int itemCount, int suspiciousCount) {
        this.cachedPosition = position;
        this.cachedItemCount = itemCount;
        this.cachedSessionId = sessionId;
        this.cachedSuspiciousCount = suspiciousCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_view_session);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.sessions_recycler_view);

        repository = DatabaseHelper.getInstance(this);
        // A last session row id of 0 is taken to mean there are no sessions; setup then stops
        // after the toast, before the grid and adapter are built.
        if (repository.imageTable.getLastSessionRowId() == 0) {
            Toast.makeText(context, getString(R.string.no_sessions_to_list), Toast.LENGTH_SHORT).show();
            return;
        }

        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SessionGridSpacing(this, columnCount, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadSessions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.card_view_session_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.delete_sessions:
                // Debug log of the delete action under the tag onOptionsItemSelected.
                Log.d("onOptionsItemSelected", "delete_sessions");
                deleteSelected();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same test as in onCreate: the delete action is hidden when no session exists.
        if (repository.imageTable.getLastSessionRowId() == 0) {
            setMenuItemVisible(R.id.delete_sessions, false);
        } else {
            setMenuItemVisible(R.id.delete_sessions, true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Recounts items and suspicious images for the remembered session; for example if
        // rememberState stored 12 items and 1 suspicious and the counts are now 12 and 2, the list
        // is reloaded.
        int itemCount = repository.imageTable.getItemCount(cachedSessionId);
        int suspiciousCount = repository.imageTable.getSuspiciousCountForSession(cachedSessionId);
        if (this.cachedItemCount != itemCount || this.cachedSuspiciousCount != suspiciousCount) {
            loadSessions();
        }
        super.onResume();
    }

}
