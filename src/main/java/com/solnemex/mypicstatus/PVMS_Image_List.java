/*
 * Shows the app's saved JPEG images from a temp folder under external storage in a three-column
 * grid, with a banner ad. If PVMS_Utill.imagesPath already holds paths, those are shown directly.
 * Otherwise an AsyncTask scans the folder in the background into the static image_paths; if it
 * finds any, it points imagesPath at that same list and shows it. Back clears both lists and
 * returns to the gallery, while done goes on to the animation category screen.
 */
package com.solnemex.mypicstatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.alnetro.adapters.PVMS_ImageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

import static com.solnemex.mypicstatus.PVMS_Utill.imagesPath;

@SuppressWarnings("ALL")
public class PVMS_Image_List extends AppCompatActivity {
    RecyclerView rcv_images;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    ImageView img_done, img_back;
    File tempFolder, root;
    public static final int ACTION_REQUEST_EDITIMAGE = 2222;
    public static ArrayList<String> image_paths = new ArrayList<>();
    public static File[] arr_files;

    private AdView adView;

    /**
     * Builds a 90 dp banner using the placement id from the banner string resource and loads it
     * into banner_container; adView must exist before onDestroy calls destroy on it.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.banner),
                AdSize.BANNER_HEIGHT_90);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_image_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initBannerAd();
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        rcv_images = findViewById(R.id.rcv_images);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Icons scale from 68 px on a 1080×1920 screen, e.g. 720*68/1080 = 45 wide on a 720-wide
        // screen.
        params.width = screenwidth * 68 / 1080;
        params.height = screenheight * 68 / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);
        img_done.setLayoutParams(params);

        // Creates the app folder and its temp subfolder up front so the scan always has a
        // directory to list.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        tempFolder = new File(root, getResources().getString(R.string.temp_images));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        // Paths kept from an earlier visit are reused without touching the disk; only an empty or
        // null list triggers a scan.
        if (imagesPath != null && imagesPath.size() > 0) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            rcv_images.setLayoutManager(mLayoutManager);
            PVMS_ImageListAdapter adapter = new PVMS_ImageListAdapter(this, imagesPath);
            rcv_images.setAdapter(adapter);
        } else {
            new loadCreation().execute();
        }
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the next screen without finishing, so this one stays on the back stack.
                Intent in = new Intent(PVMS_Image_List.this, PVMS_Animation_Cat.class);
                startActivity(in);
            }
        });
        // Clears the selected images and returns to the gallery
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // After a disk load imagesPath and image_paths are the same list, so clearing either
                // empties both.
                imagesPath.clear();
                image_paths.clear();
                Intent in = new Intent(PVMS_Image_List.this, PVMS_Gallery.class);
                startActivity(in);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; then both lists are cleared and the gallery is
        // opened.
        super.onBackPressed();
        imagesPath.clear();
        image_paths.clear();
        startActivity(new Intent(PVMS_Image_List.this, PVMS_Gallery.class));
        finish();
    }

    /**
     * Runs on the AsyncTask's background thread and refills the static image_paths.
     */
    private void getImageFromSd() {
        File root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));

        if (!root.exists()) {
            root.mkdirs();
        }

        File dest = new File(root, getResources().getString(R.string.temp_images));

        if (!dest.exists()) {
            dest.mkdirs();
        }

        Log.e("file", "" + dest.getAbsolutePath());

        // Cleared before every scan so repeated loads don't add the same paths twice.
        image_paths.clear();

        if (dest.isDirectory()) {
            arr_files = dest.listFiles();
            // listFiles returns null on an I/O error, which leaves image_paths empty.
            if (arr_files == null) {
                return;
            }

            // Sorting by file name gives the grid a fixed order, which listFiles alone does not
            // promise.
            Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);

            for (int i = 0; i < arr_files.length; i++) {

                String file_name = "";
                String extension = "";
                file_name = arr_files[i].getName();

                // Names without a dot are skipped; "IMG_01.JPG" gives ".JPG", which lowercases to
                // ".jpg".
                int dot = file_name.lastIndexOf(".");
                if (dot < 0) {
                    continue;
                }
                extension = file_name.substring(dot).toLowerCase();

                Log.e("extension", "" + extension);

                // Only ".jpg" matches, so ".jpeg" and ".png" files are left out.
                if ((extension.equals(".jpg"))) {
                    image_paths.add(arr_files[i].getAbsolutePath());
                }
            }

        }
    }

    public class loadCreation extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PVMS_Image_List.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed whether or not any images were found.
            pd.dismiss();

            // If the folder held no JPEGs the grid gets no adapter and stays empty.
            if (image_paths != null && image_paths.size() > 0) {
                // From here imagesPath and image_paths refer to the same list.
                PVMS_Utill.imagesPath = image_paths;

                GridLayoutManager mLayoutManager = new GridLayoutManager(PVMS_Image_List.this, 3);
                rcv_images.setLayoutManager(mLayoutManager);
                PVMS_ImageListAdapter adapter = new PVMS_ImageListAdapter(PVMS_Image_List.this, image_paths);
                rcv_images.setAdapter(adapter);
            }
        }
    }
}
