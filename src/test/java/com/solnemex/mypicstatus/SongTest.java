/*
 * Drives the song flow: the category list, the songs of one category, the player, and the select
 * step that writes lyrics and opens the gallery. A local HTTP server from Device is started before
 * every test and stopped after it. It answers the status request that adds online songs after the
 * bundled ones, and it serves their audio. Songs are copied or downloaded into a per-category
 * folder under LyricsVideoMaker/Audio before the player starts. PVMS_Song_list.selectedItems and
 * the PVMS_Utill fields are static, so a screen's values can still be read after it closes.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5 to 7: the song categories, the song list of one category and the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = Device.startServer();
    }

    @After
    public void stopServer() {
        Device.stopServer(server);
    }

    /** Home with storage granted, make video tapped: the category screen. */
    private PVMS_Song_Category categories() {
        // Storage is granted before home is built, so home finds the permission at start-up.
        Device.grantStorage();
        PVMS_MainActivity home = Robolectric.buildActivity(PVMS_MainActivity.class).setup().get();
        home.img_make_video.performClick();
        return Device.next(home, PVMS_Song_Category.class);
    }

    /** The row's view holder, laid out on screen. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolls, then runs main-thread work, so the holder for the position exists; otherwise
        // the lookup gives null.
        list.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Categories, Bollywood tapped: its song list once the status server has answered. */
    private PVMS_Song_list bollywoodSongs() throws Exception {
        PVMS_Song_Category categories = categories();
        row(categories.rcv_cat, 0).itemView.performClick();
        final PVMS_Song_list songs = Device.next(categories, PVMS_Song_list.class);
        // Four songs, two bundled and two from the server, together with a closed progress dialog,
        // mean the server has answered and the list is final.
        Device.waitFor(() -> PVMS_Song_list.selectedItems.size() == 4 && !songs.pd.isShowing());
        return songs;
    }

    private static File audioFolder(String category) {
        // The folder where the app puts the songs it copies or downloads for a category.
        return new File(Environment.getExternalStorageDirectory(), "LyricsVideoMaker/Audio/" + category);
    }

    private static byte[] asset(String path) throws Exception {
        // The bytes of a bundled asset, compared with the copy on storage.
        try (InputStream in = Device.app().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void categoriesListEightAndATapOpensThatCategorysSongs() throws Exception {
        PVMS_Song_Category categories = categories();
        RecyclerView list = categories.rcv_cat;
        // Eight categories: the first is Bollywood and the last is Family, which has the family
        // drawable as its icon.
        assertEquals(8, list.getAdapter().getItemCount());
        TextView first = row(list, 0).itemView.findViewById(R.id.tv_name);
        assertEquals("Bollywood", first.getText().toString());
        RecyclerView.ViewHolder last = row(list, 7);
        assertEquals("Family", ((TextView) last.itemView.findViewById(R.id.tv_name)).getText().toString());
        ImageView icon = last.itemView.findViewById(R.id.img_icon);
        assertEquals(R.drawable.family, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapping a category opens its song list and stores the name in the static
        // PVMS_Utill.category.
        last.itemView.performClick();
        PVMS_Song_list songs = Device.next(categories, PVMS_Song_list.class);
        assertEquals("Family", songs.tv_toolbar.getText().toString());
        assertEquals("Family", PVMS_Utill.category);
    }

    @Test
    public void songListCopiesABundledSongAndOpensThePlayer() throws Exception {
        PVMS_Song_list songs = bollywoodSongs();
        RecyclerView.ViewHolder beats = row(songs.song_list, 0);
        assertEquals("Bollywood_Beats.mp3",
                ((TextView) beats.itemView.findViewById(R.id.text_view_album_name)).getText().toString());

        // Tapping a bundled song copies the asset byte for byte into the category's audio folder
        // and then starts the player.
        beats.itemView.performClick();
        File copied = new File(audioFolder("Bollywood"), "Bollywood_Beats.mp3");
        Device.waitFor(() -> Device.started(songs) != null);
        assertArrayEquals(asset("songs/bollywood/Bollywood_Beats.mp3"), Files.readAllBytes(copied.toPath()));

        // Registered before Device.next builds the player, so the shadow media player knows the
        // file and its 30000 ms length.
        Device.mediaInfo(copied.getAbsolutePath(), 30000);
        PVMS_Play_Song player = Device.next(songs, PVMS_Play_Song.class);
        assertEquals("Bollywood_Beats.mp3", player.tv_title.getText().toString());
        // The player's path is also kept in the static PVMS_Utill.audiopath.
        assertEquals(copied.getAbsolutePath(), PVMS_Utill.audiopath);
    }

    @Test
    public void serverSongsFollowTheBundledOnesAndDownload() throws Exception {
        PVMS_Song_list songs = bollywoodSongs();
        String[] names = new String[4];
        boolean[] online = new boolean[4];
        for (int i = 0; i < 4; i++) {
            names[i] = PVMS_Song_list.selectedItems.get(i).getName();
            online[i] = PVMS_Song_list.selectedItems.get(i).getflag();
        }
        // Bundled entries are asset paths with flag false; server entries are full URLs with flag
        // true and come after them.
        assertEquals(Arrays.asList("songs/bollywood/Bollywood_Beats.mp3", "songs/bollywood/Bollywood_Dance.mp3",
                "http://statusapi.example/songs/bollywood/Online_Melody.mp3",
                "http://statusapi.example/songs/bollywood/Online_Rhythm.mp3"), Arrays.asList(names));
        assertArrayEquals(new boolean[]{false, false, true, true}, online);

        // Row 3 is an online song. Tapping it downloads the file, which must match the server's
        // stub data, and starts the player with the local path and a lyrics_pos equal to the row.
        row(songs.song_list, 3).itemView.performClick();
        Device.waitFor(() -> Device.started(songs) != null);
        File downloaded = new File(audioFolder("Bollywood"), "Online_Rhythm.mp3");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/songs/bollywood/Online_Rhythm.mp3").toPath()),
                Files.readAllBytes(downloaded.toPath()));
        Intent play = Device.started(songs);
        assertEquals(downloaded.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals(3, play.getIntExtra("lyrics_pos", -1));
    }

    @Test
    public void aDownloadCutShortIsNotPlayedAndTheNextTapFetchesItAgain() throws Exception {
        PVMS_Song_list songs = bollywoodSongs();
        // Replaces one song's route with a handler that promises 16527 bytes, sends 4096 and
        // closes, so the body ends short.
        server.createContext("/songs/bollywood/Online_Rhythm.mp3", ex -> {
            ex.sendResponseHeaders(200, 16527);
            ex.getResponseBody().write(new byte[4096]);
            ex.getResponseBody().flush();
            ex.close(); // the network drops here
        });
        row(songs.song_list, 3).itemView.performClick();
        // The latest dialog is the download progress; once it closes, no player may have been
        // started for the partial file.
        Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(Device.started(songs));

        // With the failing route removed, the next tap must download the song again in full, so
        // the file then equals the stub data.
        server.removeContext("/songs/bollywood/Online_Rhythm.mp3");
        row(songs.song_list, 3).itemView.performClick();
        Device.waitFor(() -> Device.started(songs) != null);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/songs/bollywood/Online_Rhythm.mp3").toPath()),
                Files.readAllBytes(new File(audioFolder("Bollywood"), "Online_Rhythm.mp3").toPath()));
    }

    @Test
    public void leavingThePlayerStopsItsTickerAndReleasesThePlayer() throws Exception {
        PVMS_Song_list songs = bollywoodSongs();
        row(songs.song_list, 0).itemView.performClick();
        Device.waitFor(() -> Device.started(songs) != null);
        Device.mediaInfo(new File(audioFolder("Bollywood"), "Bollywood_Beats.mp3").getAbsolutePath(), 30000);
        ActivityController<PVMS_Play_Song> screen =
                Robolectric.buildActivity(PVMS_Play_Song.class, Device.started(songs)).setup();
        ShadowMediaPlayer media = Shadows.shadowOf(screen.get().player);
        media.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a device
        // Five seconds of looper time let the player's position ticker run several times.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Cancel, then the lifecycle down to destroy; the END state means the player was released.
        screen.get().img_cancel.performClick();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        // a tick on the released player would throw here
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void playerPlaysPausesSeeksShowsTimesAndGoesBack() throws Exception {
        PVMS_Song_list songs = bollywoodSongs();
        row(songs.song_list, 1).itemView.performClick();
        Device.waitFor(() -> Device.started(songs) != null);
        String path = new File(audioFolder("Bollywood"), "Bollywood_Dance.mp3").getAbsolutePath();
        // 3725000 ms is 3725 s, or 62 min 5 s, shown as 1:02:05.
        Device.mediaInfo(path, 3725000);
        PVMS_Play_Song player = Device.next(songs, PVMS_Play_Song.class);

        // 65.5 s of looper time; the start label shows whole seconds, 1:05.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        assertTrue(player.player.isPlaying());
        assertEquals("1:05", player.tv_start.getText().toString());
        assertEquals("1:02:05", player.tv_end.getText().toString());

        // The play button toggles between pause and play.
        player.img_play.performClick();
        assertFalse(player.player.isPlaying());
        player.img_play.performClick();
        assertTrue(player.player.isPlaying());

        // A press and release at three quarters of the seek bar's width. With the 3725000 ms
        // length as the bar's range that is about 2.79 million less the bar's padding, well over
        // 2000000.
        int x = player.seek_play.getWidth() * 3 / 4;
        long now = SystemClock.uptimeMillis();
        player.seek_play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        player.seek_play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.seek_play.getProgress() > 2000000);
        // The seek is passed on to the player, so its position equals the bar's progress.
        assertEquals(player.seek_play.getProgress(), player.player.getCurrentPosition());

        // Cancel finishes the player and reopens the song list, which loads again and keeps
        // Bollywood as its title.
        player.img_cancel.performClick();
        assertTrue(player.isFinishing());
        PVMS_Song_list again = Device.next(player, PVMS_Song_list.class);
        Device.waitFor(() -> !again.pd.isShowing());
        assertEquals("Bollywood", again.tv_toolbar.getText().toString());

        // Row 1 again, this time opened with no wait for the start, and back from that player
        // returns to the list.
        row(again.song_list, 1).itemView.performClick();
        PVMS_Play_Song player2 = Device.next(again, PVMS_Play_Song.class);
        player2.onBackPressed();
        assertTrue(player2.isFinishing());
        Device.next(player2, PVMS_Song_list.class);
    }

    @Test
    public void selectWritesTheLyricsOneLineEachAndOpensTheGallery() throws Exception {
        PVMS_Song_list songs = bollywoodSongs();
        // Row 2 is Online_Melody, which is downloaded like row 3.
        row(songs.song_list, 2).itemView.performClick();
        Device.waitFor(() -> Device.started(songs) != null);
        Device.mediaInfo(new File(audioFolder("Bollywood"), "Online_Melody.mp3").getAbsolutePath(), 30000);
        PVMS_Play_Song player = Device.next(songs, PVMS_Play_Song.class);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Select writes the Bollywood2 string array to LyricsVideoMaker/Lyrics/lyrics.txt, each
        // line followed by a newline, then finishes the player and starts the gallery.
        player.img_select.performClick();
        File lyrics = new File(Environment.getExternalStorageDirectory(), "LyricsVideoMaker/Lyrics/lyrics.txt");
        String[] expected = player.getResources().getStringArray(R.array.Bollywood2);
        assertEquals(String.join("\n", expected) + "\n",
                new String(Files.readAllBytes(lyrics.toPath()), StandardCharsets.UTF_8));
        assertEquals(PVMS_Gallery.class.getName(), Device.started(player).getComponent().getClassName());
        assertTrue(player.isFinishing());
    }
}

