/*
 * Lets the user browse device images by album and pick exactly PVMS_Constants.limit of them, then
 * turns the picks into upright, screen-fitted JPEGs in a temp folder before opening
 * PVMS_Image_List. onStart installs an album-mode Handler and MediaStore observer. Message 1001
 * starts a background loader that queries MediaStore, refills a shared list on the main thread and
 * posts 2002, while 2001 and 2005 drive the spinner and the error text. The first 2002 that
 * carries albums builds the album strip and calls Load_Content, which swaps in an image-mode
 * handler and observer so the same message codes then load and show the chosen album's images in a
 * grid. Picks live in the static PVMS_Utill.selectedPath, which the selected-strip adapter also
 * shows, and the done button hands them to SaveToStorage, which fills PVMS_Utill.all_bmp and
 * writes numbered files.
 */
package com.solnemex.mypicstatus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.alnetro.adapters.PVMS_AlbumAdapter;
import com.alnetro.adapters.PVMS_ImageAdapter;
import com.alnetro.adapters.PVMS_Selected_Adapter;
import com.alnetro.helpers.PVMS_Constants;
import com.alnetro.models.PVMS_Album;
import com.alnetro.models.PVMS_Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Views and the albums and images lists are only changed on the main thread, through runOnUiThread
 * or the current handler. The loader threads build local lists and post results back.
 */
public class PVMS_Gallery extends PVMS_HelperActivity {

    /**
     * Request code passed with the PVMS_Image_List launch in sendIntent.
     */
    public static final int IMAGE_SELECT = 550;

    /**
     * Column order matters: both loaders read projection[0] as the bucket id, projection[1] as the
     * bucket display name and projection[2] as the file path, by index into this array.
     */
    private final String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

