/*
 * Shows the items of one session, chosen by the "sessionId" long extra, as a two-column card grid
 * and lets the user delete the items checked in the adapter. onCreate reads the session id, builds
 * the grid and calls loadItems, which swaps in a fresh ItemListAdapter, shows a spinner dialog and
 * starts ItemLoadTask with this activity. The delete action runs deleteSelected, which gathers
 * checked ids and opens confirmDelete's dialog, whose yes listener is handed that list. onResume
 * reloads when the image or suspicious counts stored by rememberState no longer match the
 * database.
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
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CardViewItemActivity extends AppCompatActivity {

    private static String TAG = CardViewItemActivity.class.getSimpleName();
    RecyclerView recyclerView;
    ItemListAdapter itemAdapter;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Session whose items are listed; it stays 0 when the activity is started without extras.
     */
    long sessionId = 0;

    private DatabaseHelper repository;
    private Toolbar toolbar;
    private long pendingId = 0;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Column count shared by the GridLayoutManager and the ItemGridSpacing decoration, so the
     * spacing matches the columns.
     */
    private final int spanCount = 2;
    /**
     * Set only by onCreateOptionsMenu; setMenuItemVisible reads it, so menu updates must come
     * after the menu is created.
     */
    private Menu menu;


    /**
     * Converts density-independent pixels to whole pixels, rounded to the nearest; for example 10
     * dp at a density of 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    private void setMenuItemVisible(int id, boolean visible) {
        MenuItem item = this.menu.findItem(id);
        item.setVisible(visible);
    }

    /**
     * Deletes each id within the current session and keeps going after a failure, so every id is
     * attempted. Elements must be Long values, because the loop casts each one.
     */
    void deleteItems(ArrayList itemIds) {
        boolean success = true;
        for (Long itemId : (ArrayList<Long>) itemIds) {
            if (!repository.imageTable.deleteItem(this, itemId, sessionId)) success = false;
        }

        // Only when every deletion succeeded is the list reloaded; after any failure the list is
        // left as shown and only the failure toast appears.
        if (success) {
            loadItems();
            Toast.makeText(context, getString(R.string.successfully_deleted_items), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.failed_to_delete_items), Toast.LENGTH_SHORT).show();
        }

    }

    private void confirmDelete(ArrayList itemIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_warning));
        builder.setMessage(getString(R.string.delete_selected_items));
        builder.setPositiveButton(getString(R.string.yes), new ItemDeleteConfirmListener(this, itemIds));
        builder.setNegativeButton(getString(R.string.no), new NoItemsDeletedListener(this));
        // Not cancelable, so the dialog closes only through yes or no.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Builds the title from the activity title, the adapter's count and the word for items, for
     * example "<title>: 3 <items>"; it is blank while no adapter exists.
     */
    final void updateTitle() {
        if (itemAdapter != null) {
            setTitle(getString(R.string.title_activity_card_view_item) + ": " + itemAdapter.getItemCount() + " " + getString(R.string.items));
        } else {
            setTitle("");
        }
    }

    /**
     * A new adapter is created on each load, so checked selections from the previous one are
     * dropped; the progress dialog is kept in a field so it can be reached after this method
     * returns.
     */
    private void loadItems() {
        itemAdapter = new ItemListAdapter(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.loading_items));
        progressDialog.show();
        ItemLoadTask loadTask = new ItemLoadTask(this);
        loadTask.execute();
    }

    /**
     * Collects the keys whose selection value is true; for example selections {5=true, 7=false,
     * 9=true} yield [5, 9]. Values must be Boolean for the cast.
     */
    private void deleteSelected() {
        ArrayList itemsToDelete = new ArrayList();
        if (itemAdapter != null) {
            Map selections = itemAdapter.getSelections();

            Iterator it = selections.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if ((Boolean) pair.getValue()) {
                    itemsToDelete.add(pair.getKey());
                }
            }
        }

        // An empty selection, or no adapter at all, shows a toast instead of the confirmation
        // dialog.
        if (itemsToDelete.size() > 0) {
            confirmDelete(itemsToDelete);
        } else {
            Toast.makeText(context, getString(R.string.no_items_selected_to_delete), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Values from the last rememberState call; they start at 0, so onResume before any call counts
     * images for item id 0.
     */
    private int lastImageCount = 0;
    private int lastSuspiciousCount = 0;
    private long lastItemId = 0;

    // Remembers the counts last shown so onResume can tell whether the list must be reloaded
    public void rememberState(int position, long itemId, int imageCount, int suspiciousCount) {
        this.lastImageCount = imageCount;
        this.lastItemId = itemId;
        this.lastSuspiciousCount = suspiciousCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_view_item);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.items_recycler_view);

        // Without extras only a toast is shown and setup stops here, leaving sessionId at 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(context, getString(R.string.no_items_to_list), Toast.LENGTH_SHORT).show();
            return;
        } else {
            sessionId = bundle.getLong("sessionId");
        }

        repository = DatabaseHelper.getInstance(this);
        repository.imageTable.hasSessionId(sessionId);

        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // Gap of 10 dp between cards, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new ItemGridSpacing(this, spanCount, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.card_view_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the delete action is handled here; any other id goes to the base class.
        switch (id) {
            case R.id.delete_items:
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
        // Hides the delete action when the session has no items, so it shows only when something
        // could be deleted.
        if (repository.imageTable.getItemCount(sessionId) == 0) {
            setMenuItemVisible(R.id.delete_items, false);
        } else {
            setMenuItemVisible(R.id.delete_items, true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Recounts images and suspicious images for the item remembered last; for example if
        // rememberState stored 4 images and the query now returns 5, the list is reloaded.
        int imageCount = repository.imageTable.getImageCount(lastItemId);
        int suspiciousCount = repository.imageTable.getSuspiciousImageCount(sessionId, lastItemId);

        // When both counts still match, the existing adapter and its selections are kept.
        if (this.lastImageCount != imageCount || this.lastSuspiciousCount != suspiciousCount) {
            loadItems();
        }
        super.onResume();
    }
}
