/*
 * Plays one audio file in a screen that shows its title, elapsed and total time and a seek bar,
 * and lets the user choose that song's lyrics and move on to the gallery. onCreate takes the path,
 * category, position and name from the intent extras, or from the shared static fields of
 * PVMS_Utill when no extras arrive, and writes them back there so a later launch without extras
 * reuses them. The player is prepared asynchronously, and onPrepared starts playback and schedules
 * the ticker, whose runs call seekUpdation to refresh the labels and seek bar. Selecting writes
 * the lyrics array to a text file under the app folder on external storage before opening the
 * gallery. A rectangle banner is shown, and an interstitial is destroyed on each pause and loaded
 * again on resume.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.alnetro.helpers.PVMS_MiliSeconds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Acts as the prepared, error and completion listener of its own player, registered in onCreate
 * before prepareAsync.
 */
public class PVMS_Play_Song extends AppCompatActivity implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Created once in onCreate and released in onDestroy; all click handlers, the listeners and
     * the ticker use this same instance.
     */
    MediaPlayer player;
    RelativeLayout relative_main, relative_title, relative_play, relative_select, relative_play_bg, relative_button;
    TextView tv_title, tv_start, tv_end;
    SeekBar seek_play;

    /**
     * Screen size in pixels, used to scale views drawn for a 1080 by 1920 design.
     */
    int screenheight, screenwidth;
    DisplayMetrics metrics;
    ImageView img_select, img_cancel, img_music_box, img_play, img_back;

    String path,cat_name,song_name,total_time,elapsed_time;
    String[] lyrics;
    int lyrics_pos;
    /**
     * Created when the activity object is built, so it posts to the main thread, where the views
     * may be changed.
     */
    Handler seekHandler = new Handler();
    Runnable ticker = new runnable();
     File root;
    File file;
    File LyricsFolder;
    String downloadUrl, downloadFileName, name;
    /**
     * Track length in milliseconds, read from the player on each tick; it holds 0 until the first
     * tick runs.
     */
    long endtime,duration;
    File lyricsfolder;
    File appFolder;
    /**
     * True from onPause until the next onResume; it decides whether the interstitial is shown on
     * select and reloaded on resume.
     */
    private boolean isPause = false;
    boolean flag = false;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Must run after setContentView, since it looks up banner_container in the inflated layout.
     */
    private void initBannerAd() {
        //ads
        adView = new AdView(this, this.getResources().getString(R.string.bigbanner), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadInterstitial();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_dialog_listen_music);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initBannerAd();
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        //Relative layout
        relative_main = findViewById(R.id.relative_main);

        relative_title = findViewById(R.id.relative_title);
        relative_play = findViewById(R.id.relative_play);
        relative_select = findViewById(R.id.relative_select);
        relative_play_bg = findViewById(R.id.relative_play_bg);

        //Text view
        tv_title = findViewById(R.id.tv_title);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);

        //Seekbar
        seek_play = findViewById(R.id.seek_play);

        //Image view
        img_select = findViewById(R.id.img_select);
        img_cancel = findViewById(R.id.img_cancel);
        img_play = findViewById(R.id.img_play);
        img_back = findViewById(R.id.img_back);
        img_music_box = findViewById(R.id.img_music_box);

        LinearLayout.LayoutParams lp_img_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Multiplying before dividing keeps integer precision: on a 720 pixel wide screen, 720 *
        // 68 / 1080 gives 45, while on a 1080 by 1920 screen every size equals its design value.
        lp_img_back.width = screenwidth * 68 / 1080;
        lp_img_back.height = screenheight * 68 / 1920;
        lp_img_back.gravity = Gravity.CENTER;
        img_back.setLayoutParams(lp_img_back);

        // The same folder that writeLyricsToFile writes under.
        appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        RelativeLayout.LayoutParams lp_img_play = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        lp_img_play.width = screenwidth * 147 / 1080;
        lp_img_play.height = screenheight * 147 / 1920;
        lp_img_play.addRule(RelativeLayout.CENTER_IN_PARENT);

        img_play.setLayoutParams(lp_img_play);


        RelativeLayout.LayoutParams lp_img_music_box = (RelativeLayout.LayoutParams) img_music_box.getLayoutParams();
        lp_img_music_box.width = screenwidth * 936 / 1080;
        lp_img_music_box.height = screenheight * 274 / 1920;
        lp_img_music_box.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_music_box.setLayoutParams(lp_img_music_box);

        LinearLayout.LayoutParams lp_img_cancel = (LinearLayout.LayoutParams) img_cancel.getLayoutParams();
        lp_img_cancel.width = screenwidth * 294 / 1080;
        lp_img_cancel.height = screenheight * 127 / 1920;
        lp_img_cancel.gravity = Gravity.CENTER;
        img_cancel.setLayoutParams(lp_img_cancel);
        // img_select gets the same LayoutParams object as img_cancel, so both buttons take the 294
        // by 127 design size.
        img_select.setLayoutParams(lp_img_cancel);

        RelativeLayout.LayoutParams lp_title = (RelativeLayout.LayoutParams) relative_title.getLayoutParams();
        lp_title.width = screenwidth * 1080 / 1080;
        lp_title.height = screenheight * 200 / 1920;
        lp_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relative_title.setLayoutParams(lp_title);

        RelativeLayout.LayoutParams lp_play_bg = (RelativeLayout.LayoutParams) relative_play_bg.getLayoutParams();
        lp_play_bg.width = screenwidth * 936 / 1080;
        lp_play_bg.height = screenheight * 274 / 1920;
        lp_play_bg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relative_play_bg.setLayoutParams(lp_play_bg);

        RelativeLayout.LayoutParams lp_play = (RelativeLayout.LayoutParams) relative_play.getLayoutParams();
        lp_play.width = screenwidth * 974 / 1080;
        lp_play.height = screenheight * 164 / 1920;
        lp_play.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top margin of 80 design pixels, scaled by screen height like the sizes.
        lp_play.setMargins(0, screenheight * 80 / 1920, 0, 0);
        relative_play.setLayoutParams(lp_play);

        RelativeLayout.LayoutParams lp_select = (RelativeLayout.LayoutParams) relative_select.getLayoutParams();
        lp_select.width = screenwidth * 700 / 1080;
        lp_select.height = screenheight * 270 / 1920;
        lp_select.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relative_select.setLayoutParams(lp_select);

        //Songs
        Bundle bundle = getIntent().getExtras();
        // Extras win when present; getInt yields 0 if lyrics_pos is missing. Without extras, the
        // values saved by an earlier launch in PVMS_Utill are used.
        if(bundle!=null) {
             path = bundle.getString("path");
             lyrics_pos= bundle.getInt("lyrics_pos");
             cat_name = bundle.getString("cat_name");
            song_name = bundle.getString("song_name");
            PVMS_Utill.category=cat_name;
            PVMS_Utill.lyrics_pos=lyrics_pos;
            PVMS_Utill.audiopath=path;
            PVMS_Utill.songname=song_name;

        }
        else{
            cat_name=PVMS_Utill.category ;
            lyrics_pos=PVMS_Utill.lyrics_pos;
            path=PVMS_Utill.audiopath;
            song_name=PVMS_Utill.songname;
        }

        tv_title.setText(song_name);
        PVMS_Utill.audiopath=path;
        Log.e("audio", ""+PVMS_Utill.audiopath);
        player = new MediaPlayer();
        //select


        img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses rather than stops, but the activity finishes right after, and onDestroy
                // releases the player.
                if (player!=null && player.isPlaying()) {
                    player.pause();
                }
                // lyrics are stored as an array resource named by category and position
                String name=cat_name+lyrics_pos;
                Log.e("name", ""+name);
                // If no array resource has this name, getIdentifier returns 0 and getStringArray
                // throws.
                int id = getResources().getIdentifier(name, "array", getPackageName());
                lyrics = getResources().getStringArray(id);
                // Kept in PVMS_Utill so the gallery screen can read the same lines.
                PVMS_Utill.lyrics=lyrics;
                writeLyricsToFile(lyrics);
                Intent intent = new Intent(PVMS_Play_Song.this, PVMS_Gallery.class);
                startActivity(intent);
                try {
                    // Shown only while the activity is not paused; any exception from show is
                    // caught, so the gallery still opens.
                    if (!isPause) {
                        interstitialAd.show();
                    }
                }catch (Exception e){

                }
                // Finishing means Back from the gallery does not return to this screen.
                finish();
            }
        });
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between pause and start and swaps the icon to match.
                if (player.isPlaying()) {
                    player.pause();
                    img_play.setImageResource(R.drawable.play1);
                } else {
                    player.start();
                    img_play.setImageResource(R.drawable.pause1);
                    // the ticker stops when the song ends, so playing again starts it again
                    seekHandler.removeCallbacks(ticker);
                    seekHandler.postDelayed(ticker, 1000);
                }
            }
        });

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops rather than pauses; the player is released in onDestroy once finish runs.
                if (player!=null && player.isPlaying()) {
                    player.stop();
                }
                Intent intent = new Intent(PVMS_Play_Song.this,PVMS_Song_list.class);
                startActivity(intent);
                finish();

            }
        });


        try {
            // If the path is null or unreadable, the exception is printed and the player stays
            // unprepared, so onPrepared never runs and the ticker never starts.
            player.setDataSource(path);
            Log.e("song", "" + path);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            // onPrepared is called later on the main thread, once the file is ready.
            player.prepareAsync();  // prepare async to not block main thread
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and resets the icon before leaving for the song list.
                if (player != null) {
                    player.pause();
                    img_play.setImageResource(R.drawable.play1);
                }
                Intent intent = new Intent(PVMS_Play_Song.this,PVMS_Song_list.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void loadInterstitial(){
        // Each call builds a new instance and replaces the field, so onPause destroys only the
        // latest one.
        interstitialAd = new InterstitialAd(getApplicationContext(), this.getResources().getString(R.string.intertial));
        // Every callback is empty; nothing reacts to load, errors or dismissal.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }
    /**
     * Deletes any existing myLyrics.txt in LyricsFolder and then appends each entry of
     * PVMS_Utill.lyrics with no separator between entries; any exception is printed.
     */
    public void WriteToFile() {
        File file = new File(LyricsFolder, "myLyrics.txt");

        if (file.exists()) {
            file.delete();
        }
        //write the file
        try {
            FileOutputStream out = openFileOutput(file.getAbsolutePath(), MODE_APPEND);
            for (String s : PVMS_Utill.lyrics) {
                out.write(s.getBytes());
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPause destroyed the interstitial, so it is reloaded only when returning from a pause;
        // the first resume after onCreate skips this because isPause starts false.
        if (isPause) {
            loadInterstitial();
        }
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Pausing keeps the player prepared, so the play button resumes from the same position.
        if (player != null && player.isPlaying()) {
            player.pause();
            img_play.setImageResource(R.drawable.play1);
        }
        if (interstitialAd!=null){
            // The interstitial destroyed here is loaded again in onResume.
            interstitialAd.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending ticker is removed before release, so no later run queries a released player.
        seekHandler.removeCallbacks(ticker);
        player.release();
        adView.destroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The next play tap restarts both playback and the ticker.
        img_play.setImageResource(R.drawable.play1);
        seekHandler.removeCallbacks(ticker);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(), "player not working", Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null) {
            player.start();
            img_play.setImageResource(R.drawable.pause1);
            tv_start.setText(String.valueOf(duration));
            // The first tick comes after 100 ms, and each tick then reposts itself one second
            // later.
            seekHandler.postDelayed(ticker, 100);
        }
    }
    //seekbar


    public void seekUpdation() {
        // Times come from PVMS_MiliSeconds.miliSecondsToTimer on the millisecond values, so the
        // labels show the player's state at the moment of the tick.
        duration= player.getDuration();
        total_time = PVMS_MiliSeconds.miliSecondsToTimer(player.getDuration());
        elapsed_time= PVMS_MiliSeconds.miliSecondsToTimer(player.getCurrentPosition());
        tv_start.setText(elapsed_time);
        tv_end.setText(total_time);
        // Progress is in milliseconds, matching the maximum that run sets from getDuration.
        seek_play.setProgress(player.getCurrentPosition());
        // This reposts the ticker, so the display refreshes once a second until the song ends or
        // the activity is destroyed.
        seekHandler.postDelayed(ticker, 1000);

        // A fresh listener is attached on every tick, replacing the previous one.
        seek_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only the user's own drags seek; the ticker's setProgress calls arrive with
                // fromUser false, so they never seek the player.
                if (fromUser) {
                    player.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Each run refreshes the display through seekUpdation, which already reposts this ticker, then
     * sets the seek bar's maximum to the track length in milliseconds.
     */
    public class runnable implements Runnable {
        @Override
        public void run() {
            seekUpdation();
            seek_play.setMax(player.getDuration());
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the player is then paused and the song list
        // is opened.
        super.onBackPressed();
        if (player != null) {
            player.pause();
            img_play.setImageResource(R.drawable.play1);
        }
        Intent intent=new Intent(this,PVMS_Song_list.class);
        startActivity(intent);

    }
    /**
     * Builds the app folder, its lyrics subfolder and the lyrics file from string resources,
     * creating folders as needed and deleting any old file, then writes one entry per line, so
     * three entries give three lines, each ending in a newline.
     */
    public void writeLyricsToFile(String[] lyrics) {
         root = new File(android.os.Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
         lyricsfolder = new File(root, getResources().getString(R.string.lyrics));
        if (!lyricsfolder.exists()) {
            lyricsfolder.mkdirs();
        }
        File lyricsfile = new File(lyricsfolder, getResources().getString(R.string.lyrics_file));
        if (lyricsfile.exists()) {
            lyricsfile.delete();
        }
        try {
            // Recreates the same file from its absolute path before creating it empty.
            File filepath = new File(lyricsfile.getAbsolutePath());
            filepath.createNewFile();
            FileOutputStream outputstream= new FileOutputStream(filepath);
            // The writer encodes with the platform default charset, which is UTF-8 on Android.
            OutputStreamWriter writer= new OutputStreamWriter(outputstream);
            try {
                for (String s:lyrics)
                {
                    writer.write(s);
                    writer.append("\n");
                }
            } finally {
                // Closing the writer flushes its buffer into the stream and closes that stream
                // too, so written lines reach the file even when a later write throws.
                writer.close();
                outputstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
