/*
 * Drives the photo-picking gallery and the saved-image list under Robolectric with native graphics
 * on a 360x640dp xhdpi screen, which is 720x1280 pixels. Each test puts pictures on emulated
 * external storage and in the media store through the Device helpers, grants storage, builds the
 * activity and waits for its background load before it taps views. PVMS_Utill.selectedPath and
 * PVMS_Utill.imagesPath are static and outlive a test, so tests that read them clear them first.
 * The gallery's save writes numbered JPEGs into the temp images folder, and the image list scans
 * that folder.
 */
package com.solnemex.mypicstatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 8 and 9: the gallery and the image list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The temp images folder sits inside the app folder on external storage, and both names come
     * from string resources, so the tests look where the gallery writes and the list reads.
     */
    private static File tempImages(Context context) {
        return new File(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder)),
                context.getString(R.string.temp_images));
    }

    /**
     * Writes an EXIF orientation tag into an existing JPEG in place, so the picture must already
     * exist.
     */
    private static void orient(File picture, int orientation) throws Exception {
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** Scrolls the list to the item at the position and taps it through its view holder. */
    private static void tap(RecyclerView list, int position) {
        // Scrolling first makes the holder exist; findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        list.scrollToPosition(position);
        // The short idle lets the scroll and layout run, so the holder for the position is bound.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The final idle runs whatever the click posted, such as toasts or adapter updates.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a JPEG's pixel size without decoding its pixels: with inJustDecodeBounds set,
     * decodeFile fills only outWidth and outHeight.
     */
    private static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void pickEightRemoveFromTheStripAndDoneSavesThemTurnedAndFitted() throws Exception {
        // Cleared because the selection is static and other tests fill it.
        PVMS_Utill.selectedPath.clear();
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        List<File> pictures = new ArrayList<>();
        // Nine 360x240 pictures, one more than the pick limit, each a different shade of red.
        for (int i = 0; i < 9; i++) {
            pictures.add(Device.picture(trip, "p" + i + ".jpg", 360, 240, Color.rgb(20 * i, 0, 0)));
        }
        // Picture 1 gets a 90-degree EXIF turn, so its saved copy must come out portrait.
        orient(pictures.get(1), ExifInterface.ORIENTATION_ROTATE_90);
        Device.mediaStore("Trip", pictures);
        Device.grantStorage();
        // Started directly, as the player's select starts it; the lyrics state it leaves isn't read by the gallery.
        final PVMS_Gallery gallery = Robolectric.buildActivity(PVMS_Gallery.class).setup().get();
        // The grid is filled off the main thread, so the adapter appears only after the load.
        Device.waitFor(() -> gallery.rcv_content.getAdapter() != null);
        assertEquals(9, gallery.rcv_content.getAdapter().getItemCount());

        // The grid is newest first: position p shows pictures[8 - p].
        for (int p = 0; p < 9; p++) {
            // Tapping positions 0 to 8 picks pictures 8 down to 0; the ninth tap, on picture 0, is
            // refused with the limit toast formatted with 8.
            tap(gallery.rcv_content, p);
        }
        assertEquals(String.format(gallery.getString(R.string.limit_exceeded), 8), ShadowToast.getTextOfLatestToast());
        assertEquals(8, PVMS_Utill.selectedPath.size());

        // Position 0 of the strip of picks is picture 8, the first one picked; tapping it removes
        // that pick, which leaves pictures 7 to 1.
        tap(gallery.rcv_selected, 0);
        assertEquals(7, PVMS_Utill.selectedPath.size());
        assertFalse(PVMS_Utill.selectedPath.contains(pictures.get(8).getAbsolutePath()));
        // With seven picks, done is refused with the limit toast and shows no dialog, so done
        // needs the full eight.
        gallery.img_done.performClick();
        assertEquals(gallery.getString(R.string.limit), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Grid position 8 is picture 0, which brings the picks back to eight.
        tap(gallery.rcv_content, 8);
        gallery.img_done.performClick();
        // Saving runs off the main thread, and the image list starts only after the picks are
        // written.
        Device.waitFor(() -> Device.started(gallery) != null);
        assertEquals(PVMS_Image_List.class.getName(), Device.started(gallery).getComponent().getClassName());
        // Picked: pictures 7 to 1, then 0; the 90-degree one (picture 1) is 6.jpg and stands up.
        for (int i = 0; i < 8; i++) {
            // Each 360x240 pick is scaled to the 720-pixel screen width, giving 720x480. The
            // turned one is 240x360 after rotation and scales to 720x1080, which still fits the
            // 1280 height.
            int[] saved = size(new File(tempImages(gallery), i + ".jpg"));
            assertEquals("" + i, Arrays.toString(i == 6 ? new int[]{720, 1080} : new int[]{720, 480}),
                    Arrays.toString(saved));
        }
    }

    @Test
    public void imageListShowsTheSavedImagesDoneOpensThemesBackReturnsToTheGallery() throws Exception {
        // imagesPath is static and the list fills it, so it is cleared before the equality check
        // below.
        PVMS_Utill.imagesPath.clear();
        Device.grantStorage();
        // The device's pictures, for the gallery that back returns to.
        Device.mediaStore("Trip", Collections.singletonList(
                Device.picture(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip"), "p.jpg", 30, 20, Color.RED)));
        // What the gallery's save leaves (run in the test above): 0.jpg to 7.jpg in the temp images folder.
        File temp = tempImages(Device.app());
        // The files are written as 0.jpg to 7.jpg, which is the order the list must hold their
        // paths in.
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            saved.add(Device.picture(temp, i + ".jpg", 720, 480, Color.BLUE).getAbsolutePath());
        }
        final PVMS_Image_List list = Robolectric.buildActivity(PVMS_Image_List.class).setup().get();
        Device.waitFor(() -> list.rcv_images.getAdapter() != null);
        assertEquals(8, list.rcv_images.getAdapter().getItemCount());
        // Checks order as well as content: the list's scan yields the same absolute paths in the
        // same order.
        assertEquals(saved, PVMS_Utill.imagesPath);

        // Done moves on to the theme screen.
        list.img_done.performClick();
        Device.next(list, PVMS_Animation_Cat.class);

        // Back empties the static path list, finishes the list and returns to the gallery.
        list.onBackPressed();
        assertTrue(PVMS_Utill.imagesPath.isEmpty());
        assertTrue(list.isFinishing());
        Device.next(list, PVMS_Gallery.class);
    }

    @Test
    public void exifOrientationGivesTheTurn() throws Exception {
        // Only create() is run, as the test calls the orientation method directly and needs none
        // of the gallery's load.
        PVMS_Gallery gallery = Robolectric.buildActivity(PVMS_Gallery.class).create().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File plain = Device.picture(dir, "plain.jpg", 40, 30, Color.RED);
        // A picture with no orientation tag reads as 0 degrees.
        assertEquals(0, gallery.getCameraPhotoOrientation(gallery, plain.getAbsolutePath()));
        // Each pair is an EXIF orientation tag and the degrees the method must return for it.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] c : cases) {
            File picture = Device.picture(dir, "r" + c[1] + ".jpg", 40, 30, Color.RED);
            orient(picture, c[0]);
            assertEquals(c[1], gallery.getCameraPhotoOrientation(gallery, picture.getAbsolutePath()));
        }
    }

    @Test
    public void bitmapResizeFitsWideAndTallPicturesToTheScreen() {
        PVMS_Gallery gallery = Robolectric.buildActivity(PVMS_Gallery.class).create().get();
        // On a 720x1280 screen a 2000x1000 picture is limited by width: a scale of 720/2000 = 0.36
        // gives 720x360.
        Bitmap wide = gallery.bitmapResize(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(720, wide.getWidth());
        assertEquals(360, wide.getHeight());
        // A 1000x2000 picture is limited by height: a scale of 1280/2000 = 0.64 gives 640x1280.
        Bitmap tall = gallery.bitmapResize(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(640, tall.getWidth());
        assertEquals(1280, tall.getHeight());
    }

    @Test
    public void imageListScansOnlyJpgFilesInNameOrder() throws Exception {
        PVMS_Utill.imagesPath.clear();
        File temp = tempImages(Device.app());
        // Three JPEGs whose extensions differ only in case; all three are listed.
        for (String name : new String[]{"b.jpg", "B.JPG", "a.Jpg"}) {
            Device.picture(temp, name, 30, 20, Color.GREEN);
        }
        // Empty files ending in .jpeg or .png, and one named just jpg with no extension; none of
        // them is listed.
        for (String name : new String[]{"c.jpeg", "d.png", "jpg"}) {
            assertTrue(new File(temp, name).createNewFile());
        }
        final PVMS_Image_List list = Robolectric.buildActivity(PVMS_Image_List.class).setup().get();
        Device.waitFor(() -> list.rcv_images.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (String path : PVMS_Utill.imagesPath) {
            names.add(new File(path).getName());
        }
        // The order is case-sensitive string order, where uppercase B sorts before lowercase a and
        // b.
        assertEquals(Arrays.asList("B.JPG", "a.Jpg", "b.jpg"), names);
    }

    @Test
    public void aDeviceWithNoPicturesShowsNoAlbumsUntilOneIsAdded() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        List<File> pictures = new ArrayList<>();
        // The media store gets an empty list for the album. The same list is added to later, and
        // the notify below makes the gallery read it again.
        Device.mediaStore("Trip", pictures);
        Device.grantStorage();
        final PVMS_Gallery gallery = Robolectric.buildActivity(PVMS_Gallery.class).setup().get();
        // Waits for the load thread to have run and ended rather than for an adapter, since with
        // no pictures no adapter is set.
        Device.waitFor(() -> gallery.thread1 != null && !gallery.thread1.isAlive());
        // Runs anything the load posted before the check that no album adapter was set.
        ShadowLooper.idleMainLooper();
        assertNull(gallery.rcv_folder.getAdapter());

        pictures.add(Device.picture(trip, "p.jpg", 30, 20, Color.RED));
        // Reports a change on the external images URI, and the gallery's content observer reloads
        // on it.
        gallery.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        Device.waitFor(() -> gallery.rcv_content.getAdapter() != null);
        // The new picture gives one album.
        assertEquals(1, gallery.rcv_folder.getAdapter().getItemCount());
    }

    @Test
    public void doneSkipsAPickThatCanNoLongerBeDecoded() throws Exception {
        PVMS_Utill.selectedPath.clear();
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        // The eight picks go straight into the static selection, so the gallery needs no media
        // store or grant, only create().
        for (int i = 0; i < 8; i++) {
            PVMS_Utill.selectedPath.add(Device.picture(trip, "p" + i + ".jpg", 36, 24, Color.RED).getAbsolutePath());
        }
        final PVMS_Gallery gallery = Robolectric.buildActivity(PVMS_Gallery.class).create().get();
        // The first pick is deleted after it was picked.
        assertTrue(new File(PVMS_Utill.selectedPath.get(0)).delete());
        gallery.img_done.performClick();
        Device.waitFor(() -> Device.started(gallery) != null);
        assertEquals(PVMS_Image_List.class.getName(), Device.started(gallery).getComponent().getClassName());
        // The missing pick leaves no 0.jpg while 7.jpg is still written, so each saved name keeps
        // its pick's position instead of closing the gap.
        assertFalse(new File(tempImages(gallery), "0.jpg").exists());
        assertTrue(new File(tempImages(gallery), "7.jpg").exists());
    }

    @Test
    public void stopLeavesNoMediaObserverAfterAlbumTaps() throws Exception {
        Device.mediaStore("Trip", Collections.singletonList(Device.picture(
                new File(Environment.getExternalStorageDirectory(), "Pictures/Trip"), "p.jpg", 30, 20, Color.RED)));
        Device.grantStorage();
        ActivityController<PVMS_Gallery> controller = Robolectric.buildActivity(PVMS_Gallery.class).setup();
        final PVMS_Gallery gallery = controller.get();
        Device.waitFor(() -> gallery.rcv_content.getAdapter() != null);
        // The one album is tapped twice in a row; after both taps, stopping must leave no observer
        // registered.
        tap(gallery.rcv_folder, 0);
        tap(gallery.rcv_folder, 0);
        controller.pause().stop();
        // The content resolver's shadow lists the observers registered for the URI; none may
        // remain after stop.
        assertTrue(Shadows.shadowOf(gallery.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void aMediaChangeRefillsTheGridOnTheMainThread() throws Exception {
        PVMS_Utill.selectedPath.clear();
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        List<File> pictures = new ArrayList<>();
        pictures.add(Device.picture(trip, "a.jpg", 30, 20, Color.RED));
        Device.mediaStore("Trip", pictures);
        Device.grantStorage();
        final PVMS_Gallery gallery = Robolectric.buildActivity(PVMS_Gallery.class).setup().get();
        Device.waitFor(() -> gallery.rcv_content.getAdapter() != null);
        // A second picture is added to the list the media store serves before the change is
        // reported.
        pictures.add(Device.picture(trip, "b.jpg", 30, 20, Color.BLUE));
        gallery.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The idle delivers the change to the observer, which starts the reload on thread1.
        ShadowLooper.idleMainLooper();
        // Joining makes sure the background load has finished before the count is read.
        gallery.thread1.join();
        // The load is done, but the grid's list changes only on the main thread, as its adapter is told.
        assertEquals(1, gallery.rcv_content.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        // The second idle runs the update the load posted to the main thread, so the grid now
        // shows both pictures.
        assertEquals(2, gallery.rcv_content.getAdapter().getItemCount());
    }
}
