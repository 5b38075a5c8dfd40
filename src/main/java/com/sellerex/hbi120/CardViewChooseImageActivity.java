/*
 * Shows a three-column grid of images for the session, item and image ids passed in the intent
 * extras. onCreate reads the ids, sets up the grid with 10 dp spacing and calls loadImages, which
 * creates the adapter, shows a spinner dialog and starts LoadCardImagesTask with this activity.
 * Without extras it only shows a toast and loads nothing.
 */
package com.sellerex.hbi120;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

public class CardViewChooseImageActivity extends android.support.v7.app.AppCompatActivity {
    ProgressDialog progressDialog;
    DatabaseHelper imageDatabase;
    ChooseImageAdapter imageAdapter;
    private final int spanCount = 3;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    /**
     * Ids from the intent extras; they stay 0 when no extras arrive.
     */
    long sessionId = 0, itemId = 0, imageId = 0;
    long loadStartTime;

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies by screen density, so 10 dp becomes 20 px at density 2;
        // Math.round yields whole pixels.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    private void loadImages() {
        // Each call replaces any earlier adapter and dialog before the task starts.
        imageAdapter = new ChooseImageAdapter(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.loading_images));
        progressDialog.show();
        new LoadCardImagesTask(this).execute();

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_view_choose_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button gets its click listener but starts hidden.
        fab.setOnClickListener(new FabClickListener(this));
        fab.setVisibility(View.GONE);

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.choose_image_recycler_view);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(context, getString(R.string.no_images_to_list), Toast.LENGTH_SHORT).show();
        } else {
            // getLong returns 0 for a missing key, the same as the fields' defaults.
            sessionId = bundle.getLong("sessionId");
            itemId = bundle.getLong("itemId");
            imageId = bundle.getLong("imageId");

            layoutManager = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(new GridSpacingItemDecoration(this, spanCount, dpToPx(10), true));

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            loadImages();

        }

    }


}
