/*
 * Shows the list of song categories. onCreate sets up the screen in a fixed order: banner ad,
 * screen size, views, then a RecyclerView whose adapter gets the names from the category string
 * array together with icon_list. The back icon is scaled from the screen size. Both the back icon
 * and the system back key start PVMS_MainActivity and finish this screen. The banner view made in
 * onCreate is destroyed in onDestroy.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.alnetro.adapters.PVMS_Category_Adapter;

public class PVMS_Song_Category extends AppCompatActivity {

    ImageView img_back;
    String[] cat_arr;
    RecyclerView rcv_cat;

    DisplayMetrics metrics;
    int screenheight, screenwidth;
    /**
     * Eight drawables passed to the adapter beside cat_arr; nothing in this class checks that the
     * category array has the same length.
     */
    int[] icon_list = new int[]{R.drawable.bollywood, R.drawable.gujrati, R.drawable.friendship, R.drawable.love, R.drawable.sad, R.drawable.feeling, R.drawable.romentic, R.drawable.family};

    private AdView adView;

    /**
     * Adds a 50 dp high banner to banner_container and starts loading it; adView must be set here
     * before onDestroy calls destroy on it.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_song_category);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initBannerAd();
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        rcv_cat = findViewById(R.id.rcv_cat);


        cat_arr = getResources().getStringArray(R.array.category);

        LinearLayout.LayoutParams iv_back_parm = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Sizes are scaled from a 1080 x 1920 design with integer division, so a 720 x 1280 screen
        // gives 720*68/1080 = 45 and 1280*68/1920 = 45 pixels.
        iv_back_parm.width = screenwidth * 68 / 1080;
        iv_back_parm.height = screenheight * 68 / 1920;
        iv_back_parm.gravity = Gravity.CENTER;
        img_back.setLayoutParams(iv_back_parm);
        PVMS_Category_Adapter adapter = new PVMS_Category_Adapter(PVMS_Song_Category.this, cat_arr, icon_list);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcv_cat.setLayoutManager(manager);
        rcv_cat.setAdapter(adapter);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(PVMS_Song_Category.this, PVMS_MainActivity.class);
                startActivity(in);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        Intent in = new Intent(PVMS_Song_Category.this, PVMS_MainActivity.class);
        startActivity(in);
        finish();
    }
}
