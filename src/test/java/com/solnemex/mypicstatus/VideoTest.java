/*
 * Runs the video maker end to end under Robolectric with native graphics. A helper writes the
 * song, the lyrics file and the images, sets the static paths, then goes through the real themes
 * screen and theme dialog to get the intent that opens PVMS_Create_Video. Tests poll while moving
 * the device clock 20 ms per check. Meanwhile the maker previews, renders 272 frames into the temp
 * folder, saves under a name and runs FFmpeg through PVMS_CreateVideo. The tests check the
 * progress text, the clean-up and the hand-off to the share screen. Other cases cover a render
 * resumed after stop, an empty name, FFmpeg progress and failure, an unwritable frame, missing
 * lyrics, frame capture off the main thread, and the share screen.
 */
package com.solnemex.mypicstatus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hanks.htextview.typer.TyperTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12 and 13: the video maker (preview, 272 frames, save, FFmpeg) and the share screen.
 * NATIVE graphics: the frames FFmpeg reads are drawn views, and the default mode writes them empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    /** The fifth tile: the spinner pages with typewriter lyrics. */
    private static final int THEME = 4;

    private static File folder(int name) {
        // Every path is built under external storage from the app_folder string resource plus a
        // second string resource.
        File app = new File(Environment.getExternalStorageDirectory(), Device.app().getString(R.string.app_folder));
        return new File(app, Device.app().getString(name));
    }

    /** Waits as a user would, the device's clock running along (delayed posts, timers, animations). */
    private static void waitFor(final Callable<Boolean> condition) throws Exception {
        // Each poll moves the clock 20 ms before checking. Without this, a condition that waits on
        // delayed posts, timers or animations would never become true.
        Device.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /**
     * The state the earlier screens leave, set up as they would: the song copied into the audio
     * folder (song list) and PVMS_Utill.audiopath (player), the lyrics file one line per entry
     * (player), the 8 images as temp_images/0.jpg…7.jpg (gallery), listed in PVMS_Utill.imagesPath
     * (image list). The themes screen and theme dialog then run for real.
     */
    private static Intent makeVideoFromTheme(int tile) throws Exception {
        // Storage is granted before anything is written under external storage.
        Device.grantStorage();
        File song = new File(new File(folder(R.string.audio_folder), "Bollywood"), "Bollywood_Beats.mp3");
        // The song is copied from the assets into the audio folder's Bollywood subfolder, so
        // PVMS_Utill.audiopath names a real file.
        song.getParentFile().mkdirs();
        try (InputStream in = Device.app().getAssets().open("songs/bollywood/Bollywood_Beats.mp3");
             OutputStream out = new FileOutputStream(song)) {
            in.transferTo(out);
        }
        PVMS_Utill.audiopath = song.getAbsolutePath();
        Device.mediaInfo(song.getAbsolutePath(), 4080);

        File lyrics = new File(folder(R.string.lyrics), Device.app().getString(R.string.lyrics_file));
        lyrics.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(lyrics)) {
            // Each Bollywood0 line ends with "\n", giving one lyric per line.
            for (String line : Device.app().getResources().getStringArray(R.array.Bollywood0)) {
                writer.write(line + "\n");
            }
        }

        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // The images are 720×1280, each a different colour: i=0 gives 0xFF203040 and i=7 gives
            // 0xFFD6A078. The step never carries into the alpha byte, so every image is opaque.
            images.add(Device.picture(folder(R.string.temp_images), i + ".jpg", 720, 1280,
                    0xFF203040 + i * 0x1A1008).getAbsolutePath());
        }
        PVMS_Utill.imagesPath = images;

        PVMS_Animation_Cat themes = Robolectric.buildActivity(PVMS_Animation_Cat.class).setup().get();
        RecyclerView tiles = themes.findViewById(R.id.rcv_anim);
        // The holder exists because setup() has already laid out the list.
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        PVMS_Dialog_Theme dialog = Device.next(themes, PVMS_Dialog_Theme.class);
        // Default leaves the theme lists at their resource values, so the later checks can index
        // the resource arrays at THEME.
        dialog.img_default.performClick();
        // The intent is returned rather than started, so each test decides how far the maker's
        // lifecycle runs.
        Intent maker = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertEquals(PVMS_Create_Video.class.getName(), maker.getComponent().getClassName());
        return maker;
    }

    /** Created only, for the rules: the frames' render, which starts on resume, isn't needed. */
    private static PVMS_Create_Video createdMaker() throws Exception {
        return Robolectric.buildActivity(PVMS_Create_Video.class, makeVideoFromTheme(THEME)).create().get();
    }

    private static Dialog saveDialog(PVMS_Create_Video maker) {
        // The create button opens the save dialog. getLatestDialog returns it as long as nothing
        // else has opened one since.
        maker.img_create.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoMakerPreviewsRendersTheFramesAndFfmpegWritesTheVideo() throws Exception {
        final PVMS_Create_Video maker = Robolectric.buildActivity(PVMS_Create_Video.class,
                makeVideoFromTheme(THEME)).setup().get();

        // The preview plays the song over the 8 images, the first lyric in the theme's style.
        assertEquals(8, maker.pager.getAdapter().getCount());
        // The first lyric appears after a delay, so the test waits for text_layout to gain a
        // child. Its TyperTextView must use color_arr[THEME].
        waitFor(() -> maker.text_layout.getChildCount() > 0);
        assertTrue(maker.player.isPlaying());
        assertEquals(maker.getResources().getStringArray(R.array.Bollywood0)[0], maker.lyric_txt2.getText().toString());
        TyperTextView overlay = (TyperTextView) maker.text_layout.getChildAt(0);
        assertEquals(maker.getResources().getIntArray(R.array.color_arr)[THEME], overlay.getCurrentTextColor());
        // The pager moves on by itself as the clock runs; reaching page 1 means the first page
        // change has happened.
        waitFor(() -> maker.pager.getCurrentItem() == 1);
        // The rendered pages are the preview's in the theme's tint, without the swipe label.
        int tint = maker.getResources().getIntArray(R.array.bg_arr)[THEME] & 0x00FFFFFF | 0x80000000;
        assertEquals(tint, ((ColorDrawable) maker.pager.getChildAt(0).findViewById(R.id.color_lay).getBackground()).getColor());
        assertEquals(tint, ((ColorDrawable) maker.save_pager.getChildAt(0).findViewById(R.id.color_lay).getBackground()).getColor());
        // Only the preview's pages show "Swipe"; the save pager's label is empty, which keeps it
        // out of the frames.
        assertEquals("Swipe", ((TextView) maker.pager.getChildAt(0).findViewById(R.id.tv_swipe)).getText().toString());
        assertEquals("", ((TextView) maker.save_pager.getChildAt(0).findViewById(R.id.tv_swipe)).getText().toString());

        // Saved under a name while the frames render: the two-step progress shows.
        Dialog save = saveDialog(maker);
        ((EditText) save.findViewById(R.id.et_name)).setText("Holiday");
        // A valid name must close the dialog and show the process layout at step 1 of 2 while
        // frames still render.
        save.findViewById(R.id.img_save).performClick();
        assertFalse(save.isShowing());
        assertEquals(View.VISIBLE, maker.process_layout.getVisibility());
        assertEquals("Process Running ( 1/2 )", maker.no_txt.getText().toString());

        // 34 JPEG frames for each of the 8 lyrics, then FFmpeg makes the video.
        final File frames = new File(folder(R.string.temp_folder), "temp");
        // The last frame of lyric n is anim(34n−1).jpg: anim33 for the first lyric and anim271 for
        // the eighth. Waiting lyric by lyric keeps each wait short.
        for (int lyric = 1; lyric <= 8; lyric++) {
            final File last = new File(frames, "anim" + (34 * lyric - 1) + ".jpg");
            waitFor(last::exists);
        }
        waitFor(() -> maker.complete);
        // The 272 frames are numbered 0 to 271, so anim272 must not exist. The last frame must
        // start with the bytes 0xFF 0xD8, the JPEG start-of-image marker.
        assertFalse(new File(frames, "anim272.jpg").exists());
        byte[] jpeg = Files.readAllBytes(new File(frames, "anim271.jpg").toPath());
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));

        // The next screen is started only when FFmpeg is done, and by then PVMS_Utill.videopath
        // names the new video.
        waitFor(() -> Device.started(maker) != null);
        File video = new File(PVMS_Utill.videopath);
        assertEquals(folder(R.string.video_folder), video.getParentFile());
        assertTrue(video.getName().matches("Video_\\d+\\.mp4"));
        assertTrue(video.length() > 0);
        assertEquals("Video Rendering (100%)", maker.txt_pro2.getText().toString());
        // The temp, temp_images and lyrics folders must all be removed once the video exists.
        assertFalse(folder(R.string.temp_folder).exists());
        assertFalse(folder(R.string.temp_images).exists());
        assertFalse(folder(R.string.lyrics).exists());

        // The share screen receives the new video's path, and the maker finishes behind it.
        PVMS_Share_Video share = Device.next(maker, PVMS_Share_Video.class);
        assertEquals(video.getAbsolutePath(), share.share_video_path);
        assertTrue(maker.isFinishing());
    }

    @Test
    public void leavingMidRenderAndComingBackRendersEachFrameOnce() throws Exception {
        // The screen is left after the first frame and then returned to. Resuming again must
        // continue the frames rather than start a second render chain.
        ActivityController<PVMS_Create_Video> screen = Robolectric.buildActivity(PVMS_Create_Video.class,
                makeVideoFromTheme(THEME)).setup();
        final PVMS_Create_Video maker = screen.get();
        final File frames = new File(folder(R.string.temp_folder), "temp");
        waitFor(() -> new File(frames, "anim0.jpg").exists());
        screen.pause().stop();
        screen.restart().start().resume();

        for (int lyric = 1; lyric <= 8; lyric++) {
            final int count = 34 * lyric;
            // savedImageCount must reach 34 per lyric, and 272 after the eighth.
            waitFor(() -> maker.savedImageCount >= count);
        }
        waitFor(() -> maker.complete);
        // A second chain would go on past the last frame.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Thread.sleep(8000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(272, maker.savedImageCount);
        assertFalse(new File(frames, "anim272.jpg").exists());
    }

    @Test
    public void saveDialogRefusesAnEmptyName() throws Exception {
        PVMS_Create_Video maker = createdMaker();
        Dialog save = saveDialog(maker);
        EditText name = save.findViewById(R.id.et_name);
        // The dialog pre-fills a name beginning "Video_".
        assertTrue(name.getText().toString().startsWith("Video_"));

        // An empty name must set the field's error, keep the dialog open and leave the process
        // layout hidden.
        name.setText("");
        save.findViewById(R.id.img_save).performClick();
        assertEquals("Enter Name", name.getError().toString());
        assertTrue(save.isShowing());
        assertEquals(View.GONE, maker.findViewById(R.id.process_layout).getVisibility());
    }

    @Test
    public void ffmpegProgressShowsTimeAsPercentOfThirtySecondsAndKeepsItForOtherLines() throws Exception {
        PVMS_Create_Video maker = createdMaker();
        // Save with the default name runs before the listener is added, so only later changes to
        // txt_pro2 are recorded.
        saveDialog(maker).findViewById(R.id.img_save).performClick();
        final List<String> shown = new ArrayList<>();
        // Every value set on txt_pro2 is recorded in order, so repeated identical texts each
        // count.
        maker.txt_pro2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        // 91 frames as the render writes them: 9.1 s at 10 frames a second. FFmpeg's last
        // progress line says "time=00:00:09.10" (or 09.00); its summary lines after it have no time=.
        File frames = new File(folder(R.string.temp_folder), "temp");
        // Writes frames anim0 to anim90, each a different colour; i=90 gives 0xFF7A8A9A.
        for (int i = 0; i < 91; i++) {
            Device.picture(frames, "anim" + i + ".jpg", 72, 128, 0xFF203040 + i * 0x010101);
        }
        // "10" gives 91 frames a length of 9.1 s. Against 30 s that is 30.3%, and 9.0 s is exactly
        // 30%, so either last progress line shows 30%.
        new PVMS_CreateVideo(maker, "10").execute();
        Device.waitFor(() -> PVMS_Utill.complete);

        // The last time= line shows 30%, the next line without time= repeats 30% rather than
        // changing it, and completion then sets 100% and step 2 of 2.
        assertEquals(Arrays.asList("Video Rendering (30%)", "Video Rendering (30%)", "Video Rendering (100%)"),
                shown.subList(shown.size() - 3, shown.size()));
        assertEquals("Process Running ( 2/2 )", maker.no_txt.getText().toString());
    }

    @Test
    public void ffmpegFailureTakesTheProgressAwayAndSaysSo() throws Exception {
        PVMS_Create_Video maker = createdMaker();
        saveDialog(maker).findViewById(R.id.img_save).performClick();
        assertEquals(View.VISIBLE, maker.process_layout.getVisibility());

        // No frame was written, so FFmpeg has no input.
        new PVMS_CreateVideo(maker, "10").execute();
        Device.waitFor(() -> maker.process_layout.getVisibility() == View.GONE);
        assertEquals("Video Rendering Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(PVMS_Utill.complete);
    }

    @Test
    public void aFrameThatCannotBeWrittenEndsTheRenderWithAMessage() throws Exception {
        Intent intent = makeVideoFromTheme(THEME);
        // Where the frames' folder should be stands a file, so no frame can be written.
        folder(R.string.temp_folder).mkdirs();
        assertTrue(new File(folder(R.string.temp_folder), "temp").createNewFile());
        Robolectric.buildActivity(PVMS_Create_Video.class, intent).setup();
        waitFor(() -> "Video Rendering Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingLyricsCloseTheVideoMakerWithAMessage() throws Exception {
        Intent intent = makeVideoFromTheme(THEME);
        // The lyrics file is deleted after the intent is built, so the maker finds it missing
        // during its own setup and must finish with a toast.
        assertTrue(new File(folder(R.string.lyrics), Device.app().getString(R.string.lyrics_file)).delete());
        PVMS_Create_Video maker = Robolectric.buildActivity(PVMS_Create_Video.class, intent).setup().get();
        assertTrue(maker.isFinishing());
        assertEquals("Lyrics Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFrameIsTakenOnlyOnceTheViewIsDrawnWhileTheScreenIsBusy() throws Exception {
        final PVMS_Create_Video maker = createdMaker();
        // A bare 72×128 red view, laid out by hand so it has a size without being attached to a
        // window.
        final View view = new View(maker);
        view.setBackgroundColor(Color.RED);
        view.layout(0, 0, 72, 128);
        // getBitmapFromView runs on a second thread, while the test thread, which runs the main
        // looper, sleeps 400 ms so nothing posted to it can run yet.
        FutureTask<Bitmap> frame = new FutureTask<>(() -> maker.getBitmapFromView(view));
        new Thread(frame).start();
        // The main thread is busy for longer than the 200 ms between two frames.
        Thread.sleep(400);
        // Once Device.waitFor lets the main looper run, the capture must finish with the red view
        // drawn, so it cannot have returned before the draw.
        Device.waitFor(frame::isDone);
        assertEquals(Color.RED, frame.get().getPixel(360, 640));
    }

    @Test
    public void shareScreenLoopsTheVideoSharesItThroughTheProviderDeletesAndGoesBack() throws Exception {
        Device.grantStorage();
        // The video maker leaves the new video in the video folder and opens this screen as setComplete does.
        File file = new File(folder(R.string.video_folder), "Video_1.mp4");
        file.getParentFile().mkdirs();
        // A few bytes, so the video file exists and is non-empty at the path the screen gets.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PVMS_Utill.playpath = file.getAbsolutePath();
        Intent open = new Intent(Device.app(), PVMS_Share_Video.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("path", file.getAbsolutePath());
        PVMS_Share_Video share = Robolectric.buildActivity(PVMS_Share_Video.class, open).setup().get();

        // The device prepares the video: the screen plays it in a loop.
        ShadowVideoView video = Shadows.shadowOf(share.videoview);
        assertEquals(file.getAbsolutePath(), video.getVideoPath());
        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(share.videoview.isPlaying());
        assertTrue(player.isLooping());

        // img_play toggles between pause and play.
        share.img_play.performClick();
        assertFalse(share.videoview.isPlaying());
        share.img_play.performClick();
        assertTrue(share.videoview.isPlaying());

        share.img_share.performClick();
        Intent chooser = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());

        // Delete must open PVMS_Dialog_Delete with the same path.
        share.img_delete.performClick();
        PVMS_Dialog_Delete delete = Device.next(share, PVMS_Dialog_Delete.class);
        assertEquals(file.getAbsolutePath(), delete.path);

        // Back must finish the share screen and open PVMS_View_Image.
        share.onBackPressed();
        assertTrue(share.isFinishing());
        Device.next(share, PVMS_View_Image.class);
    }
}
