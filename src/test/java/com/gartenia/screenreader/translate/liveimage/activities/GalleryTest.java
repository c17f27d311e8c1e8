/*
 * Robolectric tests that drive the gallery screens as a user would. savePhotos writes five
 * solid-colour JPEGs, a share.jpg and one empty image file into the gallery folder. openGallery
 * reaches Gallery through MainScreen's open_gallery button and waits for the grid or the nothing
 * text. Each photo has its own colour, so colorIndex turns the centre pixel of any cell or pager
 * page back into that photo's index. This lets assertCells and assertTapOpensPage check both order
 * and contents. The tests cover full-size viewing, denied permission, the empty state, selection
 * with its toolbar, deleting and sharing.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenia.screenreader.translate.liveimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Jobs 10 to 12 on saved photos of distinct colours; the grid lists them newest first. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Photo i is painted COLORS[i]. Any two of these colours differ by 255 in at least one
     * channel, so the 16-per-channel tolerance in colorIndex can never match two of them.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    /**
     * Folder the gallery lists, under the external storage directory.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "GarteNia");
    /** The saved photos in the grid's order (names descending); share.jpg is written too. */
    private final ArrayList<File> saved = new ArrayList<>();

    private void savePhotos() throws Exception {
        folder.mkdirs();
        // The digit before _120000 in each name is 9 − i, so i = 0 gets the highest name. Sorting
        // names in descending order therefore puts photo 0 first, matching the order of saved.
        for (int i = 0; i < COLORS.length; i++) {
            // The first photo is large: its thumbnail takes longer than reading the small ones after it.
            Bitmap bitmap = Bitmap.createBitmap(i == 0 ? 4000 : 40, i == 0 ? 3000 : 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = new File(folder, "Image_2026010" + (9 - i) + "_120000.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // Added in the same loop order, so saved.get(i) is always the photo painted COLORS[i].
            saved.add(file);
        }
        // share.jpg is not named like a saved photo; the five-cell count in assertCells shows the
        // grid leaves it out.
        new File(folder, "share.jpg").createNewFile();
        // An empty file, as a save that failed leaves, gets no cell and no page.
        new File(folder, "Image_20260108_130000.jpg").createNewFile();
    }

    /**
     * Grants the storage permission first, because Gallery asks for it and closes on denial. It
     * then taps open_gallery and builds Gallery from the exact intent MainScreen started, so the
     * button wiring is part of what is tested.
     */
    private Gallery openGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        main.findViewById(R.id.open_gallery).performClick();
        Gallery gallery = Robolectric.buildActivity(Gallery.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // Idles the main looper until either the grid has its adapter or the nothing text is
        // visible, which covers folders with photos and folders without.
        Screens.waitFor(() -> grid.getAdapter() != null || gallery.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
        return gallery;
    }

    private static View cell(Gallery gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers only ask for visible cells; the thirty-photo test scrolls first.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int colorOf(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Reads the centre pixel of the shown bitmap; the view must hold a BitmapDrawable or the
        // cast throws.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Which of COLORS the colour is, JPEG's small losses aside. */
    private static int colorIndex(int color) {
        // Returns the first colour within 16 on every channel, or -1 if none matches. For example,
        // a decoded (250, 3, 2) gives 0, for red.
        for (int i = 0; i < COLORS.length; i++) {
            if (Math.abs(Color.red(color) - Color.red(COLORS[i])) < 16
                    && Math.abs(Color.green(color) - Color.green(COLORS[i])) < 16
                    && Math.abs(Color.blue(color) - Color.blue(COLORS[i])) < 16) {
                return i;
            }
        }
        return -1;
    }

    private void assertCells(Gallery gallery, int... photos) {
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // Checks the cell count before the contents, so an extra or missing cell fails here
        // instead of at a null view holder.
        assertEquals(photos.length, grid.getAdapter().getItemCount());
        for (int position = 0; position < photos.length; position++) {
            // photos[position] is the expected COLORS index of the photo in that cell.
            assertEquals("cell " + position, photos[position],
                    colorIndex(colorOf(cell(gallery, position).findViewById(R.id.image))));
        }
    }

    /** Taps a cell; the pager it opens has the given number of pages and shows that photo there. */
    private static LargeViewGallery assertTapOpensPage(Gallery gallery, int position, int pages, int photo) {
        // The tap must start LargeViewGallery; the pager is built from the very intent the tap
        // produced.
        cell(gallery, position).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        LargeViewGallery large = Robolectric.buildActivity(LargeViewGallery.class, intent).setup().get();
        RecyclerView pager = large.findViewById(R.id.gallery_recycler_large);
        assertEquals(pages, pager.getAdapter().getItemCount());
        // The page is fetched at the tapped position, so the pager is expected to open on that
        // photo and have it laid out.
        ImageView page = pager.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.large_image);
        assertEquals(photo, colorIndex(colorOf(page)));
        // Decoded no larger than the screen needs (the 4000 px photo too), a power of two down.
        int width = ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth();
        // The limit is twice the screen width because a power-of-two step down can stop anywhere
        // up to double the width the screen needs.
        assertTrue(width + " px", width <= 2 * large.getResources().getDisplayMetrics().widthPixels);
        return large;
    }

    private static boolean toolbarShown(Gallery gallery) {
        // All of these ids are expected to show and hide together. The first id's state is the
        // reference that every id is compared against.
        int[] toolbar = {R.id.select_all, R.id.unselect_all, R.id.delete, R.id.share, R.id.select_all_textView,
                R.id.un_select_all_textView, R.id.delete_textView, R.id.share_textView, R.id.divider_line};
        boolean shown = gallery.findViewById(toolbar[0]).getVisibility() == View.VISIBLE;
        for (int id : toolbar) {
            assertEquals(shown, gallery.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    @Test
    public void gridShowsTheSavedPhotosAndATapOpensThatPhotoFullSize() throws Exception {
        savePhotos();
        Gallery gallery = openGallery();
        // Newest first: photo 0, whose name sorts highest, takes cell 0, and so on down to photo
        // 4.
        assertCells(gallery, 0, 1, 2, 3, 4);

        for (int position = 0; position < COLORS.length; position++) {
            // Each tap expects a five-page pager that shows the tapped photo at the same position.
            LargeViewGallery large = assertTapOpensPage(gallery, position, COLORS.length, position);
            // back_upper must finish LargeViewGallery; the loop then taps the next cell on the
            // same Gallery.
            large.findViewById(R.id.back_upper).performClick();
            assertTrue(large.isFinishing());
        }
    }

    @Test
    public void deniedStoragePermissionClosesTheGallery() {
        // Built with no permission granted, so Gallery requests it on creation with request code
        // 1.
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        assertEquals(1, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Feeds a denial back directly; Gallery is expected to show the toast and finish.
        gallery.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Required", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void withoutSavedPhotosTheNothingTextShows() throws Exception {
        // Nothing is saved first, so the gallery has no photo to list.
        Gallery gallery = openGallery();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.nothing).getVisibility());
    }

    @Test
    public void selectionKeepsTheToolbarInStep() throws Exception {
        savePhotos();
        Gallery gallery = openGallery();
        // With no selection, the whole toolbar is hidden.
        assertFalse(toolbarShown(gallery));
        // A long press starts selection with cell 1 and shows the toolbar. Its check mark appears
        // only after the looper runs, hence the wait.
        cell(gallery, 1).performLongClick();
        assertTrue(toolbarShown(gallery));
        Screens.waitFor(() -> cell(gallery, 1).findViewById(R.id.selected).getVisibility() == View.VISIBLE);

        // With everything selected, a tap on cell 0 unselects only that cell, so the toolbar
        // stays. un_select_all_textView then clears the rest and hides it.
        gallery.findViewById(R.id.select_all).performClick();
        cell(gallery, 0).performClick();
        assertTrue(toolbarShown(gallery));
        gallery.findViewById(R.id.un_select_all_textView).performClick();
        assertFalse(toolbarShown(gallery));

        // A long press followed by a tap on the same cell leaves nothing selected, which also
        // hides the toolbar.
        cell(gallery, 2).performLongClick();
        cell(gallery, 2).performClick();
        assertFalse(toolbarShown(gallery));
    }

    /**
     * Idles until the target row is bound, so a following findViewHolderForAdapterPosition call
     * gets a holder.
     */
    private static void scrollTo(RecyclerView grid, int position) throws InterruptedException {
        grid.scrollToPosition(position);
        Screens.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
    }

    @Test
    public void checkMarksLeaveWithSelectionModeOnRowsScrolledInLater() throws Exception {
        // Thirty identical photos are written, with names built from 10 + i. Rows past the first
        // screen are bound only when scrolled to.
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "Image_202601" + (10 + i) + "_120000.jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        Gallery gallery = openGallery();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        cell(gallery, 0).performLongClick();
        gallery.findViewById(R.id.select_all).performClick();
        // Scrolling to row 29 and back binds every row while all rows are selected, so views are
        // recycled with their check marks on.
        scrollTo(grid, 29);
        scrollTo(grid, 0);
        // unselect_all ends selection mode. Idling for a second lets any delayed update run before
        // the final scroll.
        gallery.findViewById(R.id.unselect_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scrollTo(grid, 29);
        // Every row on screen after the scroll, including views rebound from recycled ones, must
        // have its check mark hidden.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("row " + i, View.GONE, grid.getChildAt(i).findViewById(R.id.selected).getVisibility());
        }
    }

    @Test
    public void deleteRemovesTheSelectedPhotosAndTheirCells() throws Exception {
        savePhotos();
        Gallery gallery = openGallery();
        // Selects photos 1 and 3: the long press starts selection with cell 1, and the tap adds
        // cell 3.
        cell(gallery, 1).performLongClick();
        cell(gallery, 3).performClick();
        gallery.findViewById(R.id.delete).performClick();
        // Confirms the delete dialog, then idles so the deletion and the grid refresh finish
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.get(1).exists() || saved.get(3).exists());
        assertTrue(saved.get(0).exists() && saved.get(2).exists() && saved.get(4).exists());
        // Three cells remain, still newest first: photos 0, 2 and 4.
        assertCells(gallery, 0, 2, 4);
        assertFalse(toolbarShown(gallery));

        // The full-size pager follows the deletion too.
        assertTapOpensPage(gallery, 2, 3, 4);
    }

    @Test
    public void shareOffersAContentUriForEachSelectedPhoto() throws Exception {
        savePhotos();
        Gallery gallery = openGallery();
        // Selects photos 0 and 2.
        cell(gallery, 0).performLongClick();
        cell(gallery, 2).performClick();
        // The label share_textView starts sharing too. The started intent is a chooser that
        // carries the send intent in EXTRA_INTENT.
        gallery.findViewById(R.id.share_textView).performClick();
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            // Each uri comes from the app's file provider authority, not from a file path.
            assertEquals(gallery.getString(R.string.file_provider_authority), uris.get(i).getAuthority());
            // Uris follow the grid order of the selection: uri i names photo 2·i, so photo 0 and
            // then photo 2.
            assertTrue(uris.get(i).toString(), uris.get(i).getPath().endsWith("/" + saved.get(2 * i).getName()));
        }
    }
}
