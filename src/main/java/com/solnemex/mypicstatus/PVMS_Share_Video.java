/*
 * Plays the video whose file path arrives in the "path" extra, full screen in portrait with the
 * screen kept on. It loops playback and shows an overlay of toolbar, play button and bottom bar
 * that hides itself after a delay. Share sends the file through a FileProvider URI and a chooser,
 * delete opens PVMS_Dialog_Delete with the same path, and back returns to PVMS_View_Image. An
 * interstitial is loaded at creation. Share, delete and system back show it when loaded and run
 * their action in onAdClosed; otherwise they act at once.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class PVMS_Share_Video extends AppCompatActivity {
    VideoView videoview;
    ImageView img_play, img_back, img_share, img_delete;
    /**
     * Stays null when the intent has no extras; then playback, the touch listener and the share
     * and delete listeners are never set up, and the lifecycle methods check it before touching
     * the player.
     */
    String share_video_path;
    RelativeLayout layout_bottom, layout_video;
    Toolbar toolbar;

    int screenwidth, screenheight;

    InterstitialAd interstitialAd;
    DisplayMetrics metrics;

    @Override
    protected void onPause() {
        // Stops playback when the activity leaves the foreground, but only when a video path was
        // given.
        if (share_video_path != null)
            videoview.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops playback whenever the activity resumes, guarded by the same path check as onPause.
        if (share_video_path != null)
            videoview.stopPlayback();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_share_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loaded at creation so the ad has time to be ready before the user taps share, delete or
        // back.
        loadInterstitial();




        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolbar = findViewById(R.id.toolbar);
        videoview = findViewById(R.id.videoview);
        img_play = findViewById(R.id.img_play);
        img_back = findViewById(R.id.img_back);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        layout_bottom = findViewById(R.id.layout_bottom);
        layout_video = findViewById(R.id.layout_video);


        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Scaled from a 1080x1920 reference: on 720x1280 the back icon is 68*720/1080 = 45 by
        // 68*1280/1920 = 45 pixels.
        params.width = screenwidth * 68 / 1080;
        params.height = screenheight * 68 / 1920;
        img_back.setLayoutParams(params);

        RelativeLayout.LayoutParams video_params = (RelativeLayout.LayoutParams) layout_video.getLayoutParams();
        // The video container takes the full pixel width and height of the display.
        video_params.width = screenwidth;
        video_params.height = screenheight;
        layout_video.setLayoutParams(video_params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img_share.getLayoutParams();
        params2.width = screenwidth * 152 / 1080;
        params2.height = screenheight * 145 / 1920;
        img_share.setLayoutParams(params2);
        // Share and delete reuse one params object, so both get the same size; on 1440x2560 that
        // is 152*1440/1080 = 202 by 145*2560/1920 = 193 pixels.
        img_delete.setLayoutParams(params2);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        params1.width = screenwidth * 171 / 1080;
        params1.height = screenheight * 171 / 1920;
        img_play.setLayoutParams(params1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {


            share_video_path=bundle.getString("path");




            PlayVideo(share_video_path);
            // Any touch on the video shows the overlay, picks the icon from the current play state
            // and schedules the overlay to hide after 2000 ms. Returning false leaves the event
            // unconsumed.
            videoview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    toolbar.setVisibility(View.VISIBLE);
                    img_play.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);
                    if (videoview.isPlaying()) {
                        img_play.setImageResource(R.drawable.pause);
                    } else {
                        img_play.setImageResource(R.drawable.play);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_play.setVisibility(View.GONE);
                            layout_bottom.setVisibility(View.GONE);
                            toolbar.setVisibility(View.GONE);
                        }
                    }, 2000);

                    return false;
                }
            });
            // Toggles between pause and start, keeping the icon in step with the new state, then
            // hides the overlay after 1000 ms.
            img_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (videoview.isPlaying()) {
                        img_play.setImageResource(R.drawable.play);
                        videoview.pause();
                    } else {
                        videoview.start();
                        img_play.setImageResource(R.drawable.pause);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_play.setVisibility(View.GONE);
                            layout_bottom.setVisibility(View.GONE);
                            toolbar.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            });


            img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a loaded ad, the share runs only after the ad is closed; otherwise it
                    // runs immediately. The FileProvider authority is the package name plus
                    // ".provider", and a provider must be declared with that authority for
                    // getUriForFile to succeed. The extra text joins three strings with tabs and
                    // appends the package name to the share link.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {


                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                File fileLocation = new File(share_video_path);
                                Uri path = FileProvider.getUriForFile(PVMS_Share_Video.this, getPackageName() + ".provider", fileLocation);

                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());

                                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video)));


                            }
                        });

                        interstitialAd.show();
                    } else {


                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        File fileLocation = new File(share_video_path);
                        Uri path = FileProvider.getUriForFile(PVMS_Share_Video.this, getPackageName() + ".provider", fileLocation);

                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());

                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video)));


                    }
                }
            });
            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shows the ad first if it is loaded, then hands the video path to the delete
                    // dialog in the same way as share.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(PVMS_Share_Video.this, PVMS_Dialog_Delete.class);
                                intent.putExtra("path", share_video_path);
                                startActivity(intent);


                            }
                        });

                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(PVMS_Share_Video.this, PVMS_Dialog_Delete.class);
                        intent.putExtra("path", share_video_path);
                        startActivity(intent);
                    }


                }
            });


        }

        // Stops playback before leaving, opens the image screen and finishes this activity without
        // showing an ad.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (share_video_path != null)
                    videoview.stopPlayback();
                Intent i = new Intent(PVMS_Share_Video.this, PVMS_View_Image.class);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity before the ad check; the image screen is then opened either
        // after the ad closes or immediately.
        super.onBackPressed();
        if (share_video_path != null)
            videoview.stopPlayback();
        if (interstitialAd.isLoaded()) {

            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {


                    Intent i = new Intent(PVMS_Share_Video.this, PVMS_View_Image.class);
                    startActivity(i);
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            Intent i = new Intent(PVMS_Share_Video.this, PVMS_View_Image.class);
            startActivity(i);
            finish();
        }
    }




    /**
     * Hides the overlay and starts the given file. onPrepared starts it again once the player is
     * ready and turns on looping. The completion handler restarts it as well.
     */
    public void PlayVideo(String video_path) {


        img_play.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);




        videoview.setVideoPath(video_path);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaplayer) {

                videoview.start();
                mediaplayer.setLooping(true);


            }

        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoview.start();
                mp.setLooping(true);

            }
        });

        // Returning true marks the error as handled, so VideoView does not show its default error
        // dialog.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.stop();
                if (videoview.isPlaying()) {
                    videoview.stopPlayback();
                    toolbar.setVisibility(View.VISIBLE);
                    img_play.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);


                }

                return true;
            }
        });
        // Shows the pause icon only if the video already reports playing at this point.
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }
    }

    /**
     * Builds a single interstitial for this activity with the unit id from resources. Its ad
     * request comes from ConsentSDK.getAdRequest; share, delete and back all check isLoaded on
     * this same instance.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));


        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        interstitialAd.loadAd(adRequest);


    }

}
