/*
 * Plays the .mp4 clips from the app's video folder full screen in a looping VideoView and lets the
 * user step through them by index. onCreate scans the folder into the static list video_paths,
 * reads the start file and index from the intent extras, and wires the touch and button handlers.
 * The prev and next buttons move position within 0..len-1, update path and call PlayVideo, which
 * hides the control overlay each time. Delete, share and back first show the interstitial if it
 * has loaded and then act in its close callback; otherwise they act at once.
 */
package com.solnemex.mypicstatus;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PVMS_Item_MyWork extends Activity {

    Toolbar toolbar;

    /**
     * Static, so every user of this class in the process shares one list; getVideosFromSd clears
     * and refills it.
     */
    public static ArrayList<String> video_paths = new ArrayList<String>();

    String filename, pos, folder, videoFolder;

    /**
     * File of the clip on screen; onResume replays it, so prev and next update it together with
     * position.
     */
    File path;

    /**
     * Zero-based index into video_paths of the clip on screen; tv_number shows it plus one.
     */
    int position;

    RelativeLayout layout_bottom;

    TextView tv_number;

    ImageView img_play, img_back, img_Share, img_delete, img_next, img_prev;

    InterstitialAd interstitialAd;

    DisplayMetrics metrics;

    int screenheight, screenwidth;

    VideoView videoView;

    /**
     * The list size is captured once in onCreate, and prev and next bound position by it rather
     * than by video_paths.size().
     */
    int len;

    @Override
    protected void onPause() {
        // stopPlayback releases the player, so the clip cannot continue from where it stopped.
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the player, so the current clip is loaded and started again when the
        // screen returns.
        PlayVideo(path.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_item_mywork);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadInterstitial();

        videoView = findViewById(R.id.videoview);
        toolbar = findViewById(R.id.toolbar);
        layout_bottom = findViewById(R.id.layout_bottom);

        img_play = findViewById(R.id.img_play);
        img_delete = findViewById(R.id.img_delete);
        img_Share = findViewById(R.id.img_share);
        img_back = findViewById(R.id.img_back);
        img_next = findViewById(R.id.img_next);
        img_prev = findViewById(R.id.img_prev);

        tv_number = findViewById(R.id.tv_number);

        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Icon sizes are scaled from a 1080x1920 reference layout
        LinearLayout.LayoutParams toolbarParam = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Integer division truncates: on a 720x1280 screen the width is 720*68/1080 = 45 px (45.33
        // truncated) and the height is 1280*68/1920 = 45 px.
        toolbarParam.width = (screenwidth * 68) / 1080;
        toolbarParam.height = (screenheight * 68) / 1920;
        img_back.setLayoutParams(toolbarParam);

        LinearLayout.LayoutParams toolbarParam2 = (LinearLayout.LayoutParams) img_Share.getLayoutParams();
        toolbarParam2.width = (screenwidth * 74) / 1080;
        toolbarParam2.height = (screenheight * 74) / 1920;
        img_Share.setLayoutParams(toolbarParam2);
        // img_delete is given the same params object as img_Share, so both icons get the 74-unit
        // size.
        img_delete.setLayoutParams(toolbarParam2);

        LinearLayout.LayoutParams bottomParam2 = (LinearLayout.LayoutParams) img_next.getLayoutParams();
        bottomParam2.width = (screenwidth * 104) / 1080;
        bottomParam2.height = (screenheight * 104) / 1920;
        img_prev.setLayoutParams(bottomParam2);
        img_next.setLayoutParams(bottomParam2);

        RelativeLayout.LayoutParams bottomParam3 = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        bottomParam3.width = (screenwidth * 171) / 1080;
        bottomParam3.height = (screenheight * 171) / 1920;
        // The rule keeps the resized play icon centred in its RelativeLayout.
        bottomParam3.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_play.setLayoutParams(bottomParam3);

        folder = getResources().getString(R.string.app_folder);
        videoFolder = getResources().getString(R.string.video_folder);

        // The folder is scanned before the extras are read, so position indexes a list that was
        // just rebuilt from disk.
        getVideosFromSd(new File(Environment.getExternalStorageDirectory(), folder + "/" + videoFolder), video_paths);
        len = video_paths.size();
        filename = getIntent().getExtras().getString("path");
        pos = getIntent().getExtras().getString("position");
        // Both the "path" and "position" extras are required, and "position" must be a decimal
        // string. It indexes video_paths as just rebuilt above, which is newest-first, so the caller
        // has to count in that same order.
        position = Integer.valueOf(pos);
        // The counter is the one-based index, then a tab-padded dash, then the total; index 2 of 5
        // clips shows "3 - 5".
        tv_number.setText(String.valueOf(position + 1) + "\t - \t" + String.valueOf(video_paths.size()));
        // The clip played first comes from the "path" extra, not from video_paths.get(position);
        // the two are expected to name the same file.
        path = new File(filename);
        Log.e("path", "" + path.getAbsolutePath());
        PlayVideo(path.getAbsolutePath());
        // A touch shows the overlay with the icon matching the play state, then hides it after
        // 2000 ms. Each touch posts its own hide, and earlier hides that are still pending also
        // run.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                img_play.setVisibility(View.VISIBLE);
                layout_bottom.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.pause);
                } else {
                    img_play.setImageResource(R.drawable.play);
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                        layout_bottom.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);

                    }
                }, 2000);

                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    videoView.pause();
                } else {
                    videoView.start();
                    img_play.setImageResource(R.drawable.pause);
                }

                // Unlike a touch, a tap on play hides the overlay after only 1000 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                        layout_bottom.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);

                    }
                }, 1000);

            }
        });

        img_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // At the first clip (position 0) the button does nothing.
                if (position > 0) {

                    position--;
                    tv_number.setText(String.valueOf(position + 1) + "\t - \t" +
                            String.valueOf(len));
                    path = new File(video_paths.get(position));
                    PlayVideo(path.getAbsolutePath());

                }
            }
        });

        img_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // With len 5, position stops at 4, so the button does nothing on the last clip.
                if (position < len - 1) {

                    position++;
                    tv_number.setText(String.valueOf(position + 1) + "\t - \t" +
                            String.valueOf(len));
                    path = new File(video_paths.get(position));
                    PlayVideo(path.getAbsolutePath());

                }
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The path is read at tap time, so the delete dialog receives the clip that was on
                // screen when the button was tapped, even if the ad is shown first.
                final String path = video_paths.get(position);

                if (interstitialAd.isLoaded()) {

                    // The listener is set on each tap and replaces the previous one, so only this
                    // tap's action runs when the ad closes.
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {

                            // The delete dialog gets only the path, not the index. When this
                            // screen returns, onResume replays path without rescanning the list or
                            // updating len.
                            Intent t = new Intent(PVMS_Item_MyWork.this, PVMS_Dialog_Delete.class);
                            t.putExtra("path", path);
                            startActivity(t);

                        }
                    });

                    interstitialAd.show();
                } else {

                    Intent t = new Intent(PVMS_Item_MyWork.this, PVMS_Dialog_Delete.class);
                    t.putExtra("path", path);
                    startActivity(t);

                }

            }
        });

        img_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing is gated on the ad the same way as delete. Here, though,
                // video_paths.get(position) is read when the ad closes, not when the button is
                // tapped.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            {

                                Intent share = new Intent(Intent.ACTION_SEND);
                                File file = new File(video_paths.get(position));
                                // getUriForFile throws IllegalArgumentException unless a
                                // FileProvider with the authority package name + ".provider"
                                // covers this file.
                                Uri videoURI = FileProvider.getUriForFile(PVMS_Item_MyWork.this,
                                        getPackageName() + ".provider", file);

                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_STREAM, videoURI);
                                // The text is the download string, the app name and the share link
                                // followed by the package name, separated by tabs.
                                share.putExtra(Intent.EXTRA_TEXT, getResources()
                                        .getString(R.string.download)
                                        + "\t"
                                        + getResources().getString(R.string.app_name)
                                        + "\t"
                                        + getResources()
                                        .getString(R.string.share_app_link)
                                        + getPackageName());
                                startActivity(Intent.createChooser(
                                        share,
                                        getResources().getString(
                                                R.string.share_video)));
                            }
                        }
                    });

                    interstitialAd.show();
                } else {
                    // Without a loaded ad, the same share intent is built and the chooser is shown
                    // at once.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File file = new File(video_paths.get(position));
                    Uri videoURI = FileProvider.getUriForFile(PVMS_Item_MyWork.this,
                            getPackageName() + ".provider", file);

                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, videoURI);
                    share.putExtra(Intent.EXTRA_TEXT, getResources()
                            .getString(R.string.download)
                            + "\t"
                            + getResources().getString(R.string.app_name)
                            + "\t"
                            + getResources()
                            .getString(R.string.share_app_link)
                            + getPackageName());
                    startActivity(Intent.createChooser(
                            share,
                            getResources().getString(
                                    R.string.share_video)));

                }

            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback is stopped before leaving. CLEAR_TOP brings back an existing
                // PVMS_View_Image in the task and drops the screens above it, and finish() removes
                // this one.
                videoView.stopPlayback();
                Intent t = new Intent(PVMS_Item_MyWork.this, PVMS_View_Image.class);
                t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(t);
                finish();

            }
        });

    }

    /**
     * Refills video_paths with the .mp4 files of the folder fl, newest first. The my videos grid
     * scans with it too, so its positions match this screen's.
     */
    static void getVideosFromSd(File fl, ArrayList<String> video_paths) {

        Log.e("file", "" + fl.getAbsolutePath());
        // The list is cleared in place, so everything that holds it sees the change.
        video_paths.clear();
        // If the folder is not a directory, video_paths stays empty.
        if (fl.isDirectory()) {
            File[] arr_files = fl.listFiles();
            // listFiles returns null on an I/O error, which leaves the list empty.
            if (arr_files == null) {
                return;
            }

            // The sort runs before the .mp4 filter, so video_paths keeps newest-first order by
            // last-modified time.
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (int j = 0; j < arr_files.length; j++) {

                String name = arr_files[j].getName();
                int dot = name.lastIndexOf(".");
                if (dot < 0) {
                    continue;
                }
                name = name.substring(dot);
                if (name.toLowerCase().equals(".mp4")) {

                    video_paths.add(arr_files[j].getAbsolutePath());

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The ad branch finishes this screen only once the ad has closed.
        videoView.stopPlayback();

        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    Intent t = new Intent(PVMS_Item_MyWork.this, PVMS_View_Image.class);
                    t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(t);
                    finish();
                }
            });

            interstitialAd.show();
        } else {
            // super.onBackPressed finishes this screen by default. The explicit start then makes
            // this branch return to PVMS_View_Image, as the ad branch does.
            super.onBackPressed();

            Intent t = new Intent(PVMS_Item_MyWork.this, PVMS_View_Image.class);
            t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(t);
            finish();
        }

    }

    /**
     * Called from onCreate, onResume and prev/next. It hides the overlay, loads the path and asks
     * to start before the clip is prepared; VideoView remembers the request and begins once
     * preparation ends. All three listeners are set again on every call, replacing the previous
     * ones.
     */
    public void PlayVideo(String path) {

        img_play.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);

        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                // Looping is set on the MediaPlayer once it is prepared, so the clip repeats
                // without reloading.
                mp.setLooping(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // If completion is reported, playback restarts and looping is switched on, so the
                // clip keeps repeating.
                videoView.start();
                mp.setLooping(true);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener. The overlay is shown so the user can
                // move to another clip or leave.
                mp.stop();
                // The view is in its error state here, so it is not playing.
                if (!videoView.isPlaying()) {
                    videoView.stopPlayback();

                    img_play.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);

                }

                return true;
            }
        });

        // Only the pause icon is set here, and only if playback has already begun; otherwise the
        // touch handler sets the right icon when the overlay is next shown.
        if (videoView.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }

    }

    /**
     * A completion listener that shows the control overlay: the play icon, the bottom bar and the
     * toolbar.
     */
    public class onCom implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer player) {

            img_play.setVisibility(View.VISIBLE);
            layout_bottom.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The ad loads asynchronously with a request built by ConsentSDK. Until it finishes,
     * isLoaded() is false and delete, share and back act without an ad. The ad is loaded only
     * here, so once it has been shown, later taps also take the direct path.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));

        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

}
