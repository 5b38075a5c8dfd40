/*
 * Shows the images of one session item in a three-column grid under a collapsing toolbar and lets
 * the user delete or export the selected ones. onCreate reads sessionId and itemId from the intent
 * extras, fills the header texts from DatabaseHelper.imageTable and calls loadImages, which builds
 * a new ImageListAdapter, shows a spinner and starts LoadImagesTask. Menu actions read the
 * adapter's map from image id to selected flag: delete asks for confirmation and reloads after
 * success, and export copies TIFF files into the export directory. onPrepareOptionsMenu hides both
 * actions while the item has no images.
 */
package com.sellerex.hbi120;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterex.utilslibrary.FileStructure;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardViewImageActivity extends android.support.v7.app.AppCompatActivity {
    private static String logTag = "CardViewImageActivity";
    ProgressDialog progressDialog;
    DatabaseHelper imageDatabase;
    ImageListAdapter imageAdapter;
    private final int spanCount = 3;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onCreateOptionsMenu; setMenuItemVisible relies on it, so it works only once the menu
     * exists.
     */
    private Menu optionsMenu;
    Context context;
    /**
     * Zero unless the intent carries extras.
     */
    long sessionId = 0, itemId = 0;
    private ImageView headerImage;
    private TextView sessionNameView;
    private TextView itemNameView;
    TextView imageCountView;
    long imageCount;
    long pendingId;
    private Toolbar toolbar;


    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void setMenuItemVisible(int menuItemID, boolean visible) {
        MenuItem menuItem = optionsMenu.findItem(menuItemID);
        menuItem.setVisible(visible);

    }

    /**
     * Cancelable is off, so the dialog closes only through Yes, which hands the ids to
     * DeleteImagesConfirmListener, or No.
     */
    private void confirmDelete(final ArrayList<Long> markedImages) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_warning));
        builder.setMessage(getString(R.string.delete_selected_images));
        builder.setPositiveButton(getString(R.string.yes), new DeleteImagesConfirmListener(this, markedImages));
        builder.setNegativeButton(getString(R.string.no), new NoDeletionToastListener(this));
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every id is tried even after a failure, and the ternary keeps success false once any
     * deletion returns false. Only full success reloads the grid; any failure shows a failure
     * toast and leaves the grid as it was.
     */
    void deleteImages(ArrayList<Long> markedImages) {
        boolean success = true;
        for (Long markedImage : markedImages) {
            success = DatabaseHelper.imageTable.deleteImage(this, markedImage, itemId, sessionId) ? success : false;
        }

        if (success) {
            loadImages();
            Toast.makeText(context, getString(R.string.successfully_deleted_images), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.failed_to_delete_images), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call replaces the adapter and shows a new spinner dialog before starting the task.
     */
    private void loadImages() {
        imageAdapter = new ImageListAdapter(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.loading_images));
        progressDialog.show();
        new LoadImagesTask(this).execute();
    }

    /**
     * Collects the ids whose selection value is true; a null adapter leaves the list empty and
     * leads to the nothing-selected toast.
     */
    private void checkForImagesToDelete() {
        ArrayList<Long> markedImages = new ArrayList<>();
        Log.d(logTag, "checkForImagesToDelete: " + sessionId + " " + itemId);
        if (imageAdapter != null) {
            Map<Long, Boolean> selections = imageAdapter.getSelections();
            for (Map.Entry<Long, Boolean> entry : selections.entrySet()) {
                if (entry.getValue()) {
                    markedImages.add(entry.getKey());
                }
            }
        }

        if (markedImages.size() > 0) {
            confirmDelete(markedImages);
        } else {
            Toast.makeText(context, getString(R.string.no_images_selected_to_delete), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getString(R.string.title_activity_card_view_image));

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // CollapsingTitleListener receives the toolbar and is called on each app bar offset
        // change.
        appBarLayout.addOnOffsetChangedListener(new CollapsingTitleListener(this, collapsingToolbar));
    }

    /**
     * Empties the export directory of plain files, then copies each selected image's TIFF into it
     * and shows one toast for the whole run.
     */
    public void exportImages() {
        Map<Integer, String> exportList = new LinkedHashMap<Integer, String>();
        String exportDirectory = FileStructure.getExportDirectory();

        File dir = new File(exportDirectory);
        // Subdirectories are kept; each deleted file is passed to the media scanner.
        for (File child : dir.listFiles())
            if (!child.isDirectory()) {
                child.delete();
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(child)));
            }
        // Fills exportList, which is then read with each selected id narrowed to int to match its
        // key type.
        DatabaseHelper.imageTable.loadImageFilenames(sessionId, itemId, exportList);
        // imageAdapter is only set by loadImages, which runs only when the intent had extras.
        Map<Long, Boolean> exportStatus = imageAdapter.getSelections();
        boolean exportSuccess = true;
        boolean marked = false;
        for (Long key : exportStatus.keySet()) {
            if (exportStatus.get(key)) {
                marked = true;
                String name = exportList.get((int) (long) key);
                // Only a dot after the first character strips the extension: "img_01.png" becomes
                // "img_01", while ".png" stays whole.
                int index = name.lastIndexOf(".");
                if (index > 0) {
                    name = name.substring(0, index);
                }
                // The export copy always gets a .tiff name and is read from the TIFF directory
                // under the same base name.
                String exportPath = FileStructure.getExportDirectory() + File.separator + name + ".tiff";
                File exportFile = new File(exportPath);
                File tiffFile = new File(FileStructure.getTiffDirectory() + name + ".tiff");
                boolean created = true;
                boolean copied = true;
                try {
                    // createNewFile returns false when the file already exists; only an
                    // IOException counts as a failure.
                    exportFile.createNewFile();
                } catch (IOException e) {
                    created = false;
                    Log.i("exportImages", "CreateFile IOException");
                }
                try {
                    com.google.common.io.Files.copy(tiffFile, exportFile);

                } catch (IOException e) {
                    copied = false;
                    Log.i("exportImages", "Copy IOException");
                }
                // One failed create or copy makes the whole export report failure, while the
                // remaining images are still tried.
                exportSuccess = copied && created && exportSuccess;
                // The export file is passed to the media scanner even when its copy failed.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(exportFile)));
            }
        }
        // marked separates the nothing-selected case from success or failure.
        if (marked) {
            if (exportSuccess) {
                Toast.makeText(context, getString(R.string.successfully_exported_the_images), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getString(R.string.failed_to_export_the_images), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.no_images_selected_to_export), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_view_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);
        headerImage = (ImageView) findViewById(R.id.collapsingToolbarImageView);
        sessionNameView = (TextView) findViewById(R.id.sessionNameTextView);
        itemNameView = (TextView) findViewById(R.id.itemNameTextView);
        imageCountView = (TextView) findViewById(R.id.numberOfImagesTextView);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(context, getString(R.string.no_images_to_list), Toast.LENGTH_SHORT).show();
        } else {
            sessionId = bundle.getLong("sessionId");
            itemId = bundle.getLong("itemId");

            setupCollapsingToolbar();

            String sessionName = DatabaseHelper.imageTable.getSessionName(sessionId);
            sessionNameView.setText(sessionName);

            String itemName = DatabaseHelper.imageTable.getItemName(sessionId, itemId);
            itemNameView.setText(itemName);

            layoutManager = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(layoutManager);

            // The 10 dp spacing is converted to pixels for the decoration.
            recyclerView.addItemDecoration(new ImageGridSpacing(this, spanCount, dpToPx(10), true));

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            loadImages();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.card_view_image_menu, menu);
        return true;
    }

    /**
     * Handled actions return true; other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_images:
                Log.d("onOptionsItemSelected", "delete_images");
                checkForImagesToDelete();
                break;

            case R.id.export_images:
                exportImages();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Queried each time the menu is prepared, so the actions follow the item's current image
        // count.
        long itemImageCount = DatabaseHelper.imageTable.getNumberOfImages(sessionId, itemId);
        if (itemImageCount == 0) {
            setMenuItemVisible(R.id.delete_images, false);
            setMenuItemVisible(R.id.export_images, false);
        } else {
            setMenuItemVisible(R.id.delete_images, true);
            setMenuItemVisible(R.id.export_images, true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
