/*
 * Covers the saved-videos grid, the screen for one video, the delete dialog and the download
 * screen under Robolectric. Videos are small named files with set modification times in the app's
 * video folder, and the screens order them by that time, newest first. Screens are reached by
 * tapping through from home, and Device.next returns the activity the previous one started.
 * Playback is checked through the path given to the VideoView's shadow.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 14 to 17: my videos, the item screen, the delete dialog and the download screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyVideosTest {

    /**
     * A fixed base time in milliseconds; tests add offsets to it so the newest-first order is
     * known.
     */
    private static final long T = 1_700_000_000_000L;

    /**
     * The video folder inside the app folder on external storage, with both names taken from
     * string resources.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(),
                Device.app().getString(R.string.app_folder) + "/" + Device.app().getString(R.string.video_folder));
    }

    /** A small file standing in for a saved video (VideoView doesn't decode here), of a given age. */
    private static String video(String name, long modified) throws Exception {
        File file = new File(folder(), name);
        // Creates the folders on first use; mkdirs does nothing when they already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is just the name, so each file is non-empty.
            out.write(name.getBytes());
        }
        // The modification time decides the order the screens show.
        assertTrue(file.setLastModified(modified));
        return file.getAbsolutePath();
    }

    /**
     * Home's my-video button finishes home and opens the grid.
     */
    private static PVMS_View_Image myVideos() {
        PVMS_MainActivity home = Robolectric.buildActivity(PVMS_MainActivity.class).setup().get();
        home.img_my_video.performClick();
        assertTrue(home.isFinishing());
        return Device.next(home, PVMS_View_Image.class);
    }

    private static PVMS_Item_MyWork open(PVMS_View_Image grid, int position) {
        // Runs pending main-thread work so the grid's rows are laid out before a holder is looked
        // up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A tap on a row finishes the grid and opens the item screen.
        grid.rcv_creation.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(grid.isFinishing());
        return Device.next(grid, PVMS_Item_MyWork.class);
    }

    private static String playing(PVMS_Item_MyWork item) {
        // The path last handed to the VideoView, read from its shadow.
        return Shadows.shadowOf(item.videoView).getVideoPath();
    }

    @Test
    public void myVideosListsTheVideosAndATapOpensOne() throws Exception {
        // The times give the order b, c, a, so row 1 is c.
        video("Video_a.mp4", T);
        video("Video_b.mp4", T + 2000);
        String middle = video("Video_c.mp4", T + 1000);

        PVMS_View_Image grid = myVideos();
        assertEquals(3, grid.rcv_creation.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.tv_empty.getVisibility());

        PVMS_Item_MyWork item = open(grid, 1);
        assertEquals(middle, item.getIntent().getStringExtra("path"));
        assertEquals(middle, playing(item));
        // The counter shows the 1-based position and the total, so row 1 of 3 reads 2 and 3.
        assertEquals("2\t - \t3", item.tv_number.getText().toString());
    }

    @Test
    public void itemScreenStepsSharesDeletesAndGoesBack() throws Exception {
        String oldest = video("Video_a.mp4", T);
        String newest = video("Video_b.mp4", T + 2000);
        String middle = video("Video_c.mp4", T + 1000);
        PVMS_Item_MyWork item = open(myVideos(), 0);
        // Row 0 is the newest, b.
        assertEquals(newest, playing(item));

        // From the first of three videos, two taps reach the oldest and the third leaves it there,
        // so next stops at the last video.
        item.img_next.performClick();
        item.img_next.performClick();
        item.img_next.performClick();
        assertEquals(oldest, playing(item));
        assertEquals("3\t - \t3", item.tv_number.getText().toString());
        item.img_prev.performClick();
        assertEquals(middle, playing(item));
        assertEquals("2\t - \t3", item.tv_number.getText().toString());

        // Share wraps a send of the current video in a chooser. The file is passed as a content
        // URI under the package's .provider authority, not as a file path.
        item.img_Share.performClick();
        Intent chooser = Device.started(item);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(item.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + item.getString(R.string.app_folder) + "/"
                + item.getString(R.string.video_folder) + "/Video_c.mp4"));

        // Delete opens the dialog and gives it the current video's path.
        item.img_delete.performClick();
        assertEquals(middle, Device.next(item, PVMS_Dialog_Delete.class).path);

        // Back finishes the item screen and returns to the grid.
        item.onBackPressed();
        assertTrue(item.isFinishing());
        Device.next(item, PVMS_View_Image.class);
    }

    @Test
    public void clipPlaysAgainWhenTheScreenReturnsFromTheDeleteDialog() throws Exception {
        String newest = video("Video_b.mp4", T);
        PVMS_Item_MyWork item = open(myVideos(), 0);
        // Opening the dialog and then calling onPause and onResume stands for leaving the screen
        // and coming back; the same clip must be loaded and playing again.
        item.img_delete.performClick();
        item.onPause();
        item.onResume();
        assertEquals(newest, playing(item));
        assertTrue(item.videoView.isPlaying());
    }

    @Test
    public void deleteDialogNoKeepsTheFileYesDeletesItAndOpensMyVideos() throws Exception {
        video("Video_a.mp4", T);
        String newest = video("Video_b.mp4", T + 1000);
        PVMS_Item_MyWork item = open(myVideos(), 0);

        item.img_delete.performClick();
        PVMS_Dialog_Delete delete = Device.next(item, PVMS_Dialog_Delete.class);
        // No only closes the dialog and keeps the file.
        delete.img_no.performClick();
        assertTrue(delete.isFinishing());
        assertTrue(new File(newest).exists());

        item.img_delete.performClick();
        delete = Device.next(item, PVMS_Dialog_Delete.class);
        // Yes deletes the file, shows the delete toast, closes the dialog and opens a fresh grid
        // with one video left.
        delete.img_yes.performClick();
        assertFalse(new File(newest).exists());
        assertEquals(delete.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
        assertTrue(delete.isFinishing());
        PVMS_View_Image grid = Device.next(delete, PVMS_View_Image.class);
        assertEquals(1, grid.rcv_creation.getAdapter().getItemCount());
    }

    @Test
    public void downloadScreenShowsItsSpinningImageAndTitle() {
        // Nothing in the app starts this screen, so it is opened directly.
        PVMS_Video_Download download = Robolectric.buildActivity(PVMS_Video_Download.class).setup().get();
        // tv_title is read through the class because it is a static field.
        assertEquals("Downloading...", PVMS_Video_Download.tv_title.getText().toString());
        Animation spin = download.img_progress.getAnimation();
        assertTrue(spin instanceof RotateAnimation);
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        assertEquals(View.VISIBLE, download.img_progress.getVisibility());
    }

    @Test
    public void videoFolderScanKeepsMp4InAnyCaseNewestFirstOnBothScreens() throws Exception {
        // Names ending in .mp4 in any case are kept. The text file, the .mp4.tmp and the name with
        // no extension are left out even though they are the newest.
        String v1 = video("Video_1.mp4", T);
        String v2 = video("Video_2.MP4", T + 4000);
        String v3 = video("Video_3.mp4", T + 3000);
        String v5 = video("Video_5.Mp4", T + 2000);
        video("notes.txt", T + 5000);
        video("Video_4.mp4.tmp", T + 6000);
        video("Video_6", T + 7000);
        // Newest first: v2 at +4000, v3 at +3000, v5 at +2000 and v1 at the base time.
        List<String> expected = Arrays.asList(v2, v3, v5, v1);

        PVMS_View_Image grid = myVideos();
        assertEquals(expected, grid.video_paths);

        // Row 2 is v5, and next moves on to v1; the item screen's static list has the same order
        // as the grid's.
        PVMS_Item_MyWork item = open(grid, 2);
        assertEquals(expected, PVMS_Item_MyWork.video_paths);
        assertEquals(v5, playing(item));
        item.img_next.performClick();
        assertEquals(v1, playing(item));
    }
}
