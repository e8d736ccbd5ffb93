/*
 * Shows a slideshow of the user's images with lyric lines while the chosen audio plays, and
 * renders the same slideshow into JPEG frames for a video. Two pagers share one image list. pager
 * shows the preview, which start() advances every 3.8 s while the MediaPlayer plays. save_pager
 * and save_text_layout are moved and filled for each frame position while save_layout is drawn
 * into bitmaps. Rendering is a chain per position: a save_start_pos method shows the image and
 * lyric, CopyBitmap captures 34 frames, SaveBitmap writes them, and its onPostExecute picks the
 * next position from savedImageCount until eight positions (272 frames) are done. The save dialog
 * sets done_press, and whichever of that press and the last batch comes second starts
 * PVMS_CreateVideo, while THEME (0–4, read from preferences) selects the page transformation, the
 * lyric styling and which method family runs.
 */
package com.solnemex.mypicstatus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.hanks.htextview.typer.TyperTextView;
import com.alnetro.adapters.PVMS_Pager_Image_Adapter;
import com.alnetro.adapters.PVMS_Pager_Image_Adapter1;
import com.alnetro.customPager.PVMS_CustomViewPager;
import com.alnetro.transformation.PVMS_GateTransformation;
import com.alnetro.transformation.PVMS_HingeTransformation;
import com.alnetro.transformation.PVMS_SpinnerTransformation;
import com.alnetro.transformation.PVMS_TossTransformation;
import com.alnetro.transformation.PVMS_VerticalFlipTransformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.comparator.NameFileComparator;

/**
 * Acts as the click listener for img_back, root_layout, img_create and img_play_pause, and onClick
 * routes each of them by view id.
 */
public class PVMS_Create_Video extends AppCompatActivity implements View.OnClickListener{

    /**
     * Collects the lyrics file text in onCreate, with one '\n' appended after each line read,
     * before it is split into lyricLines1 and lyricLines2.
     */
    StringBuilder lyricsBuilder = null;
    /**
     * pos is the preview slide index and also that slide's lyric index. THEME (0–4) indexes
     * color_list, fontlist and bg_list and selects the method family. color holds the current
     * theme's text color.
     */
    int pos=0, THEME, screenwidth, screenheight, color;
    Intent intent;
    /**
     * Wrapped pieces of the current preview lyric, rebuilt for each slide from lyric_txt2's layout
     * by the themes that split lines.
     */
    ArrayList<String> line_txts1 = new ArrayList<>();
    /**
     * Wrapped pieces of the lyric for the current saved position, rebuilt from lyric_txt1 in the
     * save_start_pos methods that split lines.
     */
    ArrayList<String> line_txts2 = new ArrayList<>();
    File LyricsFile;
    /**
     * Frames for one render position. CopyBitmap fills it on a background thread, SaveBitmap
     * writes and recycles each entry, and every save_start_pos method clears it before the next 34
     * captures. It is static, so it is shared by all instances of this activity.
     */
    static ArrayList<Bitmap> images_bit =new ArrayList<>();
    MediaPlayer player;
    /**
     * Both arrays hold the same split lyrics and are indexed by image position: the render path
     * reads lyricLines1 and the preview reads lyricLines2.
     */
    String[] lyricLines1, lyricLines2;
    TextView lyric_txt1, lyric_txt2,txt_pro1,txt_pro2,no_txt;
    SeekBar pro_seek1,pro_seek2;
    Toolbar toolbar;
    DisplayMetrics metrics;
    List<Integer> color_list = new ArrayList<>();
    List<String> fontlist = new ArrayList<>();
    List<Integer> bg_list = new ArrayList<>();
    Typeface font1;
    LinearLayout layout_process,layout_progress,save_text_layout,text_layout;
    RelativeLayout process_layout,save_layout,root_layout,button_layout,main_layout;
    ImageView img_create, img_back, img, img_play_pause,img_Share;
    ProgressDialog progress;
    /**
     * The 400 ms wait between setting a lyric and splitting it into boxes. The preview slide
     * period adds 3400 to it, giving 3800 ms per slide.
     */
    private static final long SLIDER_TIMER = 400;
    PVMS_Pager_Image_Adapter pagerAdapter;
    /**
     * pager shows the preview. save_pager is the pager moved by the render chain while save_layout
     * is captured.
     */
    PVMS_CustomViewPager pager, save_pager;
    /**
     * Number of JPEG frames written since start_saving. It names each file (anim0.jpg, anim1.jpg,
     * …) and, compared against multiples of 34, picks the next render position.
     */
    int savedImageCount = 0;
    /**
     * Holds the scroller most recently installed by setCustomScrollerToViewPager.
     */
    CustomScroller customScroller;
    CopyBitmap copyBitmap;
    /**
     * Set when the user leaves through the back button or onBackPressed. CopyBitmap then skips
     * capturing and does not start SaveBitmap, which ends the render chain.
     */
    boolean isBack = false;
    private int nextSlider = 0;
    /**
     * current_line1 and current_line2 are the lyric indexes that pick the screen corner for the
     * saved and the preview lyric boxes. c_pos replaces them when random_b is false.
     */
    int position = 0, current_line1,current_line2,c_pos;
    /**
     * complete becomes true once all 272 frames are written. done_press becomes true when the save
     * dialog accepts a name. Video rendering starts only when both hold.
     */
    boolean complete = false,done_press = false;
    CountDownTimer countDownTimer;
    SaveBitmap saveBitmap;
    /**
     * Set true in onCreate. When false, the layout methods take the corner index from c_pos
     * instead of from the lyric index.
     */
    public static boolean random_b;
    ArrayList<String> image_paths = new ArrayList<>();
    ArrayList<String> save_image_paths = new ArrayList<>();
    /**
     * Name-sorted listing of the temp images folder, filled by getImageFromSd.
     */
    public static File[] arr_files;
    /**
     * Shared by the preview slide chain, the delayed reveal of theme 1 lyric boxes in both
     * layouts, and setComplete's navigation. resetPlayer and onDestroy clear everything posted
     * here at once.
     */
    Handler handler = new Handler();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Animation center_zoom1,center_zoom2,center_zoom_rotate1,center_zoom_rotate2,zoom_in_text1,zoom_in_text2;
    /**
     * Holds the name accepted by the save dialog, stored statically.
     */
    public static String video_name;
    private boolean isCountDownTimerActive=false;
    /**
     * When true, the save_start_pos methods return before capturing, and setComplete finishes the
     * activity without opening the share screen. saveRun and onResume set it back to false.
     */
    private boolean cancel = false;

    /**
     * Updated by the page change listeners registered in onCreate's catch branch. currentPage is
     * also reset to 0 whenever the preview restarts.
     */
    private int currentPage = 0, currentPage1 = 0;

    /**
     * A value of 1 means full-screen output: layouts take the screen size, and frames are scaled
     * to 720 wide by 1280 or 1440. Any other value makes getBitmapFromView produce 720×720 frames.
     */
    int fullScreen=1;
    String path;
    int anim = 0;
    /**
     * Posts the 400 ms lyric-splitting steps. resetPlayer clears only handler, so work posted here
     * still runs after playback stops.
     */
    Handler lyricHandler = new Handler();
    /**
     * Set by loadCreation once its image scan has rebuilt the adapters.
     */
    boolean isload = false;

