/*
 * Drives the browsing screens end to end under Robolectric. Each test saves sessions, items and
 * images through save and starts a screen with start and the extras its caller would pass. It then
 * clicks cards, menus and dialog buttons and checks the database, the TIFF files and the views.
 * Views may fill after start returns, so card and waitFor idle the main looper until the wanted
 * holder, bitmap or title appears. In every list the most recently saved entry sits at adapter
 * position 0, which is why older sessions, items and images are looked up at position 1.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session, item and image screens, opened with the extras their callers pass, over sessions,
 * items and images saved the way the scan screen saves them (SessionDatabase inserts, Image.exportTiff).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * Robolectric's application, used as the context for the folders, the database helper and
     * every intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SessionDatabase db;

    @Before
    public void setUp() throws Exception {
        // The helper, SessionDatabase and the logger keep their handles in statics; each test has fresh storage.
        UserTestSupport.resetProcessState();
        // Creates the storage folders that tiff, the export test and the activity log use; the
        // helper is then created and its static imageTable becomes db.
        FileStructure.createDirectories(app, true);
        DatabaseHelper.getInstance(app);
        db = DatabaseHelper.imageTable;
    }

    /** Saves image n of session/item as the scan screen does and returns its row id. */
    private long save(String session, String item, int n) {
        // getSessionId returns 0 when no such session exists, so only the first image saved into a
        // session creates it. Its time is then 10:1n, which is why S1, made by image 1, shows
        // 10:11.
        long sessionId = db.getSessionId(session);
        if (sessionId == 0) sessionId = db.insertSession(session, "01-02-2024", "10:1" + n);
        // Items are looked up within their session, so item A of S1 and item A of S2 are separate
        // rows.
        long itemId = db.getItemId(item, sessionId);
        if (itemId == 0) itemId = db.insertItem(item, sessionId, null);
        Image image = new Image(1, 43, System.currentTimeMillis(), 2, 4, 12);
        // Eight rasters of twelve pixels, which ViewImageActivity later shows as a 12 by 8 bitmap.
        image.pixels = Image.generateTestPattern(8, 12);
        for (int r = 0; r < 8; r++) image.addRaster();
        image.computeRange();
        String name = "image" + n;
        // The TIFF goes to the path tiff builds for the same session, item and name, so the
        // deletion and export tests can check that file. The row stores the name from
        // buildTiffFileName, a JPEG thumbnail, image time 10:2n and user admin.
        image.exportTiff(tiff(session, item, n).getPath());
        return db.insertImage(db.buildTiffFileName(session, item, name), name, sessionId, itemId,
                image.toJpegBytes(), "01-02-2024", "10:2" + n, "admin");
    }

    private File tiff(String session, String item, int n) {
        // The screens look for this file, so deleting it makes ViewImageActivity report it
        // missing.
        return new File(FileStructure.getTiffDirectory() + db.buildBaseName(session, item, "image" + n) + ".tiff");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Unlike the helper in the controller test, this one fails after 20 seconds of real time.
        // Each round advances the looper clock by 50 ms, so delayed posts also run, and then
        // checks the condition.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // AppPreferences is built on the activity object before setup drives it through create,
        // start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        new AppPreferences(controller.get());
        return controller.setup().get();
    }

    private Intent intent(Class<?> type, Object... extras) {
        Intent intent = new Intent(app, type);
        // Extras come as name/value pairs and each value is unboxed as a long, so callers pass
        // long ids only; a boxed Integer would throw ClassCastException. With no pairs the intent
        // carries no extras.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (long) extras[i + 1]);
        return intent;
    }

    private static RecyclerView.ViewHolder card(RecyclerView list, int position) throws InterruptedException {
        // The adapter and the bound holder may not exist right after start, so this waits for both
        // before returning the holder.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private static void answer(int button) {
        // Idling afterwards runs whatever the button handler posted before the test checks toasts
        // or the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the message of the latest support-library alert and presses its OK button. */
    private static void closeAlert(String message) {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(ImageView view) {
        // Null when the view has no drawable or has a drawable of another kind, so waiting for a
        // non-null value means waiting for the first bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void sessionsListShowsEachSessionAndOpensIt() throws Exception {
        save("S1", "A", 1);
        // S1 gets items A and B, with B's image marked suspicious; S2 gets one plain item.
        long suspicious = save("S1", "B", 2);
        db.updateImageSuspicious(db.getSessionId("S1"), db.getItemId("B", db.getSessionId("S1")), suspicious, 1);
        save("S2", "A", 3);

        CardViewSessionActivity activity = start(CardViewSessionActivity.class, intent(CardViewSessionActivity.class));
        // S2 was saved last and sits at position 0, with S1 at 1.
        SessionViewHolder s1 = (SessionViewHolder) card(activity.recyclerView, 1);
        SessionViewHolder s2 = (SessionViewHolder) card(activity.recyclerView, 0);

        assertEquals("Sessions: 2 sessions", activity.getTitle().toString());
        assertEquals("S1", s1.nameView.getText().toString());
        assertEquals("01-02-2024 10:11", s1.dateView.getText().toString());
        assertEquals("2 items", s1.countView.getText().toString());
        assertEquals("There are 1 suspicious images", s1.suspiciousView.getText().toString());
        assertEquals(View.GONE, s2.suspiciousView.getVisibility());
        // a card recycled from a session without suspicious images shows the warning again
        activity.recyclerView.getAdapter().onBindViewHolder(s2, 1);
        assertEquals(View.VISIBLE, s2.suspiciousView.getVisibility());

        s1.cardView.performClick();
        // The click starts the item grid with the tapped session's id.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardViewItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(db.getSessionId("S1"), next.getLongExtra("sessionId", 0));
    }

    @Test
    public void selectedSessionsAreDeletedOnlyOnYes() throws Exception {
        save("S1", "A", 1);
        save("S2", "A", 2);
        long s1 = db.getSessionId("S1");
        CardViewSessionActivity activity = start(CardViewSessionActivity.class, intent(CardViewSessionActivity.class));
        SessionViewHolder card = (SessionViewHolder) card(activity.recyclerView, 1);

        // With nothing checked, the menu only shows a toast and opens no dialog.
        menu(activity, R.id.delete_sessions);
        assertEquals("No sessions selected to delete", ShadowToast.getTextOfLatestToast());

        card.checkBox.performClick();
        menu(activity, R.id.delete_sessions);
        // Answering No keeps every row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No sessions were deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(db.hasSessionId(s1));

        menu(activity, R.id.delete_sessions);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sessions successfully deleted", ShadowToast.getTextOfLatestToast());
        // Yes removes the session's row and its TIFF file and leaves the other session's file in
        // place.
        assertFalse(db.hasSessionId(s1));
        assertFalse(tiff("S1", "A", 1).exists());
        assertTrue(tiff("S2", "A", 2).exists());
        // The title count updates after the deletion, so it is awaited rather than read at once.
        waitFor(() -> "Sessions: 1 sessions".equals(activity.getTitle().toString()));
    }

    @Test
    public void itemsGridShowsEachItemAndOpensIt() throws Exception {
        save("S1", "A", 1);
        // Item A gets two images, the second marked suspicious, plus a description and a camera
        // thumbnail taken from that image's thumbnail; item B gets none of these.
        long suspicious = save("S1", "A", 2);
        save("S1", "B", 3);
        long session = db.getSessionId("S1");
        long a = db.getItemId("A", session);
        db.updateImageSuspicious(session, a, suspicious, 1);
        db.updateItemDescription(session, a, "red case");
        db.insertItemCameraThumbnail(a, session, db.getThumbnailImage(suspicious), "A.jpg");

        CardViewItemActivity activity = start(CardViewItemActivity.class, intent(CardViewItemActivity.class, "sessionId", session));
        // B, saved last, is at position 0 and A is at 1.
        ItemViewHolder itemA = (ItemViewHolder) card(activity.recyclerView, 1);
        ItemViewHolder itemB = (ItemViewHolder) card(activity.recyclerView, 0);

        assertEquals("Items: 2 items", activity.getTitle().toString());
        assertEquals("A", itemA.nameView.getText().toString());
        assertEquals("2 images", itemA.imagesCountView.getText().toString());
        assertEquals("red case", itemA.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, itemA.suspiciousView.getVisibility());
        assertNotNull(bitmap(itemA.thumbnailView));
        // An item without a description shows a placeholder, and one without a camera thumbnail
        // has no bitmap.
        assertEquals("<no description>", itemB.descriptionView.getText().toString());
        assertEquals(View.GONE, itemB.suspiciousView.getVisibility());
        assertNull(bitmap(itemB.thumbnailView));

        // Tapping the thumbnail opens the image grid with both the item id and the session id.
        itemA.thumbnailView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardViewImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a, next.getLongExtra("itemId", 0));
        assertEquals(session, next.getLongExtra("sessionId", 0));
    }

    @Test
    public void selectedItemsAreDeletedOnlyOnYes() throws Exception {
        save("S1", "A", 1);
        save("S1", "B", 2);
        long session = db.getSessionId("S1");
        long b = db.getItemId("B", session);
        CardViewItemActivity activity = start(CardViewItemActivity.class, intent(CardViewItemActivity.class, "sessionId", session));
        // Position 0 is item B, the one later checked for deletion.
        ItemViewHolder card = (ItemViewHolder) card(activity.recyclerView, 0);

        menu(activity, R.id.delete_items);
        assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());

        card.selectBox.performClick();
        menu(activity, R.id.delete_items);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No items were deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(db.hasItem(b, session));

        menu(activity, R.id.delete_items);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Items successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(db.hasItem(b, session));
        // Only B's TIFF is removed; A's stays.
        assertFalse(tiff("S1", "B", 2).exists());
        assertTrue(tiff("S1", "A", 1).exists());
        waitFor(() -> "Items: 1 items".equals(activity.getTitle().toString()));
    }

    @Test
    public void imagesGridShowsImagesSavesSuspiciousAndOpensOne() throws Exception {
        save("S1", "A", 1);
        long image2 = save("S1", "A", 2);
        long session = db.getSessionId("S1");
        long item = db.getItemId("A", session);
        // An activity logger for the application; the suspicious toggle below is checked against
        // its log file under the root folder.
        new ActivityLogger(app);

        CardViewImageActivity activity = start(CardViewImageActivity.class,
                intent(CardViewImageActivity.class, "itemId", item, "sessionId", session));
        // Position 0 is image2, the later of the two.
        ImageViewHolder card = (ImageViewHolder) card(activity.recyclerView, 0);

        assertEquals("S1", text(activity, R.id.sessionNameTextView));
        assertEquals("A", text(activity, R.id.itemNameTextView));
        assertEquals("2 Images", text(activity, R.id.numberOfImagesTextView));
        assertEquals("image2", card.nameView.getText().toString());
        assertEquals("01-02-2024", card.dateView.getText().toString());
        assertEquals("10:22", card.timeView.getText().toString());
        assertNotNull(bitmap(card.thumbnailView));

        // Checking the box marks the row suspicious and writes a Suspicious entry to the log;
        // unchecking it clears the flag.
        card.suspiciousBox.performClick();
        assertTrue(db.isImageSuspicious(image2));
        assertTrue(new String(Files.readAllBytes(new File(FileStructure.getRootDirectory(), "HBIActivityLog.csv").toPath()))
                .contains("Suspicious"));
        card.suspiciousBox.performClick();
        assertFalse(db.isImageSuspicious(image2));

        // The thumbnail opens the single-image viewer with this image's id.
        card.thumbnailView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(image2, next.getLongExtra("imageId", 0));
    }

    @Test
    public void selectedImagesAreDeletedOnlyOnYes() throws Exception {
        long image1 = save("S1", "A", 1);
        long image2 = save("S1", "A", 2);
        long session = db.getSessionId("S1");
        CardViewImageActivity activity = start(CardViewImageActivity.class,
                intent(CardViewImageActivity.class, "itemId", db.getItemId("A", session), "sessionId", session));
        // image2, at position 0, is the one selected for deletion.
        ImageViewHolder card = (ImageViewHolder) card(activity.recyclerView, 0);

        menu(activity, R.id.delete_images);
        assertEquals("No images selected to delete", ShadowToast.getTextOfLatestToast());

        card.selectBox.performClick();
        menu(activity, R.id.delete_images);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No images were deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(db.hasImage(image2));

        menu(activity, R.id.delete_images);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Images successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(db.hasImage(image2));
        // Only the deleted image's TIFF goes; image1 keeps its row.
        assertFalse(tiff("S1", "A", 2).exists());
        assertTrue(db.hasImage(image1));
        waitFor(() -> "1 Images".equals(text(activity, R.id.numberOfImagesTextView)));
        // deleting an image whose row is already gone
        db.deleteImage(app, image2, db.getItemId("A", session), session);
        assertTrue(db.hasImage(image1));
    }

    @Test
    public void exportCopiesTheSelectedTiffsIntoAnEmptiedExportFolder() throws Exception {
        save("S1", "A", 1);
        save("S1", "A", 2);
        long session = db.getSessionId("S1");
        // A leftover file in the export folder, used to show that export empties the folder.
        File stale = new File(FileStructure.getExportDirectory(), "old.tiff");
        assertTrue(stale.createNewFile());
        CardViewImageActivity activity = start(CardViewImageActivity.class,
                intent(CardViewImageActivity.class, "itemId", db.getItemId("A", session), "sessionId", session));
        ImageViewHolder card = (ImageViewHolder) card(activity.recyclerView, 1);

        menu(activity, R.id.export_images);
        assertEquals("No images selected to export", ShadowToast.getTextOfLatestToast());
        // The stale file is gone even though nothing was exported.
        assertFalse(stale.exists());

        card.selectBox.performClick();
        menu(activity, R.id.export_images);
        assertEquals("The images were successfully exported", ShadowToast.getTextOfLatestToast());
        File exported = new File(FileStructure.getExportDirectory(), tiff("S1", "A", 1).getName());
        // The export is a byte-for-byte copy of the stored TIFF under the same file name, and it
        // is the only file left in the folder.
        assertArrayEquals(Files.readAllBytes(tiff("S1", "A", 1).toPath()), Files.readAllBytes(exported.toPath()));
        assertEquals(1, new File(FileStructure.getExportDirectory()).listFiles(File::isFile).length);
    }

    @Test
    public void viewImageShowsTheTiffAndRedrawsOnLevelBars() throws Exception {
        long image = save("S1", "A", 1);
        ViewImageActivity activity = start(ViewImageActivity.class, intent(ViewImageActivity.class, "imageId", image));
        // The bitmap appears only after the TIFF is loaded, hence the wait.
        waitFor(() -> bitmap(activity.imageView) != null);

        Bitmap shown = bitmap(activity.imageView);
        // Twelve pixels per raster across and eight rasters down, as save wrote them.
        assertEquals(12, shown.getWidth());
        assertEquals(8, shown.getHeight());
        assertTrue(activity.getTitle().toString().endsWith(" - image1"));

        SeekBar hi = activity.findViewById(R.id.viewImageSeekBarH);
        hi.setProgress(100);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly;
        // releasing the high bar sets maxLevel and replaces the shown bitmap.
        shadowOf(hi).getOnSeekBarChangeListener().onStopTrackingTouch(hi);
        assertEquals(100, activity.maxLevel);
        assertNotSame(shown, bitmap(activity.imageView));
        SeekBar lo = activity.findViewById(R.id.viewImageSeekBarL);
        lo.setProgress(40);
        shadowOf(lo).getOnSeekBarChangeListener().onStopTrackingTouch(lo);
        assertEquals(40, activity.minLevel);
    }

    @Test
    public void reviewStepsThroughTheItemImagesFromTheLast() throws Exception {
        save("S1", "A", 1);
        save("S1", "A", 2);
        long session = db.getSessionId("S1");
        ReviewImagesActivity activity = start(ReviewImagesActivity.class,
                intent(ReviewImagesActivity.class, "sessionId", session, "itemId", db.getItemId("A", session)));
        waitFor(() -> bitmap(activity.reviewImageView) != null);
        // The review starts on the item's last image, image2.
        assertTrue(activity.getTitle().toString().endsWith(" - image2"));

        Bitmap last = bitmap(activity.reviewImageView);
        // The right button steps back to image1.
        activity.findViewById(R.id.rightButton).performClick();
        waitFor(() -> bitmap(activity.reviewImageView) != last);
        assertTrue(activity.getTitle().toString().endsWith(" - image1"));

        activity.findViewById(R.id.leftButton).performClick();
        activity.findViewById(R.id.leftButton).performClick();
        // Two left presses starting from image1 end on image1 again.
        waitFor(() -> activity.getTitle().toString().endsWith(" - image1"));
    }

    @Test
    public void compareOffersTheOtherImagesAndShowsThePickSideBySide() throws Exception {
        save("S1", "A", 1);
        long picked = save("S1", "A", 2);
        long current = save("S1", "A", 3);
        long session = db.getSessionId("S1");
        long item = db.getItemId("A", session);

        // The chooser gets the current image, image3, and lists the two others, so image2, the
        // newer of them, is at position 0.
        CardViewChooseImageActivity chooser = start(CardViewChooseImageActivity.class,
                intent(CardViewChooseImageActivity.class, "sessionId", session, "itemId", item, "imageId", current));
        ChooseImageViewHolder card = (ChooseImageViewHolder) card(chooser.recyclerView, 0);
        assertEquals(2, chooser.recyclerView.getAdapter().getItemCount());
        assertEquals("image2", card.nameView.getText().toString());
        card.thumbnail.performClick();
        // Picking opens the compare screen with the pick as selectedImageId and the current image
        // as imageId; the test then starts it with that same intent.
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(QuickCompareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picked, next.getLongExtra("selectedImageId", 0));
        assertEquals(current, next.getLongExtra("imageId", 0));

        QuickCompareActivity compare = start(QuickCompareActivity.class, next);
        // Both panes must have bitmaps before the labels and bars are checked.
        waitFor(() -> bitmap(compare.leftImageView) != null && bitmap(compare.rightImageView) != null);
        assertEquals("image2", text(compare, R.id.textViewLeft));
        assertEquals("Current image", text(compare, R.id.textViewRight));

        Bitmap right = bitmap(compare.rightImageView);
        SeekBar bar = compare.findViewById(R.id.rightPaneLoContrastThresholdSeekBar);
        bar.setProgress(60);
        // Releasing the right pane's low bar sets rightMinLevel and redraws that pane with a new
        // bitmap.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(60, compare.rightMinLevel);
        assertNotSame(right, bitmap(compare.rightImageView));
    }

    @Test
    public void itemSavedWithACameraThumbnailKeepsIt() {
        long session = db.insertSession("S1", "01-02-2024", "10:00");
        // A camera thumbnail passed at insert is stored with the item.
        long item = db.insertItem("A", session, new byte[]{1, 2, 3});
        assertTrue(item > 0);
        Map thumbnails = new HashMap();
        db.loadThumbnailPhotos(session, thumbnails);
        // The map is keyed by the item id as an int, so the lookup uses an Integer key; a Long key
        // would find nothing.
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) thumbnails.get((int) item));
    }

    @Test
    public void emptyListsShowTheirMessage() throws Exception {
        start(CardViewSessionActivity.class, intent(CardViewSessionActivity.class));
        assertTrue(ShadowToast.showedToast("No sessions to list"));
        // Started without extras, the item screen finds no items.
        start(CardViewItemActivity.class, intent(CardViewItemActivity.class));
        assertTrue(ShadowToast.showedToast("No items to list"));
        int shown = ShadowToast.shownToastCount();
        // Without extras the two image screens together add two toasts, and the later one, from
        // the chooser, reads No images to list.
        start(CardViewImageActivity.class, intent(CardViewImageActivity.class));
        start(CardViewChooseImageActivity.class, intent(CardViewChooseImageActivity.class));
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("No images to list", ShadowToast.getTextOfLatestToast());

        long session = db.insertSession("S1", "01-02-2024", "10:00");
        long item = db.insertItem("A", session, null);
        CardViewImageActivity images = start(CardViewImageActivity.class,
                intent(CardViewImageActivity.class, "itemId", item, "sessionId", session));
        // The toolbar menu is inflated after start, so the test waits for it; with no images both
        // export and delete stay hidden.
        waitFor(() -> ((Toolbar) images.findViewById(R.id.toolbar)).getMenu().findItem(R.id.export_images) != null);
        assertFalse(((Toolbar) images.findViewById(R.id.toolbar)).getMenu().findItem(R.id.export_images).isVisible());
        assertFalse(((Toolbar) images.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete_images).isVisible());

        ReviewImagesActivity review = start(ReviewImagesActivity.class,
                intent(ReviewImagesActivity.class, "sessionId", session, "itemId", item));
        // Review with no images shows an alert, and the screen is finishing once OK is pressed.
        closeAlert("No images to display.");
        assertTrue(review.isFinishing());
    }

    @Test
    public void viewImageErrorClosesTheScreen() {
        long image = save("S1", "A", 1);
        // The row stays but its TIFF is removed, so the viewer reports the missing file by name
        // and is finishing after OK.
        assertTrue(tiff("S1", "A", 1).delete());
        ViewImageActivity activity = start(ViewImageActivity.class, intent(ViewImageActivity.class, "imageId", image));
        closeAlert("The image file S1_A_image1.tiff does not exist.");
        assertTrue(activity.isFinishing());
    }
}