    RelativeLayout relative_folder, relative_content, relative_bottom;
    TextView errorDisplay, errorDisplay1;
    ProgressBar progressBar;
    ProgressBar progressBar1;
    RecyclerView rcv_folder, rcv_content;
    /**
     * Index of the highlighted album, static and so shared across instances. It is set to 0 when
     * the album strip is first built and to the tapped index by onClickAlbum.
     */
    public static int pos;
    /**
     * albums and images are created lazily on the main thread by the loaders and after that only
     * cleared and refilled, so the adapters built from them keep seeing current data. onDestroy
     * sets both to null.
     */
    ArrayList<PVMS_Album> albums;
    ArrayList<PVMS_Image> images;
    /**
     * Only one observer and one handler are current at a time: onStart sets the album-mode pair,
     * Load_Content swaps in the image-mode pair, and onStop unregisters the observer and clears
     * the handler.
     */
    ContentObserver observer;
    Handler handler;
    DisplayMetrics metrics;
    /**
     * countSelected follows selectedPath's size after each toggle; the image-mode 2002 case
     * overwrites it with the loader's arg1.
     */
    int screenwidth, screenheight, countSelected = 0;
    PVMS_AlbumAdapter folder_adapter;
    PVMS_ImageAdapter content_adapter;
    public PVMS_Selected_Adapter adapter;
    ImageView img_back, img_done;
    Toolbar toolbar;
    /**
     * startThread and stopThread use thread1 while relative_folder is visible and thread2
     * otherwise, whichever runnable is being run.
     */
    Thread thread1, thread2;
    TextView tv_toolbar, tv_count;
    RecyclerView rcv_selected;
    File appFolder, Images_Folder, Videos_Folder;
    Dialog dialog_create_video;
    /**
     * Each loader assigns and closes its own cursor; onStop, onDestroy and onBackPressed close
     * them again if set.
     */
    Cursor content_cursor;
    Cursor folder_cursor;
    Handler handler1;
    InterstitialAd interstitialAd;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_gallery);
        setView(findViewById(R.id.layout_album_select));

        // Loading starts here so the ad has time to finish before back or done is tapped. Until it
        // has, isLoaded is false and those buttons act at once.
        loadInterstitial();

        // Keeps the screen on while this screen is shown, including during the save dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen size in pixels, used both to scale views from a 1080x1920 design and as the
        // target size when decoding and fitting picked images.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_count = findViewById(R.id.tv_count);
        img_done = findViewById(R.id.img_done);

        relative_folder = findViewById(R.id.layout_album_select);
        relative_content = findViewById(R.id.layout_image_select);
        relative_bottom = findViewById(R.id.relative_bottom);
        rcv_selected = findViewById(R.id.rcv_selected);
        // The cap checked by toggleSelection and the done button and shown in the limit toast.
        PVMS_Constants.limit = 8;
        errorDisplay = findViewById(R.id.text_view_error);
        errorDisplay.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progress_bar_album_select);
        rcv_folder = findViewById(R.id.grid_view_album_select);
        errorDisplay1 = findViewById(R.id.text_view_error1);
        errorDisplay1.setVisibility(View.INVISIBLE);
        progressBar1 = findViewById(R.id.progress_bar_image_select);
        rcv_content = findViewById(R.id.grid_view_image_select);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Integer scaling from the 1080x1920 design: on a 720x1280 screen, 720*68/1080 = 45 and
        // 1280*68/1920 = 45 after truncation.
        layoutParams.width = (screenwidth * 68) / 1080;
        layoutParams.height = (screenheight * 68) / 1920;
        img_back.setLayoutParams(layoutParams);
        // img_done gets the same LayoutParams object as img_back, so both icons share one size.
        img_done.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        layoutParams1.width = (screenwidth * 1080) / 1080;
        // The bottom, folder and content panels take 311, 290 and 1319 of 1920 height units, which
        // add up to the full 1920. Each panel's width is the whole screen width.
        layoutParams1.height = (screenheight * 311) / 1920;
        relative_bottom.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) relative_folder.getLayoutParams();
        layoutParams2.width = (screenwidth * 1080) / 1080;
        layoutParams2.height = (screenheight * 290) / 1920;
        relative_folder.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) relative_content.getLayoutParams();
        layoutParams3.width = (screenwidth * 1080) / 1080;
        layoutParams3.height = (screenheight * 1319) / 1920;
        relative_content.setLayoutParams(layoutParams3);
        // The selected strip shows the static selectedPath list itself, so toggleSelection and
        // removeSelected only need to change that list and call notifyDataSetChanged.
        adapter = new PVMS_Selected_Adapter(this, PVMS_Utill.selectedPath);
        rcv_selected.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcv_selected.setLayoutManager(manager);
        // The same folders are checked again in SaveToStorage before any file is written.
        appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));    //create folder on SDcard
        if (!appFolder.exists())
            appFolder.mkdirs();

        Images_Folder = new File(appFolder, getResources().getString(R.string.temp_images)); //create folder for Temp images
        if (!Images_Folder.exists())
            Images_Folder.mkdirs();
        // Back arrow: clears every pick, goes to PVMS_Play_Song and finishes this screen. When an
        // ad has loaded, that happens only after the ad is closed.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            PVMS_Utill.selectedPath.clear();
                            final Intent intent = new Intent(PVMS_Gallery.this, PVMS_Play_Song.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    PVMS_Utill.selectedPath.clear();
                    final Intent intent = new Intent(PVMS_Gallery.this, PVMS_Play_Song.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Done only goes on when exactly limit images are picked. With limit 8, 7 picks
                // show the limit toast and 8 start SaveToStorage; toggleSelection never lets the
                // list grow past limit.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Checked after the ad closes, so the count used is the one at that
                            // moment.
                            if (PVMS_Utill.selectedPath.size() != PVMS_Constants.limit) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.limit), 100).show();
                            } else {
                                // A new task each time, since an AsyncTask instance can run only
                                // once.
                                new SaveToStorage().execute();
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    if (PVMS_Utill.selectedPath.size() != PVMS_Constants.limit) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.limit), 100).show();
                    } else {
                        new SaveToStorage().execute();
                    }
                }
            }
        });
    }

    /**
     * Builds a new non-cancelable, untitled, transparent-backed dialog on each call and stores it
     * in dialog_create_video; the caller shows it. The progress image spins about its centre once
     * every 3000 ms without end.
     */
    public void makeDialog() {

        dialog_create_video = new Dialog(PVMS_Gallery.this);
        dialog_create_video.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_create_video.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog_create_video.setCancelable(false);
        dialog_create_video.setContentView(R.layout.pvms_dialog_create_video);
        ImageView img_progress = dialog_create_video.findViewById(R.id.img_progress);
        TextView tv_title = dialog_create_video.findViewById(R.id.tv_title);
        tv_title.setText("Please Wait");
        LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) img_progress.getLayoutParams();
        // On a 1080x1920 screen this gives 225x225; on 720x1280 it gives 150x150.
        layoutParams8.width = (screenwidth * 225) / 1080;  //regulate width and height according to resolution
        layoutParams8.height = (screenheight * 225) / 1920;
        img_progress.setLayoutParams(layoutParams8);
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(3000);
        img_progress.setAnimation(rotate);
        img_progress.startAnimation(rotate);
    }

    /**
     * Receives an index into albums. It sets foldername, which ImageLoaderRunnable uses as the
     * bucket-name filter, and then Load_Content reinstalls the image-mode handler and observer and
     * calls checkPermission.
     */
    public void onClickAlbum(int positionClicked) {
        pos = positionClicked;
        folder_adapter.notifyDataSetChanged();
        PVMS_Utill.foldername = albums.get(positionClicked).name;
        Load_Content();
        tv_count.setText(getResources().getString(R.string.image_view));
    }

    /**
     * position indexes images. Afterwards the counter shows the plain image_view text at zero
     * picks, and otherwise the count followed by the selected string.
     */
    public void onClickImage(int position) {
        toggleSelection(position);
        if (PVMS_Utill.selectedPath.size() == 0) {
            tv_count.setText(R.string.image_view);
        } else {
            tv_count.setText(PVMS_Utill.selectedPath.size() + " " + getString(R.string.selected));
        }
    }

    /**
     * Rotates about the origin, and createBitmap shifts the result back into view, so a 4000x3000
     * image turned 90 degrees comes out 3000x4000. The true flag asks for filtered sampling.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Maps the EXIF orientation to clockwise degrees: ROTATE_90, 180 and 270 give 90, 180 and 270.
     * Every other value, a missing tag and any exception while reading give 0, so the image is
     * left as it is.
     */
    public int getCameraPhotoOrientation(Context context, String imagePath) {

        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif;
            exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;

    }

    /**
     * Depth-first: deletes each child, stopping and returning false at the first failure, then
     * deletes dir itself. A plain file is deleted directly.
     */
    public boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Writes finalBitmap as JPEG at quality 70 to file_url, replacing any file already there, then
     * asks the media scanner to index it. Open and write errors are logged and not rethrown, so
     * the caller gets no signal that the file is missing.
     */
    public void saveBitmapToLocal(String file_url, Bitmap finalBitmap) {
        try {
            Log.e("images", "" + file_url);
            FileOutputStream out = new FileOutputStream(new File(file_url));
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file_url))));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("exception", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("exception", e.toString());
        }
    }

    /**
     * Fits the bitmap inside the screen box while keeping its aspect ratio, with all math in
     * truncating ints. For a 1080x1920 screen and a 4000x3000 bitmap, 3000*1080/4000 = 810 fits
     * under 1920, which gives 1080x810.
     */
    public Bitmap bitmapResize(final Bitmap bitmap) {
        int new_width = screenwidth;
        int new_height = screenheight;
        int actual_width = bitmap.getWidth();
        int actual_height = bitmap.getHeight();

        if (actual_width >= actual_height) {
            int shorter = actual_height;
            // Wide source: the width is fitted first. If the height that gives overflows the
            // screen, the width shrinks by the same ratio instead. For a 1920x1080 screen and a
            // 3000x3000 bitmap the height would be 1920 > 1080, so the width becomes
            // 1920*1080/1920 = 1080, which gives 1080x1080.
            if (shorter * new_width / actual_width > new_height) {
                new_width = new_width * new_height / (shorter * new_width / actual_width);
            } else {
                new_height = shorter * new_width / actual_width;
            }
        } else {
            // Tall source: the height is fitted first. For a 3000x4000 bitmap on 1080x1920 the
            // width would be 3000*1920/4000 = 1440, over 1080, so the height becomes
            // 1920*1080/1440 = 1440 and the result is 1080x1440.
            int shorter = actual_width;
            if (shorter * new_height / actual_height > new_width) {
                new_height = new_height * new_width / (shorter * new_height / actual_height);
            } else {
                new_width = shorter * new_height / actual_height;
            }
        }

        return Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
    }

    /**
     * Adds or removes the tapped image's path in the shared selectedPath list. The cap is
     * PVMS_Constants.limit, which onCreate sets to 8. Removal here matches by path value, whereas
     * removeSelected removes by index.
     */
    private void toggleSelection(int position) {
        // Non-empty list: a path already present is removed, matched by string equality. Otherwise
        // the path is added unless the cap has been reached.
        if (PVMS_Utill.selectedPath.size() != 0) {
            if (PVMS_Utill.selectedPath.contains(images.get(position).path)) {
                PVMS_Utill.selectedPath.remove(images.get(position).path);
                countSelected = PVMS_Utill.selectedPath.size();
                if (PVMS_Utill.selectedPath.size() > 0) {
                    // Posted so the scroll runs after the strip has taken in the change. It moves
                    // to the last item, the most recently added pick that remains.
                    rcv_selected.post(new Runnable() {
                        @Override
                        public void run() {
                            rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
                        }
                    });
                }
            } else if (PVMS_Utill.selectedPath.size() >= PVMS_Constants.limit) {
                // The limit_exceeded format string receives the cap, which is 8 as set in
                // onCreate.
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.limit_exceeded), PVMS_Constants.limit), 100).show();
            } else {
                PVMS_Utill.selectedPath.add(images.get(position).path);
                countSelected = PVMS_Utill.selectedPath.size();
                if (PVMS_Utill.selectedPath.size() > 0) {
                    rcv_selected.post(new Runnable() {
                        @Override
                        public void run() {
                            rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
                        }
                    });
                }
            }
        } else {
            // With an empty list this check only fires if limit is 0 or less, so with 8 the first
            // pick is always added.
            if (PVMS_Utill.selectedPath.size() >= PVMS_Constants.limit) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.limit_exceeded), PVMS_Constants.limit), 100).show();
            } else {
                PVMS_Utill.selectedPath.add(images.get(position).path);
                countSelected = PVMS_Utill.selectedPath.size();
                if (PVMS_Utill.selectedPath.size() > 0) {
                    rcv_selected.post(new Runnable() {
                        @Override
                        public void run() {
                            rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
                        }
                    });
                }
            }
        }
        // Both the image grid and the selected strip redraw in full after every tap, including
        // when the cap blocked the pick.
        content_adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the handler and observer that onStart (or an earlier call) created, unregistering
     * the observer it replaces. From here on, message 1001 means loadImages, and 2001/2005/2002
     * drive progressBar1, errorDisplay1 and the image grid instead of the album strip.
     * sendMessage and permissionGranted always target whichever handler is current.
     */
    public void Load_Content() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1001:
                        loadImages();
                        break;
                    case 2001:
                        progressBar1.setVisibility(View.VISIBLE);
                        break;
                    case 2005:
                        progressBar1.setVisibility(View.INVISIBLE);
                        errorDisplay1.setVisibility(View.VISIBLE);
                        break;

                    case 2002:
                        // The image grid is built once, with 4 columns, on the first delivery that
                        // has images; until then the spinner stays. Because images is refilled in
                        // place, later album switches reuse this adapter and only refresh it.
                        if (content_adapter == null) {
                            if (images.size() != 0) {
                                content_adapter = new PVMS_ImageAdapter(PVMS_Gallery.this, images);
                                GridLayoutManager manager = new GridLayoutManager(PVMS_Gallery.this, 4);
                                rcv_content.setLayoutManager(manager);
                                rcv_content.setAdapter(content_adapter);
                                progressBar1.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            content_adapter.notifyDataSetChanged();
                            countSelected = msg.arg1;
                            tv_count.setText(PVMS_Utill.selectedPath.size() + " " + getString(R.string.selected));
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Unregistering first leaves only one observer registered, including when the one replaced
        // is the album observer from onStart.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        // Built on the handler, so onChange runs on the main thread. A change to MediaStore images
        // reloads the current album on a new thread.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };

        // With false, notifications come only for this exact URI or its ancestors, not for
        // individual image URIs below it.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
        checkPermission();
    }

    private void loadImages() {
        startThread(new ImageLoaderRunnable());
    }

    /**
     * position indexes selectedPath, in the order shown in the selected strip, and the item is
     * removed by that index. Unlike onClickImage, the counter keeps the count-plus-selected form
     * even at zero.
     */
    public void removeSelected(int position) {
        PVMS_Utill.selectedPath.remove(position);
        content_adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        tv_count.setText(PVMS_Utill.selectedPath.size() + " " + getString(R.string.selected));
        if (PVMS_Utill.selectedPath.size() > 0) {
            rcv_selected.post(new Runnable() {
                @Override
                public void run() {
                    rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }

    /**
     * Does nothing once onStop has cleared handler, so a loader that finishes after the stop posts
     * nothing.
     */
    private void sendMessage(int what, int arg1) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Handler() binds to the calling thread's looper, here the main thread, so every case runs
        // on the UI thread. A new album-mode handler is made on each start. After a stop and
        // restart folder_adapter already exists, so 2002 only refreshes the strip and Load_Content
        // is not called again from here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1001:
                        loadAlbums();
                        break;
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorDisplay.setVisibility(View.VISIBLE);
                        break;

                    case 2002:
                        // On the first delivery that brings albums this builds the horizontal
                        // album strip, selects album 0 and starts the image panel through
                        // Load_Content. Until then the spinner stays. Later deliveries only
                        // refresh the existing adapter.
                        if (folder_adapter == null && albums.size() != 0) {
                            folder_adapter = new PVMS_AlbumAdapter(PVMS_Gallery.this, albums);
                            LinearLayoutManager manager1 = new LinearLayoutManager(PVMS_Gallery.this, LinearLayoutManager.HORIZONTAL, false);
                            rcv_folder.setLayoutManager(manager1);
                            rcv_folder.setAdapter(folder_adapter);
                            pos = 0;
                            folder_adapter.notifyDataSetChanged();
                            PVMS_Utill.foldername = albums.get(0).name;
                            Load_Content();
                            tv_count.setText(getResources().getString(R.string.image_view));
                            progressBar.setVisibility(View.INVISIBLE);
                            rcv_folder.setVisibility(View.VISIBLE);
                        } else if (folder_adapter != null) {
                            folder_adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Album-mode observer: any notified change to the images URI reloads the album list on a
        // new thread.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
        checkPermission();
    }

    /**
     * Opens PVMS_Image_List and expects a result under IMAGE_SELECT.
     */
    private void sendIntent() {
        startActivityForResult(new Intent(PVMS_Gallery.this, PVMS_Image_List.class), IMAGE_SELECT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupts and waits for the loader of the active panel. The join blocks the main thread
        // until that loader sees the interrupt at its next cursor row.
        stopThread();
        if (dialog_create_video != null) {
            if (dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            }
        }
        // Unregisters the observer currently held, which is the last one set by onStart or
        // Load_Content; Load_Content unregisters the one it replaces, so it is the only one.
        getContentResolver().unregisterContentObserver(observer);
        observer = null;

        // Dropping queued messages and nulling the field makes later sendMessage calls no-ops
        // until onStart makes a new handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (folder_cursor != null) {
            folder_cursor.close();
        }
        if (content_cursor != null) {
            content_cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog_create_video != null) {
            if (dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            }
        }
        // Both lists are nulled; a loader that runs again recreates them on the main thread before
        // refilling.
        albums = null;
        images = null;
        if (folder_cursor != null) {
            folder_cursor.close();
        }
        if (content_cursor != null) {
            content_cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // While the save dialog is showing, back only dismisses it. Otherwise both branches do the
        // same: close cursors, clear every pick and go to PVMS_Play_Song, after the ad closes if
        // one is loaded.
        if (dialog_create_video != null) {
            if (dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            } else {
                super.onBackPressed();
                if (folder_cursor != null) {
                    folder_cursor.close();
                }
                if (content_cursor != null) {
                    content_cursor.close();
                }
                // Picks are cleared before navigating, so the static selectedPath is empty from
                // here on.
                PVMS_Utill.selectedPath.clear();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            final Intent intent = new Intent(PVMS_Gallery.this, PVMS_Play_Song.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(this, PVMS_Play_Song.class));
                    finish();
                }
            }
        } else {
            super.onBackPressed();
            if (folder_cursor != null) {
                folder_cursor.close();
            }
            if (content_cursor != null) {
                content_cursor.close();
            }
            PVMS_Utill.selectedPath.clear();

            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        final Intent intent = new Intent(PVMS_Gallery.this, PVMS_Play_Song.class);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                startActivity(new Intent(this, PVMS_Play_Song.class));
                finish();
            }
        }
    }

    private void loadAlbums() {
        startThread(new AlbumLoaderRunnable());
    }

    /**
     * Stops the previous thread in the same slot before starting the new one, so each slot runs at
     * most one loader. Loads are started from handler messages or observer callbacks on the main
     * thread, which then waits in stopThread for any earlier loader.
     */
    private void startThread(Runnable runnable) {
        if (relative_folder.getVisibility() == View.VISIBLE) {
            stopThread();
            thread1 = new Thread(runnable);
            thread1.start();
        } else {
            stopThread();
            thread2 = new Thread(runnable);
            thread2.start();
        }
    }

    /**
     * Returns at once when the slot is empty or its thread has ended. interrupt sets the flag that
     * each loader polls once per cursor row, and join waits for it to return; an interrupt of the
     * waiting thread is only logged.
     */
    private void stopThread() {
        if (relative_folder.getVisibility() == View.VISIBLE) {
            if (thread1 == null || !thread1.isAlive()) {
                return;
            }
            thread1.interrupt();
            try {
                thread1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (thread2 == null || !thread2.isAlive()) {
                return;
            }

            thread2.interrupt();
            try {
                thread2.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(int what) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = what;
        message.sendToTarget();
    }

    /**
     * Both branches post 1001 to the current handler, whose mode decides whether albums or images
     * load. Expects handler to be non-null, as it is between onStart and onStop.
     */
    @Override
    protected void permissionGranted() {
        if (relative_folder.getVisibility() == View.VISIBLE) {
            Message message = handler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();

        } else {
            Message message = handler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }

    /**
     * Hides the spinner and list of the active panel, judged by relative_folder's visibility.
     */
    @Override
    protected void hideViews() {
        if (relative_folder.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            rcv_folder.setVisibility(View.INVISIBLE);
        } else {
            progressBar1.setVisibility(View.INVISIBLE);
            rcv_content.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * onPreExecute shows the wait dialog on the main thread, doInBackground processes every pick
     * in selectedPath order, and onPostExecute dismisses the dialog if it is still up.
     */
    public class SaveToStorage extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            makeDialog();
            dialog_create_video.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));    //create folder on SDcard
            if (!appFolder.exists())
                appFolder.mkdirs();

            Images_Folder = new File(appFolder, getResources().getString(R.string.temp_images)); //create folder for Temp images
            if (!Images_Folder.exists())
                Images_Folder.mkdirs();

            // For each pick i the code reads the EXIF orientation, decodes at screen size, rotates
            // upright, fits to the screen, appends to all_bmp and writes i.jpg, so 8 picks give
            // 0.jpg to 7.jpg and overwrite files of the same name. This task only appends to
            // all_bmp and never clears it.
            for (int i = 0; i < PVMS_Utill.selectedPath.size(); i++) {

                int orientation = getCameraPhotoOrientation(PVMS_Gallery.this, PVMS_Utill.selectedPath.get(i));

                // Requests a garbage collection before each decode.
                System.gc();
                // Rotation happens before fitting, so bitmapResize works with the upright
                // dimensions. A pick that can't be decoded is skipped, and its numbered file is
                // not written.
                Bitmap image = PVMS_AdjustBitmap.decodeFile(new File(PVMS_Utill.selectedPath.get(i)), screenwidth, screenheight);
                if (image != null) {
                    Bitmap output = bitmapResize(rotate(image, orientation));
                    PVMS_Utill.all_bmp.add(output);

                    saveBitmapToLocal(Images_Folder.getAbsolutePath() + "/" + i + ".jpg", output);
                }
            }
            // A final scan request for the whole folder after every file has been written.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(Images_Folder)));
            dialog_create_video.dismiss();
            // The next screen starts once the loop ends, after every file has been written.
            sendIntent();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismisses again on the main thread in case the dialog is still showing.
            if (dialog_create_video != null && dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            }
        }
    }

    /**
     * Builds one PVMS_Album per bucket from MediaStore, newest first, hands the list to the main
     * thread and posts 2002.
     */
    private class AlbumLoaderRunnable implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner is shown only before the strip exists; reloads triggered by the observer
            // keep the strip visible.
            if (folder_adapter == null) {
                sendMessage(2001);
            }

            // Rows are sorted by DATE_ADDED ascending, and the loop walks from the last row back,
            // so newer images come first.
            folder_cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);

            // A null cursor shows the error text through 2005 and leaves albums unchanged.
            if (folder_cursor == null) {
                sendMessage(2005);
                return;
            }
            ArrayList<PVMS_Album> tempFolders = new ArrayList<>(folder_cursor.getCount());
            HashSet<Long> albumSet = new HashSet<>();

            // An empty result skips the loop. albums is then emptied, and 2002 finds no albums and
            // no adapter, so the spinner stays.
            if (folder_cursor.moveToLast()) {
                do {
                    // Checked once per row. An interrupted load closes its cursor and returns
                    // without touching albums or posting 2002.
                    if (Thread.interrupted()) {
                        folder_cursor.close();
                        return;
                    }

                    long folderId = folder_cursor.getLong(folder_cursor.getColumnIndex(projection[0]));
                    String name = folder_cursor.getString(folder_cursor.getColumnIndex(projection[1]));
                    String path = folder_cursor.getString(folder_cursor.getColumnIndex(projection[2]));

                    // The first row with an existing file wins for each bucket id, so each album's
                    // path is its most recently added image that still exists. With rows added at
                    // times 1 and 2 in one bucket, row 2 is read first and becomes the album's
                    // path.
                    if (!albumSet.contains(folderId)) {
                        File file = new File(path);
                        // Rows whose file is gone are skipped without marking the bucket, so an
                        // older image of the same bucket can still stand for it.
                        if (file.exists()) {
                            tempFolders.add(new PVMS_Album(name, path));
                            albumSet.add(folderId);
                        }
                    }
                } while (folder_cursor.moveToPrevious());
            }
            folder_cursor.close();

            // The same list object that was passed to PVMS_AlbumAdapter is refilled in place
            // rather than replaced, on the UI thread where the adapter reads it. The 2002 sent
            // next is queued behind this refill.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (albums == null) {
                        albums = new ArrayList<>();
                    }
                    albums.clear();
                    albums.addAll(tempFolders);
                }
            });
            sendMessage(2002);
        }
    }

    /**
     * Loads the images whose bucket display name equals foldername, newest first. With foldername
     * null it does nothing and posts no message.
     */
    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (content_adapter == null) {
                sendMessage(2001);
            }
            HashSet<Long> selectedImages = new HashSet<Long>();
            if (PVMS_Utill.foldername != null) {
                // Matches on display name, so buckets that share a name are listed together.
                final String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?";
                final String[] selectionArgs = {PVMS_Utill.foldername};
                content_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED);

                // A null cursor shows errorDisplay1 through the image-mode 2005 case.
                if (content_cursor == null) {
                    sendMessage(2005);
                    return;
                }

                ArrayList<PVMS_Image> tempImages = new ArrayList<PVMS_Image>(content_cursor.getCount());
                int countSelected = 0;
                if (content_cursor.moveToLast()) {
                    do {
                        // Polled once per row. An interrupted load closes the cursor and leaves
                        // images and the grid as they were.
                        if (Thread.interrupted()) {
                            content_cursor.close();
                            return;
                        }
                        long id = content_cursor.getLong(content_cursor.getColumnIndex(projection[0]));
                        String name = content_cursor.getString(content_cursor.getColumnIndex(projection[1]));
                        String path = content_cursor.getString(content_cursor.getColumnIndex(projection[2]));

                        boolean selected = selectedImages.contains(id);
                        if (selected) {
                            countSelected++;
                        }
                        // Only rows whose file still exists are listed.
                        File file = new File(path);
                        if (file.exists()) {
                            tempImages.add(new PVMS_Image(id, name, path, selected));
                        }
                    } while (content_cursor.moveToPrevious());
                }
                content_cursor.close();
                // Refilled on the UI thread, where the adapter reads it, ahead of the 2002.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (images == null) {
                            images = new ArrayList<PVMS_Image>();
                        }
                        images.clear();
                        images.addAll(tempImages);
                    }
                });
                // arg1 carries this method's countSelected to the image-mode 2002 case.
                sendMessage(2002, countSelected);
            }
        }
    }

    private void loadInterstitial() {
        // A new ad object for each instance of this screen. The request comes from
        // ConsentSDK.getAdRequest, and loading finishes asynchronously.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