    /**
     * Sets up the screen in a fixed order: views and adapters, the slow scroller, sizes, theme
     * transformer and text style, then the lyrics. The lyrics must load before the posted preview
     * start, because every slide indexes lyricLines2. If reading them fails, the activity finishes
     * instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_create_video);

        // Keeps the display on while this screen is in front. The render alone sleeps at least 272
        // × 200 ms = 54.4 s across its captures.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // The "Pref" store supplies the "anim" theme index read below.
        pref = getSharedPreferences("Pref",Context.MODE_PRIVATE);
        editor = pref.edit();

        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);

        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        img_create = findViewById(R.id.img_create);
        img_play_pause = findViewById(R.id.img_play_pause);
        lyric_txt1 = findViewById(R.id.lyric_txt1);
        lyric_txt2 = findViewById(R.id.lyric_txt2);
        root_layout = findViewById(R.id.root_layout);
        button_layout = findViewById(R.id.button_layout);
        main_layout = findViewById(R.id.main_layout);
        save_layout = findViewById(R.id.save_layout);
        text_layout = findViewById(R.id.text_layout);
        save_text_layout = findViewById(R.id.save_text_layout);

        pager = findViewById(R.id.pager);
        save_pager = findViewById(R.id.save_pager);

        // Both fields point to the same list object, so a change made through one is seen through
        // the other.
        image_paths = PVMS_Utill.imagesPath;
        save_image_paths = PVMS_Utill.imagesPath;

        // A pager gets an adapter only when there are paths to show.
        if(image_paths!=null && image_paths.size()>0)
        {
            pagerAdapter = new PVMS_Pager_Image_Adapter(PVMS_Create_Video.this,image_paths);
            pager.setAdapter(pagerAdapter);
        }
        if(save_image_paths!=null && save_image_paths.size()>0)
        {
            PVMS_Pager_Image_Adapter1 pagerAdapter1 = new PVMS_Pager_Image_Adapter1(PVMS_Create_Video.this, save_image_paths);
            save_pager.setAdapter(pagerAdapter1);
        }

        // Paging is switched off on both pagers. Slides advance through setCurrentItem, called
        // from the preview and render chains.
        pager.setPagingEnabled(false);
        save_pager.setPagingEnabled(false);
        // Installs the 2000 ms linear scroller on both pagers, so each page change is a two-second
        // transition that the frame captures record.
        setCustomScrollerToViewPager();


        // One params object is shared by both buttons: 68/1080 of the width by 68/1920 of the
        // height. That is 68 px wide on a 1080 screen and 45 px on a 720 screen.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = screenwidth * 68/1080;
        params.height = screenheight * 68/1920;
        params.gravity = Gravity.CENTER;


        img_back.setLayoutParams(params);
        img_create.setLayoutParams(params);

        // THEME ends up equal to the stored "anim" value, or 0 when it is unset. Only 0–4 have a
        // transformer, styles and layout methods, and other values skip every branch keyed on
        // THEME.
        anim = pref.getInt("anim", 0);

        if (anim == 0) {
            THEME = 0;
        } else {
            THEME = anim;
        }

        // Both pagers get the same transformation, so saved frames show the same page transition
        // as the preview.
        switch (THEME){
            case 0:
                pager.setPageTransformer(true, new PVMS_HingeTransformation());
                save_pager.setPageTransformer(true,new PVMS_HingeTransformation());
                break;
            case 1:
                pager.setPageTransformer(true, new PVMS_GateTransformation());
                save_pager.setPageTransformer(true,new PVMS_GateTransformation());
                break;
            case 2:
                pager.setPageTransformer(true, new PVMS_TossTransformation());
                save_pager.setPageTransformer(true,new PVMS_TossTransformation());
                break;
            case 3:
                pager.setPageTransformer(true, new PVMS_VerticalFlipTransformation());
                save_pager.setPageTransformer(true,new PVMS_VerticalFlipTransformation());
                break;
            case 4:
                pager.setPageTransformer(true, new PVMS_SpinnerTransformation());
                save_pager.setPageTransformer(true,new PVMS_SpinnerTransformation());
                break;
        }

        img_back.setOnClickListener(this);
        root_layout.setOnClickListener(this);
        img_create.setOnClickListener(this);
        img_play_pause.setOnClickListener(this);

        // Each list is read from its own preferences store and indexed by THEME, so it must hold
        // at least THEME + 1 entries. A shorter list makes get throw IndexOutOfBoundsException.
        fontlist = getSharedPrefernce_Style(PVMS_Create_Video.this, "font_list");
        color_list = getSharedPrefrence_Color_List(PVMS_Create_Video.this, "color_list");
        bg_list = getSharedPrefrence_BG_List(PVMS_Create_Video.this, "bg_list");

        color = color_list.get(THEME);
        // fontlist entries are asset paths handed to Typeface.createFromAsset.
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt2.setTextColor(color);
        lyric_txt1.setTextColor(color);
        lyric_txt2.setTypeface(font1);
        lyric_txt1.setTypeface(font1);

        // Sizes the lyric views before any text is split, because where lines wrap depends on
        // their width.
        setLayout();

        // The player is created empty; setPlayer resets it and loads PVMS_Utill.audiopath.
        player = new MediaPlayer();
        // The path is external storage / app folder / lyrics folder / lyrics file, each taken from
        // string resources.
        LyricsFile = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder) + "/"+ getResources().getString(R.string.lyrics) +"/" +  getResources().getString(R.string.lyrics_file));

        // A new File is never null, so the builder is always created.
        if (LyricsFile != null) {

            lyricsBuilder = new StringBuilder();
        }

        try {
            // A missing or unreadable file throws here and ends up in the catch branch below.
            BufferedReader br = new BufferedReader(new FileReader(LyricsFile));

            String line;
            while ((line = br.readLine()) != null) {
                lyricsBuilder.append(line);
                lyricsBuilder.append('\n');

            }
            br.close();

            // split drops trailing empty strings, so "a\nb\n" gives ["a", "b"]. A blank line in
            // the middle stays as an empty entry, which still takes up a slide.
            String st = lyricsBuilder.toString();

            Log.e("st",""+st.toString());
            lyricLines1 = st.split("\n");

            lyricLines2 = st.split("\n");

            // fullScreen starts at 1, so this branch runs on every create.
            if (fullScreen == 1) {

                progress.show();

                // Posted so it runs after main_layout has been laid out. It sizes main_layout to
                // the full screen, starts playback and the preview chain through setPlayer, then
                // dismisses the loading dialog.
                main_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenwidth, screenheight);
                        main_layout.setLayoutParams(layoutParams);
                        currentPage = 0;
                        nextSlider = currentPage;
                        pos = 0;
                        setPlayer();
                        progress.dismiss();
                    }
                });
            }
            // Fresh state: no save requested, no frames complete, and corners taken from the lyric
            // index.
            done_press = false;
            complete = false;
            random_b = true;
        } catch (Exception e){
            // Without lyrics no slide or frame can be shown: onResume renders nothing, the user is
            // told and the screen closes.
            LyricsFile = null;
            Toast.makeText(this, "Lyrics Not Found", Toast.LENGTH_LONG).show();
            finish();

            // Records each pager's selected page into currentPage and currentPage1.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    Log.e("pos",currentPage+" "+path);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            save_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage1 = position;
                    Log.e("pos",currentPage1+" "+path);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Restarts playback and the slide sequence from the first image. The toolbar and play button
     * are hidden first, and shown again if anything in the try block throws.
     */
    void setPlayer(){

        // Controls stay hidden while the audio plays; the completion listener brings them back.
        toolbar.setVisibility(View.GONE);
        img_play_pause.setVisibility(View.GONE);
        try {

            player.setLooping(false);
            // reset returns the player to its idle state, which MediaPlayer requires before
            // setDataSource on a player that was used before.
            player.reset();
            player.setDataSource(PVMS_Utill.audiopath);
            // prepare is synchronous, so the audio file is opened on the UI thread before start.
            player.prepare();
            player.start();
            // When the audio ends, the controls reappear with the play icon. The slide chain stops
            // by itself because each step checks isPlaying.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                    toolbar.setVisibility(View.VISIBLE);
                    img_play_pause.setVisibility(View.VISIBLE);
                    img_play_pause.setImageResource(R.drawable.play);
                }
            });

            // Resets the indices so the first slide and its lyric show again.
            currentPage = 0;
            nextSlider = currentPage;

            pos = 0;

            lyric_txt2.setText(null);
            text_layout.removeAllViews();

            // Setting the adapter again returns the pager to its first page; setCurrentItem(0)
            // makes that explicit.
            if (pagerAdapter != null) {
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(0);
            }
            else
            {
                pager.setCurrentItem(0);
            }

            pager.setPagingEnabled(false);
            // Reinstalls the 2000 ms linear scroller on pager.
            setCustomScrollerToViewPager(new LinearInterpolator(), 2000, pager);

            text_layout.removeAllViews();
            // Begins the slide chain at pos 0.
            start();

        } catch (Exception e) {
            e.toString();
            toolbar.setVisibility(View.VISIBLE);
            img_play_pause.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stops the preview. reset halts the audio and returns the player to idle. Clearing handler
     * drops the pending slide step, any delayed lyric box reveals in both layouts, and a pending
     * share-screen launch. Tasks on lyricHandler still run.
     */
    void resetPlayer(){

        player.reset();

        handler.removeCallbacksAndMessages(null);
        img_play_pause.setImageResource(R.drawable.play);
    }

    /**
     * Builds the save dialog, prefilled with a timestamped name. Save stores the name, sets
     * done_press, starts video rendering at once if all frames exist, opens the progress overlay,
     * and dismisses the dialog.
     */
    void dialog(){
        final Dialog save_dialog = new Dialog(this);
        save_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        save_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        save_dialog.setContentView(R.layout.pvms_dialog_save);

        LinearLayout pvms_main_layout = save_dialog.findViewById(R.id.main_layout);
        RelativeLayout pvms_save_popup = save_dialog.findViewById(R.id.save_popup);
        // Sizes below scale by width/1080 and height/1920. For example, et_name is 624 px wide on
        // a 1080 screen and 416 px on a 720 screen.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        TextView txt_title = save_dialog.findViewById(R.id.title);
        // Keeps the keyboard shown so the name can be edited straight away.
        save_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView img_cancel = save_dialog.findViewById(R.id.img_cancel);
        ImageView img_save = save_dialog.findViewById(R.id.img_save);
        ImageView img_close = save_dialog.findViewById(R.id.img_close);
        final EditText et_name = save_dialog.findViewById(R.id.et_name);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_name.getLayoutParams();
        params.width = width * 624 / 1080;
        params.height = height * 100 / 1920;
        params.gravity = Gravity.CENTER;
        et_name.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) pvms_save_popup.getLayoutParams();
        params2.width = width * 770 / 1080;
        params2.height = height * 500 / 1920;
        params2.gravity = Gravity.CENTER;
        pvms_save_popup.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) pvms_main_layout.getLayoutParams();
        params3.width = width * 720 / 1080;
        params3.height = height * 457 / 1920;
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        pvms_main_layout.setLayoutParams(params3);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_save.getLayoutParams();
        params1.width = width * 224 / 1080;
        params1.height = height * 91 / 1920;
        params1.gravity = Gravity.CENTER;
        img_save.setLayoutParams(params1);
        img_cancel.setLayoutParams(params1);

        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
        params4.width = width * 93 / 1080;
        params4.height = height * 93 / 1920;
        img_close.setLayoutParams(params4);

        // The default name is "Video_" plus the current time formatted by setDateFormat.
        et_name.setText("Video_"+setDateFormat(System.currentTimeMillis()));
        // Puts the cursor at the end, so typing appends to the default name.
        et_name.setSelection(et_name.getText().length());

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save_dialog.dismiss();
            }
        });

        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a name made of spaces passes.
                if(et_name.getText().toString().equals("")){
                    et_name.setError("Enter Name");
                }else {

                    video_name = et_name.getText().toString();
                    // PVMS_Utill.complete is cleared so that stage one in saveprog_dialog counts
                    // up again.
                    PVMS_Utill.selectedPath.clear();
                    PVMS_Utill.complete = false;

                    // Set before the check. If frames are still being written, SaveBitmap sees
                    // done_press after the last batch and starts rendering there. Both paths run
                    // on the UI thread, so whichever of the two comes second starts it.
                    done_press = true;

                    // Frames already done: rendering starts now, at 10 frames a second.
                    if(complete){
                        if(THEME == 0 ){
                            PVMS_Utill.fps = "10";
                            new PVMS_CreateVideo(PVMS_Create_Video.this,"10").execute();
                        }else {
                            PVMS_Utill.fps = "10";
                            new PVMS_CreateVideo(PVMS_Create_Video.this, "10").execute();
                        }
                    }
                    // The overlay opens whether or not rendering has started yet.
                    saveprog_dialog();
                    save_dialog.dismiss();
                }
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_dialog.dismiss();
            }
        });

        save_dialog.show();
    }

    public void setProgress1(int newprogress){

        // Shows stage two of the overlay and needs saveprog_dialog to have run first, since that
        // is where no_txt, pro_seek2 and txt_pro2 are looked up. The SeekBar clamps to 0–100 and
        // the label reads back the bar, so 150 shows as 100%.
        no_txt.setText("Process Running ( 2/2 )");

        pro_seek2.setProgress(newprogress);
        Log.e("Progress 2/2",""+pro_seek2.getProgress());
        txt_pro2.setText("Video Rendering (" + pro_seek2.getProgress() + "%)");
    }

    public void setComplete(final String str){

        // Marks rendering finished. Unless cancel is set, it schedules the share screen one second
        // later and clears the working folders; with cancel set, it finishes after updating stage
        // two.
        txt_pro2.setText("Video Rendering (100%)");
        pro_seek2.setProgress(100);
        Log.e("Progress 2/2",""+pro_seek2.getProgress());

        if (!cancel) {

            // Runs after 1000 ms on handler. It publishes the output path, opens the share screen
            // on a cleared task, and closes this one.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    PVMS_Utill.playpath = str;
                    Intent intent = new Intent(PVMS_Create_Video.this, PVMS_Share_Video.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("path",str);
                    startActivity(intent);
                    finish();

                }
            }, 1000);

            // Each folder is created if absent and then deleted with its contents, so afterwards
            // all of them are gone, including the lyrics file. A later session needs a new lyrics
            // file, or onCreate reports it as not found.
            File appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));

            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            File tempFolder = new File(appFolder, getResources().getString(R.string.temp_folder));

            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            File tempImagesFolder = new File(appFolder, getResources().getString(R.string.temp_images));

            if (!tempImagesFolder.exists()) {
                tempImagesFolder.mkdirs();
            }
            File fixedTempFolder = new File(appFolder, "Temp");

            if (!fixedTempFolder.exists()) {
                fixedTempFolder.mkdirs();
            }
            File lyricsFolder = new File(appFolder, getResources().getString(R.string.lyrics));

            if (!lyricsFolder.exists()) {
                lyricsFolder.mkdirs();
            }

            deleteRecursive(tempFolder);
            deleteRecursive(tempImagesFolder);
            deleteRecursive(fixedTempFolder);
            deleteRecursive(lyricsFolder);

            PVMS_Utill.selectedPath.clear();
        } else {
            finish();
        }

    }

    /**
     * Called when the frames or the video fail, from any thread: the progress overlay goes and the
     * user is told, so the screen is no longer blocked.
     */
    public void setFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (process_layout != null) {
                    process_layout.setVisibility(View.GONE);
                }
                Toast.makeText(PVMS_Create_Video.this, "Video Rendering Failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a non-empty directory. A path that does not exist is left alone.
     */
    void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

    /**
     * Formats as day-month-year_hour-minute-second, using hyphens and an underscore, so the name
     * used for the video contains no colons or slashes.
     */
    public static String setDateFormat(long timestamp) {
        return new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date(timestamp)).toUpperCase();
    }

    /**
     * Sizes the two lyric views per theme as fractions of screen width. Themes 0 and 4 use
     * 1000/1080 (1000 px on 1080, 666 px on 720), theme 1 uses 800/1080, theme 2 a square of
     * 360/1080, and theme 3 uses 600/1080.
     */
    void setLayout(){

        if(THEME == 0) {

            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
            param1.width = screenwidth * 1000 / 1080;
            param1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt2.setLayoutParams(param1);

            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) lyric_txt1.getLayoutParams();
            param2.width = screenwidth * 1000 / 1080;
            param2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt1.setLayoutParams(param2);

        }else if(THEME==1){

            RelativeLayout.LayoutParams paramsl2 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
            paramsl2.width = screenwidth * 800 / 1080;
            paramsl2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt2.setLayoutParams(paramsl2);

            RelativeLayout.LayoutParams paramsl1 = (RelativeLayout.LayoutParams) lyric_txt1.getLayoutParams();
            paramsl1.width = screenwidth * 800 / 1080;
            paramsl1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt1.setLayoutParams(paramsl1);

        }else if(THEME==2){

            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
            params5.width = screenwidth * 360 / 1080;
            params5.height = screenwidth * 360 / 1080;
            lyric_txt2.setLayoutParams(params5);

            RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) lyric_txt1.getLayoutParams();
            params6.width = screenwidth * 360 / 1080;
            params6.height = screenwidth * 360 / 1080;
            lyric_txt1.setLayoutParams(params6);

        } else if(THEME == 3){

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
            params3.width = screenwidth * 600 / 1080;
            params3.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt2.setLayoutParams(params3);

            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) lyric_txt1.getLayoutParams();
            params4.width = screenwidth * 600 / 1080;
            params4.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt1.setLayoutParams(params4);

        } else if(THEME == 4){

            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
            param1.width = screenwidth * 1000 / 1080;
            param1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt2.setLayoutParams(param1);

            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) lyric_txt1.getLayoutParams();
            param2.width = screenwidth * 1000 / 1080;
            param2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lyric_txt1.setLayoutParams(param2);

        }

        // The play button is 171/1080 of the width by 171/1920 of the height, which is 171 px
        // square on a 1080×1920 screen, centred.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_play_pause.getLayoutParams();
        params2.width = screenwidth * 171 / 1080;
        params2.height = screenheight * 171 / 1920;
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_play_pause.setLayoutParams(params2);



        // save_layout takes the full screen size, and that is the size getBitmapFromView draws
        // before scaling.
        if (fullScreen == 1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenwidth, screenheight);
            save_layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Set custom scroll duration on both ViewPagers
     */
    private void setCustomScrollerToViewPager() {
        // Both pagers use 2000 ms with a linear interpolator, so each page move runs at an even
        // speed.
        setCustomScrollerToViewPager(new LinearInterpolator(), 2000, pager);
        setCustomScrollerToViewPager(new LinearInterpolator(), 2000, save_pager);
    }

    /**
     * Set custom scroll duration on ViewPager by replacing its private scroller
     */
    private void setCustomScrollerToViewPager(Interpolator interpolator, int duration, ViewPager viewPager) {
        // Reflection swaps the support ViewPager's private mScroller for a CustomScroller. If the
        // field is missing, the exception is printed and the pager keeps its default scroll
        // duration.
        try {
            customScroller = new CustomScroller(this, interpolator, duration);
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, customScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the four clickable views by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Back is refused while the render overlay is visible. Otherwise it does the same as
            // onBackPressed: stop playback and go to PVMS_Animation_Cat on a cleared task.
            case R.id.img_back:

                if (process_layout != null && process_layout.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, "Plaese Wait While Video Rendering...", 100).show();
                } else {
                    super.onBackPressed();
                    isBack = true;
                    resetPlayer();
                    Intent intent = new Intent(getApplicationContext(), PVMS_Animation_Cat.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    this.finish();
                }
                break;
            case R.id.img_create:

                // Stops the preview before the dialog opens.
                resetPlayer();
                dialog();
                break;
            case R.id.img_play_pause:

                // Pause is a full stop. The next press restarts from the first image and first
                // lyric, not from where playback stopped.
                if(player.isPlaying()){
                    resetPlayer();
                } else{
                    handler.removeCallbacksAndMessages(null);
                    setPlayer();
                    img_play_pause.setImageResource(R.drawable.pause);
                }

                break;
            // Tapping the screen shows the controls for 2 s. A new Handler is used, so
            // resetPlayer's clear does not cancel the hide.
            case R.id.root_layout:
                img_play_pause.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

                if (player.isPlaying()) {
                    img_play_pause.setImageResource(R.drawable.pause);
                } else {
                    img_play_pause.setImageResource(R.drawable.play);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play_pause.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                    }
                }, 2000);
                break;
        }
    }
    //Theme Start Pos

    public void start() {
        // Shows slide pos with the theme's method, then after 3800 ms advances pos and repeats
        // while the audio plays. With 5 images, slides start at 0, 3.8, 7.6, 11.4 and 15.2 s, and
        // the chain stops at the step where pos reaches 5. Each slide reads lyricLines2[pos], so
        // the lyrics need a line for every image index reached.
        if (THEME == 0) {
            color = color_list.get(THEME);
            font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
            start_pos_theme1(pos);
            
        } else if (THEME == 1) {
            color = color_list.get(THEME);
            font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
            start_pos_theme2(pos);

        } else if (THEME == 2) {
            color = color_list.get(THEME);
            font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

            // Theme 2 first makes lyric_txt2 a square a third of the width wide; start_pos_theme3
            // then resizes it.
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
            params4.width = screenwidth / 3;
            params4.height = screenwidth / 3;
            lyric_txt2.setLayoutParams(params4);
            start_pos_theme3(pos);

        } else if (THEME == 3) {
            color = color_list.get(THEME);
            font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
            start_pos_theme4(pos);

        } else if (THEME == 4) {
            color = color_list.get(THEME);
            font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
            start_pos_theme5(pos);

        }


        // If the audio has stopped, the step does nothing and the chain ends; a play press
        // restarts it through setPlayer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (player.isPlaying()){

                    isCountDownTimerActive = true;
                    pos++;
                    nextSlider = nextSlider + 1;

                    // Moves the pager to the next image over the 2000 ms scroller before its lyric
                    // is shown.
                    pager.setCurrentItem(pos);

                    if (pos < image_paths.size()) {
                        start();
                    } else {
                        isCountDownTimerActive = false;
                        img_play_pause.setImageResource(R.drawable.play);
                    }
                }
            }
        }, SLIDER_TIMER+3400);
    }

    /**
     * Theme 0 preview. It puts the lyric into lyric_txt2 and waits 400 ms for it to be laid out.
     * Then it adds one RainbowTextView per wrapped line to text_layout, in the corner chosen from
     * the lyric index.
     */
    void start_pos_theme1(int pos) {

        text_layout.removeAllViews();
        line_txts1.clear();
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt2.setTextColor(color);
        lyric_txt2.setTypeface(font1);
        lyric_txt2.setTextSize(25);

        lyric_txt2.setText(lyricLines2[pos]);
        Log.e("text",""+lyricLines2[pos]);
        // Stored for the corner choice in add_to_layout_theme1.
        current_line2 = pos;

        // getLayout is null until the view has laid out the new text, so the split waits
        // SLIDER_TIMER.
        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = lyric_txt2.getLayout();
                String text = lyric_txt2.getText().toString();
                int lineStart;
                int lineEnd = 0;
                // Each wrapped line becomes one piece, keeping the trailing space where the wrap
                // fell. For example, "one two three" wrapped after "two" gives "one two " and
                // "three".
                for (int i = 0; i < lyric_txt2.getLineCount(); i++) {
                    lineStart = layout.getLineStart(i);
                    lineEnd = layout.getLineEnd(i);
                    String lineString = text.substring(lineStart, lineEnd);
                    line_txts1.add(lineString);
                }

                for (int i = 0; i < line_txts1.size(); i++) {
                    add_to_layout_theme1(line_txts1.get(i), line_txts1.size(), i);
                }
            }
        
        }, SLIDER_TIMER);
    }

    /**
     * Theme 4 preview: the same split as theme 0, but each line goes to add_to_layout_theme5 as a
     * TyperTextView.
     */
    void start_pos_theme5(int pos) {

        text_layout.removeAllViews();
        line_txts1.clear();
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt2.setTextColor(color);
        lyric_txt2.setTypeface(font1);
        lyric_txt2.setTextSize(25);

        lyric_txt2.setText(lyricLines2[pos]);
        Log.e("text",""+lyricLines2[pos]);
        current_line2 = pos;

        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = lyric_txt2.getLayout();
                String text = lyric_txt2.getText().toString();
                int lineStart;
                int lineEnd = 0;
                for (int i = 0; i < lyric_txt2.getLineCount(); i++) {
                    lineStart = layout.getLineStart(i);
                    lineEnd = layout.getLineEnd(i);
                    String lineString = text.substring(lineStart, lineEnd);
                    line_txts1.add(lineString);
                }

                for (int i = 0; i < line_txts1.size(); i++) {
                    add_to_layout_theme5(line_txts1.get(i), line_txts1.size(), i);
                }
            }
        }, SLIDER_TIMER);
    }

    /**
     * Theme 3 preview: no line split. After 400 ms the whole lyric goes into one half-width box
     * through add_to_layout_theme4.
     */
    void start_pos_theme4(int pos) {

        text_layout.removeAllViews();
        line_txts1.clear();
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt2.setTextColor(color);
        lyric_txt2.setTypeface(font1);
        lyric_txt2.setTextSize(25);

        lyric_txt2.setText(lyricLines2[pos]);
        Log.e("text",""+lyricLines2[pos]);
        current_line2 = pos;

        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                add_to_layout_theme4(lyric_txt2.getText().toString());
            }
        }, SLIDER_TIMER);

    }

    /**
     * Theme 2 preview. lyric_txt2 becomes a third of the width by a third of the height (360×640
     * on 1080×1920). After 400 ms the whole lyric goes into one box through add_to_layout_theme6.
     */
    void start_pos_theme3(int pos) {

        text_layout.removeAllViews();
        line_txts1.clear();
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) lyric_txt2.getLayoutParams();
        params4.width = screenwidth / 3;
        params4.height = screenheight / 3;
        lyric_txt2.setLayoutParams(params4);

        lyric_txt2.setTextColor(color);
        lyric_txt2.setTypeface(font1);
        lyric_txt2.setTextSize(25);

        lyric_txt2.setText(lyricLines2[pos]);
        Log.e("text",""+lyricLines2[pos]);
        current_line2 = pos;

        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                add_to_layout_theme6(lyric_txt2.getText().toString());
            }
        }, SLIDER_TIMER);
    }


    /**
     * Theme 1 preview: split as in theme 0, then each line goes to add_to_layout_theme15, which
     * reveals the lines one at a time.
     */
    void start_pos_theme2(int pos) {

        text_layout.removeAllViews();
        line_txts1.clear();
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt2.setTextColor(color);
        lyric_txt2.setTypeface(font1);
        lyric_txt2.setTextSize(25);

        lyric_txt2.setText(lyricLines2[pos]);
        Log.e("text",""+lyricLines2[pos]);
        current_line2 = pos;

        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = lyric_txt2.getLayout();
                String text = lyric_txt2.getText().toString();
                int lineStart;
                int lineEnd = 0;
                for (int i = 0; i < lyric_txt2.getLineCount(); i++) {
                    lineStart = layout.getLineStart(i);
                    lineEnd = layout.getLineEnd(i);
                    String lineString = text.substring(lineStart, lineEnd);
                    line_txts1.add(lineString);
                }

                for (int i = 0; i < line_txts1.size(); i++) {
                    add_to_layout_theme15(line_txts1.get(i), line_txts1.size(), i);
                }
            }
        }, SLIDER_TIMER);
    }

    //Theme Add Text

    void add_to_layout_theme6(String str) {

        // Adds one third-width box holding the whole lyric, aligned to a corner chosen from
        // current_line2: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, with 4–7
        // repeating that cycle. An index above 7 matches no branch, so the box keeps zero margins
        // and text_layout keeps its previous gravity.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        // The side inset is 20/1080 of the width (20 px at 1080, 13 at 720), and the vertical
        // offset is 100/1920 of the height (100 px at 1920).
        int sedwidth = screenwidth * 20 / 1080;
        int sed_top = screenheight * 100 / 1920;

        final TextView tv_add = new TextView(PVMS_Create_Video.this);
        // The view is added first and configured afterwards; the layout params set below replace
        // those that addView assigned.
        text_layout.addView(tv_add);

        text_layout.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams params;
        if (fullScreen == 1) {
            tv_add.setTextSize(20f);
            params = new LinearLayout.LayoutParams(screenwidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            tv_add.setTextSize(20f);
            params = new LinearLayout.LayoutParams(screenwidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (!random_b) {
            current_line2 = c_pos;
        }

        if (current_line2 == 0 || current_line2 == 4) {

            text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            params.setMargins(sedwidth, sed_top, 0, 0);

        } else if (current_line2 == 1 || current_line2 == 5) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            params.setMargins(0, sed_top, sedwidth, 0);

        } else if (current_line2 == 2 || current_line2 == 6) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            params.setMargins(0, 0, sedwidth, sed_top);

        } else if (current_line2 == 3 || current_line2 == 7) {

            text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            params.setMargins(sedwidth, 0, 0, sed_top);
        }

        tv_add.setLayoutParams(params);
        tv_add.setTypeface(font1);

        tv_add.setTextColor(color);
        // The background is the theme's bg color at 70% of its alpha, through getColorWithAlpha.
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));

        tv_add.setText(str);
        tv_add.setGravity(Gravity.CENTER);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
        // Zoom-rotate entrance animation for the preview box.
        center_zoom_rotate2 = AnimationUtils.loadAnimation(PVMS_Create_Video.this, R.anim.center_zoom_rotate);
        tv_add.startAnimation(center_zoom_rotate2);
    }

    void save_add_to_layout_theme6(String str) {

        // Save-side copy of add_to_layout_theme6: the same box and corners, but placed in
        // save_text_layout, keyed on current_line1, and animated with center_zoom_rotate1.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 20 / 1080;
        int sed_top = screenheight * 100 / 1920;

        final TextView tv_add = new TextView(PVMS_Create_Video.this);
        save_text_layout.addView(tv_add);

        save_text_layout.setPadding(0, 0, 0, 0);
        tv_add.setTextSize(20f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenwidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line1 = c_pos;
        }

        if (current_line1 == 0 || current_line1 == 4) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            params.setMargins(sedwidth, sed_top, 0, 0);

        } else if (current_line1 == 1 || current_line1 == 5) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            params.setMargins(0, sed_top, sedwidth, 0);

        } else if (current_line1 == 2 || current_line1 == 6) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            params.setMargins(0, 0, sedwidth, sed_top);

        } else if (current_line1 == 3 || current_line1 == 7) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            params.setMargins(sedwidth, 0, 0, sed_top);
        }

        tv_add.setLayoutParams(params);
        tv_add.setTypeface(font1);

        tv_add.setTextColor(color);
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));

        tv_add.setText(str);
        tv_add.setGravity(Gravity.CENTER);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
        center_zoom_rotate1 = AnimationUtils.loadAnimation(PVMS_Create_Video.this, R.anim.center_zoom_rotate1);
        tv_add.startAnimation(center_zoom_rotate1);
    }


    void save_start_pos_theme1(int pos) {

        // Theme 0 frame position. Moving save_pager to pos starts the 2000 ms page transition
        // while frames are taken. At 200 ms or more per capture, the transition covers roughly the
        // first ten of the 34 frames.
        save_pager.setCurrentItem(pos);
        Log.e("pager", "" + save_pager.getCurrentItem());
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt1.setTextColor(color);
        lyric_txt1.setTypeface(font1);
        lyric_txt1.setTextSize(25);

        Log.e("Position",""+pos);
        Log.e("SavedImage",""+savedImageCount);

        // With cancel set, the chain stops here, after the pager has moved but before any capture.
        if(cancel){
            return;
        }

        // Clears the previous position's boxes, wrapped lines and frame list.
        save_text_layout.removeAllViews();
        line_txts2.clear();
        images_bit.clear();

        // A fresh task is made for each position. A non-null copyBitmap is also what keeps
        // onResume from starting the chain a second time.
        copyBitmap = null;
        copyBitmap = new CopyBitmap();
        // Capture starts now, before the lyric is set, so the first frames are drawn before the
        // boxes appear at 400 ms.
        copyBitmap.execute();

        // lyricLines1 needs an entry for each of positions 0–7.
        lyric_txt1.setText(lyricLines1[pos]);
        current_line1 = pos;

        // Splits lyric_txt1 the same way the preview splits lyric_txt2.
        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = lyric_txt1.getLayout();
                String text = lyric_txt1.getText().toString();
                int lineStart;
                int lineEnd = 0;
                for (int i = 0; i < lyric_txt1.getLineCount(); i++) {
                    lineStart = layout.getLineStart(i);
                    lineEnd = layout.getLineEnd(i);
                    String lineString = text.substring(lineStart, lineEnd);
                    line_txts2.add(lineString);
                }

                for (int i = 0; i < line_txts2.size(); i++) {
                    save_add_to_layout_theme1(line_txts2.get(i), line_txts2.size(), i);
                }
            }
        }, SLIDER_TIMER);
    }

    void save_start_pos_theme5(int pos) {

        // Theme 4 frame position. The steps match save_start_pos_theme1, with TyperTextView boxes
        // from save_add_to_layout_theme5.
        save_pager.setCurrentItem(pos);
        Log.e("pager", "" + save_pager.getCurrentItem());
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt1.setTextColor(color);
        lyric_txt1.setTypeface(font1);
        lyric_txt1.setTextSize(25);

        Log.e("Position",""+pos);
        Log.e("SavedImage",""+savedImageCount);

        if(cancel){
            return;
        }

        save_text_layout.removeAllViews();
        line_txts2.clear();
        images_bit.clear();

        copyBitmap = null;
        copyBitmap = new CopyBitmap();
        copyBitmap.execute();

        lyric_txt1.setText(lyricLines1[pos]);
        current_line1 = pos;

        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = lyric_txt1.getLayout();
                String text = lyric_txt1.getText().toString();
                int lineStart;
                int lineEnd = 0;
                for (int i = 0; i < lyric_txt1.getLineCount(); i++) {
                    lineStart = layout.getLineStart(i);
                    lineEnd = layout.getLineEnd(i);
                    String lineString = text.substring(lineStart, lineEnd);
                    line_txts2.add(lineString);
                }

                for (int i = 0; i < line_txts2.size(); i++) {
                    save_add_to_layout_theme5(line_txts2.get(i), line_txts2.size(), i);
                }
            }
        }, SLIDER_TIMER);
    }

    void save_start_pos_theme4(int pos) {

        // Theme 3 frame position. There is no split; after 400 ms the whole lyric goes into one
        // half-width box.
        save_pager.setCurrentItem(pos);
        Log.e("pager", "" + save_pager.getCurrentItem());
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt1.setTextColor(color);
        lyric_txt1.setTypeface(font1);
        lyric_txt1.setTextSize(25);

        Log.e("Position",""+pos);
        Log.e("SavedImage",""+savedImageCount);

        if(cancel){
            return;
        }

        save_text_layout.removeAllViews();
        line_txts2.clear();
        images_bit.clear();

        copyBitmap = null;
        copyBitmap = new CopyBitmap();
        copyBitmap.execute();

        lyric_txt1.setText(lyricLines1[pos]);
        current_line1 = pos;

        lyricHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                save_add_to_layout_theme4(lyric_txt1.getText().toString());
            }
        }, SLIDER_TIMER);
    }

    void save_add_to_layout_theme4(String str) {

        // Save-side single box: half the screen width (540 px at 1080), with a side inset of
        // 25/1080 of the width. The corner comes from current_line1 in the same 0–3 cycle, and the
        // box enters with center_zoom.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 25 / 1080;
        int sed_top = screenheight * 100 / 1920;

        final TextView tv_add = new TextView(PVMS_Create_Video.this);
        save_text_layout.addView(tv_add);

        save_text_layout.setPadding(0, 0, 0, 0);
        tv_add.setTextSize(20f);

        LinearLayout.LayoutParams params;
        if(fullScreen == 1){
            params = new LinearLayout.LayoutParams(screenwidth/2,LinearLayout.LayoutParams.WRAP_CONTENT);
        }else {
            params = new LinearLayout.LayoutParams(screenwidth/2,LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (!random_b) {
            current_line1 = c_pos;
        }

        if (current_line1 == 0 || current_line1 == 4) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            params.setMargins(sedwidth, sed_top, 0, 0);

        } else if (current_line1 == 1 || current_line1 == 5) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            params.setMargins(0, sed_top, sedwidth, 0);

        } else if (current_line1 == 2 || current_line1 == 6) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            params.setMargins(0, 0, sedwidth, sed_top);

        } else if (current_line1 == 3 || current_line1 == 7) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            params.setMargins(sedwidth, 0, 0, sed_top);
        }

        tv_add.setLayoutParams(params);
        tv_add.setTypeface(font1);

        tv_add.setTextColor(color);
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));

        tv_add.setText(str);
        tv_add.setGravity(Gravity.CENTER);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
        center_zoom1 = AnimationUtils.loadAnimation(PVMS_Create_Video.this, R.anim.center_zoom);
        tv_add.startAnimation(center_zoom1);
    }

    void save_start_pos_theme3(int pos) {

        // Theme 2 frame position. The whole lyric goes into one third-width box through
        // save_add_to_layout_theme6.
        save_pager.setCurrentItem(pos);
        Log.e("pager", "" + save_pager.getCurrentItem());
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt1.setTextColor(color);
        lyric_txt1.setTypeface(font1);
        lyric_txt1.setTextSize(25);

        Log.e("Position",""+pos);
        Log.e("SavedImage",""+savedImageCount);

        if(cancel){
            return;
        }

        save_text_layout.removeAllViews();
        line_txts2.clear();
        images_bit.clear();

        copyBitmap = null;
        copyBitmap = new CopyBitmap();
        copyBitmap.execute();

        lyric_txt1.setText(lyricLines1[pos]);
        current_line1 = pos;

        lyricHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                save_add_to_layout_theme6(lyric_txt1.getText().toString());
            }
        }, SLIDER_TIMER);
    }

    void save_start_pos_theme2(int pos) {

        // Theme 1 frame position. Wrapped lines go to save_add_to_layout_theme15 and appear 300 ms
        // apart while frames are being taken.
        save_pager.setCurrentItem(pos);
        Log.e("pager", "" + save_pager.getCurrentItem());
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));
        lyric_txt1.setTextColor(color);
        lyric_txt1.setTypeface(font1);
        lyric_txt1.setTextSize(25);

        Log.e("Position",""+pos);
        Log.e("SavedImage",""+savedImageCount);

        if(cancel){
            return;
        }

        save_text_layout.removeAllViews();
        line_txts2.clear();
        images_bit.clear();

        copyBitmap = null;
        copyBitmap = new CopyBitmap();
        copyBitmap.execute();

        lyric_txt1.setText(lyricLines1[pos]);
        current_line1 = pos;

        lyricHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = lyric_txt1.getLayout();
                String text = lyric_txt1.getText().toString();
                int lineStart;
                int lineEnd = 0;
                for (int i = 0; i < lyric_txt1.getLineCount(); i++) {
                    lineStart = layout.getLineStart(i);
                    lineEnd = layout.getLineEnd(i);
                    String lineString = text.substring(lineStart, lineEnd);
                    line_txts2.add(lineString);
                }

                for (int i = 0; i < line_txts2.size(); i++) {
                    save_add_to_layout_theme15(line_txts2.get(i), line_txts2.size(), i);
                }
            }
        }, SLIDER_TIMER);
    }

    //Theme Add Text

    void add_to_layout_theme15(String str,int size,int current) {

        // Adds wrapped line number current out of size as a hidden box, then reveals it current ×
        // 300 ms later with zoom_in_text. Lines in a top corner stack downward, and lines in a
        // bottom corner stack upward from the bottom edge.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 25 / 1080;
        int sed_top = screenheight * 100 / 1920;
        int sed_sub = screenheight * 50 / 1920;

        final TextView tv_add = new TextView(PVMS_Create_Video.this);
        text_layout.addView(tv_add);

        // Takes the font and color from lyric_txt2, which start_pos_theme2 set to the theme
        // values.
        tv_add.setTypeface(lyric_txt2.getTypeface());
        tv_add.setTextColor(lyric_txt2.getCurrentTextColor());
        Log.e("str",""+str);
        tv_add.setText(str);
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));
        tv_add.setTextSize(17f);
        // Hidden so each line can appear on its own schedule.
        tv_add.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line2 = c_pos;
        }
        Log.e("current", "" + current_line2);

        // Top corners: the first line gets the 100/1920 gap and later lines get 50/1920, so three
        // lines on a 1920-high screen get top margins of 100, 50 and 50. A single line counts as
        // the first.
        if (current_line2 == 0 || current_line2 == 4) {

            text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(sedwidth, sed_top, 0, 0);
            } else {

                if (current == 0) {
                    params.setMargins(sedwidth, sed_top, 0, 0);
                } else {
                    params.setMargins(sedwidth, sed_sub, 0, 0);
                }
            }

        } else if (current_line2 == 1 || current_line2 == 5) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(0, sed_top, sedwidth, 0);
            } else {

                if (current == 0) {
                    params.setMargins(0, sed_top, sedwidth, 0);
                } else {
                    params.setMargins(0, sed_sub, sedwidth, 0);
                }
            }

        } else if (current_line2 == 2 || current_line2 == 6) {

            // Bottom corners: the last line gets the large gap below it and earlier lines the
            // small one, so the block sits 100/1920 of the height above the bottom.
            text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(0, 0, sedwidth, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(0, 0, sedwidth, sed_top);
                } else {
                    params.setMargins(0, 0, sedwidth, sed_sub);
                }
            }

        } else if (current_line2 == 3 || current_line2 == 7) {

            text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(sedwidth, 0, 0, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(sedwidth, 0, 0, sed_top);
                } else {
                    params.setMargins(sedwidth, 0, 0, sed_sub);
                }
            }
        }

        tv_add.setGravity(Gravity.CENTER);
        tv_add.setLayoutParams(params);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);

        // Reveal times step by 300 ms: 0, 300 and 600 ms for three lines. They are posted on
        // handler, so resetPlayer cancels any reveals still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                tv_add.setVisibility(View.VISIBLE);
                zoom_in_text2 = AnimationUtils.loadAnimation(PVMS_Create_Video.this, R.anim.zoom_in_text);
                tv_add.startAnimation(zoom_in_text2);

            }
        },(current*300));
    }
    void save_add_to_layout_theme15(String str,int size,int current) {

        // Save-side copy of add_to_layout_theme15, placed in save_text_layout, styled from font1
        // and color, and keyed on current_line1. Its reveals also go through handler, so
        // resetPlayer removes any still pending here as well.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 25 / 1080;
        int sed_top = screenheight * 100 / 1920;
        int sed_sub = screenheight * 50 / 1920;

        final TextView tv_add = new TextView(PVMS_Create_Video.this);
        save_text_layout.addView(tv_add);

        tv_add.setTypeface(font1);
        tv_add.setTextColor(color);

        tv_add.setText(str);
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));
        tv_add.setTextSize(17f);
        tv_add.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line1 = c_pos;
        }

        if (current_line1 == 0 || current_line1 == 4) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.TOP);

            if (size == 1) {
                params.setMargins(sedwidth, sed_top, 0, 0);
            } else {

                if (current == 0) {
                    params.setMargins(sedwidth, sed_top, 0, 0);
                } else {
                    params.setMargins(sedwidth, sed_sub, 0, 0);
                }
            }

        } else if (current_line1 == 1 || current_line1 == 5) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(0, sed_top, sedwidth, 0);
            } else {

                if (current == 0) {
                    params.setMargins(0, sed_top, sedwidth, 0);
                } else {
                    params.setMargins(0, sed_sub, sedwidth, 0);
                }
            }

        } else if (current_line1 == 2 || current_line1 == 6) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(0, 0, sedwidth, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(0, 0, sedwidth, sed_top);
                } else {
                    params.setMargins(0, 0, sedwidth, sed_sub);
                }
            }

        } else if (current_line1 == 3 || current_line1 == 7) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(sedwidth, 0, 0, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(sedwidth, 0, 0, sed_top);
                } else {
                    params.setMargins(sedwidth, 0, 0, sed_sub);
                }
            }
        }

        tv_add.setGravity(Gravity.CENTER);
        tv_add.setLayoutParams(params);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                tv_add.setVisibility(View.VISIBLE);
                zoom_in_text1 = AnimationUtils.loadAnimation(PVMS_Create_Video.this, R.anim.zoom_in_text);
                tv_add.startAnimation(zoom_in_text1);

            }
        },(current*300));
    }

    void add_to_layout_theme5(String str, int size, int current) {

        // Theme 4 preview line. A TyperTextView animates the text through animateText, using the
        // same corners and stacking as add_to_layout_theme15 but with no delays. It is
        // left-aligned, with a side inset of 15/1080 of the width (10 px at 720).
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 15 / 1080;
        int sed_top = screenheight * 100 / 1920;
        int sed_sub = screenheight * 50 / 1920;

        final TyperTextView tv_add = new TyperTextView(PVMS_Create_Video.this);
        text_layout.addView(tv_add);
        tv_add.setTextColor(color);

        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));
        tv_add.setTypeface(font1);
        tv_add.animateText(str);
        Log.e("str",""+str);

        tv_add.setTextSize(20f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line2 = c_pos;
        }
        Log.e("current", "" + current_line2);

        if (current_line2 == 0 || current_line2 == 4) {

            text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(sedwidth, sed_top, 0, 0);
            } else {

                if (current == 0) {
                    params.setMargins(sedwidth, sed_top, 0, 0);
                } else {
                    params.setMargins(sedwidth, sed_sub, 0, 0);
                }
            }

        } else if (current_line2 == 1 || current_line2 == 5) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(0, sed_top, sedwidth, 0);
            } else {

                if (current == 0) {
                    params.setMargins(0, sed_top, sedwidth, 0);
                } else {
                    params.setMargins(0, sed_sub, sedwidth, 0);
                }
            }

        } else if (current_line2 == 2 || current_line2 == 6) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(0, 0, sedwidth, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(0, 0, sedwidth, sed_top);
                } else {
                    params.setMargins(0, 0, sedwidth, sed_sub);
                }
            }

        } else if (current_line2 == 3 || current_line2 == 7) {

            text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(sedwidth, 0, 0, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(sedwidth, 0, 0, sed_top);
                } else {
                    params.setMargins(sedwidth, 0, 0, sed_sub);
                }
            }
        }

        tv_add.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_add.setLayoutParams(params);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
    }

    void add_to_layout_theme4(String str) {

        // Theme 3 preview: one half-width box holding the whole lyric, with a 25/1080 inset and a
        // corner from current_line2 in the 0–3 cycle. It enters with center_zoom.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 25 / 1080;
        int sed_top = screenheight * 100 / 1920;

        final TextView tv_add = new TextView(PVMS_Create_Video.this);
        text_layout.addView(tv_add);

        text_layout.setPadding(0, 0, 0, 0);
        tv_add.setTextSize(20f);

        LinearLayout.LayoutParams params;
        if(fullScreen == 1){
            params = new LinearLayout.LayoutParams(screenwidth/2,LinearLayout.LayoutParams.WRAP_CONTENT);
        }else {
            params = new LinearLayout.LayoutParams(screenwidth/2,LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (!random_b) {
            current_line2 = c_pos;
        }

        if (current_line2 == 0 || current_line2 == 4) {

            text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            params.setMargins(sedwidth, sed_top, 0, 0);

        } else if (current_line2 == 1 || current_line2 == 5) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            params.setMargins(0, sed_top, sedwidth, 0);

        } else if (current_line2 == 2 || current_line2 == 6) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            params.setMargins(0, 0, sedwidth, sed_top);

        } else if (current_line2 == 3 || current_line2 == 7) {

            text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            params.setMargins(sedwidth, 0, 0, sed_top);
        }

        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
        tv_add.setLayoutParams(params);
        tv_add.setTypeface(font1);

        tv_add.setTextColor(color);
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));

        tv_add.setText(str);
        tv_add.setGravity(Gravity.CENTER);
        center_zoom2 = AnimationUtils.loadAnimation(PVMS_Create_Video.this, R.anim.center_zoom);
        tv_add.startAnimation(center_zoom2);
    }

    void add_to_layout_theme1(String str, int size, int current) {

        // Theme 0 preview line: a RainbowTextView filled through animateText. The first line in a
        // top corner, or the last line in a bottom corner, gets the 100/1920 gap; the others get
        // 50/1920.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 15 / 1080;
        int sed_top = screenheight * 100 / 1920;
        int sed_sub = screenheight * 50 / 1920;

        final RainbowTextView tv_add = new RainbowTextView(PVMS_Create_Video.this);
        text_layout.addView(tv_add);
        tv_add.setTextColor(color);
        tv_add.setTypeface(font1);
        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));
        tv_add.animateText(str);
        Log.e("str",""+str);

        tv_add.setTextSize(20f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line2 = c_pos;
        }
        Log.e("current", "" + current_line2);

        if (current_line2 == 0 || current_line2 == 4) {

            text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(sedwidth, sed_top, 0, 0);
            } else {

                if (current == 0) {
                    params.setMargins(sedwidth, sed_top, 0, 0);
                } else {
                    params.setMargins(sedwidth, sed_sub, 0, 0);
                }
            }

        } else if (current_line2 == 1 || current_line2 == 5) {
            text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(0, sed_top, sedwidth, 0);
            } else {

                if (current == 0) {
                    params.setMargins(0, sed_top, sedwidth, 0);
                } else {
                    params.setMargins(0, sed_sub, sedwidth, 0);
                }
            }

        } else if (current_line2 == 2 || current_line2 == 6) {

            text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(0, 0, sedwidth, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(0, 0, sedwidth, sed_top);
                } else {
                    params.setMargins(0, 0, sedwidth, sed_sub);
                }
            }

        } else if (current_line2 == 3 || current_line2 == 7) {
            text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(sedwidth, 0, 0, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(sedwidth, 0, 0, sed_top);
                } else {
                    params.setMargins(sedwidth, 0, 0, sed_sub);
                }
            }
        }

        tv_add.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_add.setLayoutParams(params);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
    }

    void save_add_to_layout_theme1(String str, int size, int current) {

        // Save-side twin of add_to_layout_theme1, adding to save_text_layout and keyed on
        // current_line1.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 15 / 1080;
        int sed_top = screenheight * 100 / 1920;
        int sed_sub = screenheight * 50 / 1920;

        final RainbowTextView tv_add = new RainbowTextView(PVMS_Create_Video.this);
        save_text_layout.addView(tv_add);
        tv_add.setTextColor(color);

        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));
        tv_add.setTypeface(font1);
        tv_add.animateText(str);

        tv_add.setTextSize(20f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line1 = c_pos;
        }

        if (current_line1 == 0 || current_line1 == 4) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(sedwidth, sed_top, 0, 0);
            } else {

                if (current == 0) {
                    params.setMargins(sedwidth, sed_top, 0, 0);
                } else {
                    params.setMargins(sedwidth, sed_sub, 0, 0);
                }
            }

        } else if (current_line1 == 1 || current_line1 == 5) {
            save_text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(0, sed_top, sedwidth, 0);
            } else {

                if (current == 0) {
                    params.setMargins(0, sed_top, sedwidth, 0);
                } else {
                    params.setMargins(0, sed_sub, sedwidth, 0);
                }
            }

        } else if (current_line1 == 2 || current_line1 == 6) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(0, 0, sedwidth, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(0, 0, sedwidth, sed_top);
                } else {
                    params.setMargins(0, 0, sedwidth, sed_sub);
                }
            }

        } else if (current_line1 == 3 || current_line1 == 7) {
            save_text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(sedwidth, 0, 0, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(sedwidth, 0, 0, sed_top);
                } else {
                    params.setMargins(sedwidth, 0, 0, sed_sub);
                }
            }
        }


        tv_add.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_add.setLayoutParams(params);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
    }

    void save_add_to_layout_theme5(String str, int size, int current) {

        // Save-side twin of add_to_layout_theme5, adding to save_text_layout and keyed on
        // current_line1.
        color = color_list.get(THEME);
        font1 = Typeface.createFromAsset(this.getAssets(), fontlist.get(THEME));

        int sedwidth = screenwidth * 15 / 1080;
        int sed_top = screenheight * 100 / 1920;
        int sed_sub = screenheight * 50 / 1920;

        final TyperTextView tv_add = new TyperTextView(PVMS_Create_Video.this);
        save_text_layout.addView(tv_add);
        tv_add.setTextColor(color);

        tv_add.setBackgroundColor(getColorWithAlpha(bg_list.get(THEME), 0.7f));
        tv_add.setTypeface(font1);
        tv_add.animateText(str);

        tv_add.setTextSize(20f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!random_b) {
            current_line1 = c_pos;
        }

        if (current_line1 == 0 || current_line1 == 4) {

            save_text_layout.setGravity(Gravity.LEFT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(sedwidth, sed_top, 0, 0);
            } else {

                if (current == 0) {
                    params.setMargins(sedwidth, sed_top, 0, 0);
                } else {
                    params.setMargins(sedwidth, sed_sub, 0, 0);
                }
            }

        } else if (current_line1 == 1 || current_line1 == 5) {
            save_text_layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            if (size == 1) {
                params.setMargins(0, sed_top, sedwidth, 0);
            } else {

                if (current == 0) {
                    params.setMargins(0, sed_top, sedwidth, 0);
                } else {
                    params.setMargins(0, sed_sub, sedwidth, 0);
                }
            }

        } else if (current_line1 == 2 || current_line1 == 6) {

            save_text_layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(0, 0, sedwidth, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(0, 0, sedwidth, sed_top);
                } else {
                    params.setMargins(0, 0, sedwidth, sed_sub);
                }
            }

        } else if (current_line1 == 3 || current_line1 == 7) {
            save_text_layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            if (size == 1) {
                params.setMargins(sedwidth, 0, 0, sed_top);
            } else {

                if (current == size - 1) {
                    params.setMargins(sedwidth, 0, 0, sed_top);
                } else {
                    params.setMargins(sedwidth, 0, 0, sed_sub);
                }
            }
        }

        tv_add.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_add.setLayoutParams(params);
        tv_add.setPadding(sedwidth, sedwidth, sedwidth, sedwidth);
    }

    //Same color with its alpha scaled by ratio

    public static int getColorWithAlpha(int color, float ratio) {
        // Only the alpha changes. A color with alpha 100 and a ratio of 0.7 gives alpha 70, with
        // red, green and blue kept as they were.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    void saveprog_dialog(){
        // Turns on the full-screen progress overlay: it looks up its views and sizes them against
        // 1080×1920. Stage one then runs from a 140 s timer, or goes straight to 100% if the
        // frames are already complete. setProgress1 and setComplete depend on the views looked up
        // here.
        process_layout = findViewById(R.id.process_layout);
        layout_process = findViewById(R.id.layout_process);
        layout_progress = findViewById(R.id.layout_progress);

        ImageView img_progress = findViewById(R.id.img_progress);
        GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(img_progress);
        // The progress image is an animated drawable, loaded through Glide into the ImageView.
        Glide.with(this).load(R.drawable.pro_gif).into(gifImage);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_progress.getLayoutParams();
        params.width = screenwidth * 500 / 1080;
        params.height = screenheight * 500 / 1920;
        img_progress.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layout_process.getLayoutParams();
        // 1080/1080 means the full screen width.
        params1.width = screenwidth * 1080 / 1080;
        params1.height = screenheight * 500 / 1920;
        layout_process.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_progress.getLayoutParams();
        params2.width = screenwidth * 895 / 1080;
        params2.height = screenheight * 481 / 1920;
        params2.setMargins(0, screenheight * 50 / 1920, 0, 0);
        layout_progress.setLayoutParams(params2);

        no_txt = findViewById(R.id.no_txt);
        no_txt.setText("Process Running ( 1/2 )");


        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // The overlay covers the whole screen, and its visibility is what back presses check.
        process_layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        txt_pro1 = findViewById(R.id.txt_pro1);
        txt_pro2 = findViewById(R.id.txt_pro2);

        txt_pro1.setText("Photo Effect Applying (0%)");
        txt_pro2.setText("Video Rendering (0%)");

        pro_seek1 = findViewById(R.id.pro_seek1);
        pro_seek2 = findViewById(R.id.pro_seek2);

        // mutate gives each thumb its own drawable state, so hiding it does not change other views
        // that share the drawable.
        pro_seek1.getThumb().mutate().setAlpha(0);
        pro_seek2.getThumb().mutate().setAlpha(0);

        pro_seek1.setMax(100);
        pro_seek2.setMax(100);

        process_layout.setVisibility(View.VISIBLE);

        if(!complete) {

            // Stage one is based on time, not on savedImageCount: one tick per second for 140 s.
            countDownTimer =  new CountDownTimer(140000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    long progress = 0;
                    // Elapsed seconds become the percentage: 110000 ms left gives (140000 −
                    // 110000) / 1000 = 30%. After 100 s the value exceeds 100 and the bar stops
                    // updating.
                    progress = (140000 - millisUntilFinished) / 1000;

                        if(progress<=100 && !PVMS_Utill.complete){
                            // The number is written to txt_pro1, parsed back into the bar, then
                            // replaced by the labelled text.
                            txt_pro1.setText("" + progress);
                            pro_seek1.setProgress(Integer.parseInt(txt_pro1.getText().toString()));
                            Log.e("Progress 1/2",""+pro_seek1.getProgress());
                            txt_pro1.setText("Photo Effects Appying (" + pro_seek1.getProgress() + "%)");
                        }
                }

                @Override
                public void onFinish() {

                    // At 140 s the bar is set to 100%, unless PVMS_Utill.complete is set.
                    if(!PVMS_Utill.complete) {

                        txt_pro1.setText("Photo Effects Appying (100%)");
                        pro_seek1.setProgress(100);
                        Log.e("Progress 1/2",""+pro_seek1.getProgress());
                    }
                }

            }.start();
        }else{

            // The frames are already written, so stage one shows 100% at once.
            if(!PVMS_Utill.complete) {

                txt_pro1.setText("Photo Effects Appying (100%)");
                pro_seek1.setProgress(100);
                Log.e("Progress 1/2",""+pro_seek1.getProgress());
            }

        }

    }

    private void getImageFromSd() {
        // Rebuilds both path lists from the temp images folder under the app folder, keeping .jpg
        // files in file-name order. Nothing changes if the app folder or the images folder is
        // absent.
        File mediaStorage = new File(Environment.getExternalStorageDirectory().toString(), getResources().getString(R.string.app_folder));
        if (mediaStorage.exists()) {
            String str;
            File direct = new File(mediaStorage, getResources().getString(R.string.temp_images));
            if (direct.exists()) {
                Log.e("file", "" + direct.getAbsolutePath());
                image_paths.clear();
                save_image_paths.clear();
                if (direct.isDirectory()) {
                    File[] listFiles = direct.listFiles();
                    arr_files = listFiles;

                    // NAME_COMPARATOR compares names as text, so "img10.jpg" sorts before
                    // "img2.jpg".
                    Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);

                    for (int i = 0; i < arr_files.length; i++) {
                        str = arr_files[i].getName();
                        // The extension is lowercased before the test, so ".JPG" files are kept
                        // too.
                        String extension = str.substring(str.lastIndexOf(".")).toLowerCase();
                        Log.e("extension", "" + extension);
                        if (extension.equals(".jpg")) {
                            image_paths.add(arr_files[i].getAbsolutePath());
                            save_image_paths.add(arr_files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }


    public Bitmap getBitmapFromView(final View view) {

        // Draws view on the UI thread into a bitmap of the view's own size, waits for that draw,
        // then scales the result to the output frame size. A capture that gets past createBitmap
        // sleeps 200 ms, so one position's 34 frames take at least 6.8 s.
        try {

            // A view not yet measured has zero width or height, and createBitmap then throws
            // IllegalArgumentException, which the outer catch handles.
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(returnedBitmap);
            final CountDownLatch drawn = new CountDownLatch(1);

            // Views must be drawn on the UI thread. The bitmap is used only once that draw is done.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.draw(canvas);
                    drawn.countDown();
                }
            });

            try {
                // Blocks the calling background thread; await returns once the posted draw has
                // counted the latch down.
                Thread.sleep(200);
                drawn.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("ERRORRRR", e.getMessage());
            }

            try {

                // Scale targets depend on screen height. A height of 1440 (between 1280 and 1500)
                // or 2340 (over 1920) gives 720×1440; 1280 or 1920 gives 720×1280.
                if (fullScreen == 1) {
                    if ((screenheight > 1280 && screenheight < 1500) || screenheight > 1920) {
                        returnedBitmap = Bitmap.createScaledBitmap(returnedBitmap, 720, 1440, true);
                    } else {
                        returnedBitmap = Bitmap.createScaledBitmap(returnedBitmap, 720, 1280, true);
                    }

                } else {
                    returnedBitmap = Bitmap.createScaledBitmap(returnedBitmap, 720, 720, true);
                }

            } catch (Exception e) {
                System.gc();
                e.toString();
            }

            return returnedBitmap;
        } catch (Exception e) {
            Log.e("Memory", e.toString());
            System.gc();
            // A failed capture ends this chain and restarts the whole render on the UI thread from
            // position 0 with the count reset, and this call returns null.
            copyBitmap.cancel(false);
            runOnUiThread(saveRun);

            return null;
        }
    }

    @Override
    public void onBackPressed() {

        if (process_layout != null && process_layout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Please stay on this page untill video render.", 100).show();
        } else {
            super.onBackPressed();
            isBack = true;
            resetPlayer();
            Intent intent = new Intent(getApplicationContext(), PVMS_Animation_Cat.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //Read lists stored in SharedPreferences as a size entry plus indexed entries

    public static List<Integer> getSharedPrefrence_BG_List(Context ctx, String key) {
        // A list is stored as a count under key + "size" and items under key + index. With key
        // "bg_list", the count is "bg_listsize" and the items are "bg_list0", "bg_list1" and so
        // on. No count gives an empty list, and a missing item reads as 0.
        SharedPreferences prefs = ctx.getSharedPreferences("bg_list", Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "size", 0);
        List<Integer> array = new ArrayList<>();
        for (int i = 0; i < size; i++)
            array.add(ctx.getSharedPreferences("bg_list", Context.MODE_PRIVATE).getInt(key + i, 0));
        return array;

    }

    public static List<Integer> getSharedPrefrence_Color_List(Context ctx, String key) {
        // Same layout in the "color_list" store; a missing item reads as 0, which is a fully
        // transparent color.
        SharedPreferences prefs = ctx.getSharedPreferences("color_list", Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "size", 0);
        List<Integer> array = new ArrayList<>();
        for (int i = 0; i < size; i++)
            array.add(ctx.getSharedPreferences("color_list", Context.MODE_PRIVATE).getInt(key + i, 0));
        return array;

    }

    public static List<String> getSharedPrefernce_Style(Context ctx, String key) {
        // Same layout in the "font_list" store; a missing item reads as an empty string.
        SharedPreferences prefs = ctx.getSharedPreferences("font_list", Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "size", 0);
        List<String> array = new ArrayList<>();
        for (int i = 0; i < size; i++)
            array.add(ctx.getSharedPreferences("font_list", Context.MODE_PRIVATE).getString(key + i, ""));
        return array;

    }

    /**
     * A Scroller that ignores the duration ViewPager asks for and uses its own instead, so each
     * page change lasts mDuration.
     */
    public class CustomScroller extends Scroller {
        /**
         * Bounds applied only by setCustomDuration; the constructor stores its duration exactly as
         * given.
         */
        private static final int MAX = 3000;
        private static final int MIN = 0;
        private int mDuration = 0;

        /**
         * Constructor
         * 
         * @param context
         *            Context of Activity
         * @param interpolator
         *            Interpolator object
         * @param duration
         *            Duration used for every scroll.
         */
        public CustomScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is dropped and mDuration used in its place.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Getter for custom time duration
         * 
         * @return Duration
         */
        public int getCustomDuration() {
            return mDuration;
        }

        /**
         * Setter for custom time duration
         * 
         * @param duration
         *            Integer value of duration
         */
        public void setCustomDuration(int duration) {
            // Clamps into 0–3000 ms: 5000 becomes 3000, −5 becomes 0, and 1500 stays as it is.
            if (duration <= MIN)
                mDuration = MIN;
            else if (duration >= MAX)
                mDuration = MAX;
            else
                mDuration = duration;
        }
    }

    public void start_saving() {
        // Starts the render chain from position 0 with the frame count reset, so files are written
        // again from anim0.jpg. A THEME outside 0–4 starts nothing.
        savedImageCount = 0;

        if (THEME == 0) {
            save_start_pos_theme1(0);
        } else if (THEME == 1) {
            save_start_pos_theme2(0);
        } else if (THEME == 2) {
            save_start_pos_theme3(0);
        } else if (THEME == 3) {
            save_start_pos_theme4(0);
        } else if (THEME == 4) {

            save_start_pos_theme5(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // LyricsFile is null only after the lyrics read failed in onCreate.
        if (LyricsFile != null) {
            fullScreen = 1;
            // Posted so save_layout has been measured before the first capture. Rendering starts
            // on the first resume, alongside the preview playback; a later resume leaves the
            // running chain alone.
            save_layout.post(new Runnable() {
                @Override
                public void run() {
                    if (!complete && copyBitmap == null) {
                        cancel = false;
                        start_saving();
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending handler work and frees the player's native resources.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        player.release();
    }

    /**
     * Restart posted by getBitmapFromView after a failed capture. It does nothing once all frames
     * are complete.
     */
    Runnable saveRun = new Runnable() {
        @Override
        public void run() {
            if (!complete) {

                cancel = false;
                start_saving();
            }
        }
    };

    /**
     * Captures save_layout 34 times into images_bit, then hands off to SaveBitmap. A null capture
     * cancels this chain, as getBitmapFromView restarts the render. At 720×1280 ARGB_8888 each
     * frame is 3,686,400 bytes, about 125 MB for all 34.
     */
    class CopyBitmap extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; getBitmapFromView moves each draw onto the UI thread.
            if (!isBack) {
                images_bit.clear();
                // A chain cancelled by a failed capture takes no more frames.
                for (int i =0;i<34 && !isCancelled();i++){
                    try{
                        Bitmap b_map = getBitmapFromView(save_layout);
                        // A null result means the chain was cancelled and a restart posted; the
                        // loop condition then ends the loop.
                        if(b_map!=null){
                            images_bit.add(b_map);
                        }
                    } catch (Exception e){
                        Log.e("Bitmap :", "Fail "+e.toString());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Not called for a cancelled task, so a chain cancelled by a failed capture writes
            // nothing more.
            super.onPostExecute(result);
            if (!isBack) {

                // Writing starts only after all 34 captures have finished.
                saveBitmap = new SaveBitmap();
                saveBitmap.execute();
            }
        }

    }

    /**
     * Writes the frames in images_bit as JPEGs at quality 70 to <app folder>/<temp
     * folder>/temp/anim<N>.jpg, where N is savedImageCount. On the UI thread it then reports a
     * failure, starts the next position, or marks all frames complete. Position 2, for example,
     * writes anim68.jpg to anim101.jpg.
     */
    public class SaveBitmap extends AsyncTask<String, String, String> {
        /**
         * Set when any frame fails to write, and checked once after the loop.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("SaveAsyc", "Start");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            if (images_bit.size() != 0) {
                for (int i = 0; i < images_bit.size(); i++) {
                    // After cancellation the remaining frames are skipped.
                    if (!isCancelled()){
                        OutputStream fOut = null;

                        Bitmap b_map = images_bit.get(i);
                        String extStorageDirectory = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder);

                        File file = new File(extStorageDirectory + File.separator + getString(R.string.temp_folder) + "/temp");

                        // mkdirs does nothing when the folder already exists.
                        file.mkdirs();
                        file = new File(file, "anim" + (savedImageCount) + ".jpg");
                        // An older file with the same name, from an earlier or restarted render,
                        // is replaced.
                        if (file.exists())
                            file.delete();
                        try {
                            fOut = new FileOutputStream(file);
                            b_map.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                            fOut.flush();
                            fOut.close();
                            // Recycled right after writing to free its pixels. The entry cannot be
                            // used afterwards, and the list is cleared at the next position.
                            b_map.recycle();

                            // Counted only when the write succeeded.
                            savedImageCount++;

                        } catch (Exception e) {
                            Log.e("Save : ", "Failed" + e.toString());
                            failed = true;
                            try {
                                if (fOut != null) {
                                    fOut.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }

                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, so this Runnable runs straight away.
            runOnUiThread(new Runnable() {

                public void run() {

                    // A frame that could not be written ends the render as a failure.
                    if (failed) {
                        setFailed();
                        return;
                    }

                    // Dispatches by THEME to that theme's save_start_pos method family.
                    if (THEME == 0) {

                        // Each position adds 34 frames. A count of 34·k starts position k, and 34
                        // × 8 = 272 marks all eight positions (0–7) done.
                        if (savedImageCount == 34 * 8) {
                            Log.e("SavedImage", "complete");
                            complete = true;

                            // Rendering starts here only if the save dialog was already confirmed.
                            // Otherwise the dialog starts it when pressed, finding complete set.
                            if (done_press) {

                                PVMS_Utill.fps = "10";
                                new PVMS_CreateVideo(PVMS_Create_Video.this, "10").execute();
                            }

                        } else if (savedImageCount == 34 * 7) {

                            save_start_pos_theme1(7);

                        } else if (savedImageCount == 34 * 6) {

                            save_start_pos_theme1(6);

                        } else if (savedImageCount == 34 * 5) {

                            save_start_pos_theme1(5);

                        } else if (savedImageCount == 34 * 4) {

                            save_start_pos_theme1(4);

                        } else if (savedImageCount == 34 * 3) {

                            save_start_pos_theme1(3);

                        } else if (savedImageCount == 34 * 2) {

                            save_start_pos_theme1(2);

                        } else if (savedImageCount == 34) {

                            save_start_pos_theme1(1);
                        }

                    } else if (THEME == 1) {

                        // Theme 1 follows the same 34-frame schedule, driving
                        // save_start_pos_theme2.
                        if (savedImageCount == 34 * 8) {
                            Log.e("SavedImage", "complete");
                            complete = true;

                            if (done_press) {

                                PVMS_Utill.fps = "10";
                                new PVMS_CreateVideo(PVMS_Create_Video.this, "10").execute();
                            }

                        } else if (savedImageCount == 34 * 7) {

                            save_start_pos_theme2(7);

                        } else if (savedImageCount == 34 * 6) {

                            save_start_pos_theme2(6);

                        } else if (savedImageCount == 34 * 5) {

                            save_start_pos_theme2(5);

                        } else if (savedImageCount == 34 * 4) {

                            save_start_pos_theme2(4);

                        } else if (savedImageCount == 34 * 3) {

                            save_start_pos_theme2(3);

                        } else if (savedImageCount == 34 * 2) {

                            save_start_pos_theme2(2);

                        } else if (savedImageCount == 34) {

                            save_start_pos_theme2(1);

                        }
                    } else if (THEME == 2) {

                        // Theme 2 follows the same schedule, driving save_start_pos_theme3.
                        if (savedImageCount == 34 * 8) {
                            Log.e("SavedImage", "complete");
                            complete = true;

                            if (done_press) {

                                PVMS_Utill.fps = "10";
                                new PVMS_CreateVideo(PVMS_Create_Video.this, "10").execute();
                            }

                        } else if (savedImageCount == 34 * 7) {

                            save_start_pos_theme3(7);

                        } else if (savedImageCount == 34 * 6) {

                            save_start_pos_theme3(6);

                        } else if (savedImageCount == 34 * 5) {

                            save_start_pos_theme3(5);

                        } else if (savedImageCount == 34 * 4) {

                            save_start_pos_theme3(4);

                        } else if (savedImageCount == 34 * 3) {

                            save_start_pos_theme3(3);

                        } else if (savedImageCount == 34 * 2) {

                            save_start_pos_theme3(2);

                        } else if (savedImageCount == 34) {

                            save_start_pos_theme3(1);

                        }
                    } else if (THEME == 3) {

                        // Theme 3 follows the same schedule, driving save_start_pos_theme4.
                        if (savedImageCount == 34 * 8) {
                            Log.e("SavedImage", "complete");
                            complete = true;

                            if (done_press) {

                                PVMS_Utill.fps = "10";
                                new PVMS_CreateVideo(PVMS_Create_Video.this, "10").execute();
                            }

                        } else if (savedImageCount == 34 * 7) {

                            save_start_pos_theme4(7);

                        } else if (savedImageCount == 34 * 6) {

                            save_start_pos_theme4(6);

                        } else if (savedImageCount == 34 * 5) {

                            save_start_pos_theme4(5);

                        } else if (savedImageCount == 34 * 4) {

                            save_start_pos_theme4(4);

                        } else if (savedImageCount == 34 * 3) {

                            save_start_pos_theme4(3);

                        } else if (savedImageCount == 34 * 2) {

                            save_start_pos_theme4(2);

                        } else if (savedImageCount == 34) {

                            save_start_pos_theme4(1);

                        }
                    } else if (THEME == 4) {

                        // Theme 4 follows the same schedule, driving save_start_pos_theme5.
                        if (savedImageCount == 34 * 8) {
                            Log.e("SavedImage", "complete");
                            complete = true;

                            if (done_press) {

                                PVMS_Utill.fps = "10";
                                new PVMS_CreateVideo(PVMS_Create_Video.this, "10").execute();
                            }

                        } else if (savedImageCount == 34 * 7) {

                            save_start_pos_theme5(7);

                        } else if (savedImageCount == 34 * 6) {

                            save_start_pos_theme5(6);

                        } else if (savedImageCount == 34 * 5) {

                            save_start_pos_theme5(5);

                        } else if (savedImageCount == 34 * 4) {

                            save_start_pos_theme5(4);

                        } else if (savedImageCount == 34 * 3) {

                            save_start_pos_theme5(3);

                        } else if (savedImageCount == 34 * 2) {

                            save_start_pos_theme5(2);

                        } else if (savedImageCount == 34) {

                            save_start_pos_theme5(1);

                        }
                    }

                }
            });

        }
    }

    /**
     * Scans the temp images folder off the UI thread, then rebuilds both pager adapters with the
     * new paths and sets isload.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void> {

        /**
         * Dialog shown while the image scan runs.
         */
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... voids) {
            // Rebuilds image_paths and save_image_paths in the background; the adapters are
            // replaced only in onPostExecute.
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PVMS_Create_Video.this);
            pd.setMessage("Load Images");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();

            isload = true;

            // Same non-empty checks as onCreate before each adapter is set.
            if(image_paths!=null && image_paths.size()>0)
            {
                pagerAdapter = new PVMS_Pager_Image_Adapter(PVMS_Create_Video.this,image_paths);
                pager.setAdapter(pagerAdapter);
            }
            if(save_image_paths!=null && save_image_paths.size()>0)
            {
                PVMS_Pager_Image_Adapter1 pagerAdapter1 = new PVMS_Pager_Image_Adapter1(PVMS_Create_Video.this, save_image_paths);
                save_pager.setAdapter(pagerAdapter1);
            }

        }
    }

}
