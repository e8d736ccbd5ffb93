/*
 * Lists saved videos in a two-column grid. onCreate wires the adapter to the video_paths list and
 * sizes the back icon. onResume rescans the folder under external storage into that list,
 * refreshes the grid and toggles the empty message. Back, from the icon or the system, always
 * starts a new home screen and finishes this one.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnetro.adapters.PVMS_Creation_Adpter;

import java.io.File;
import java.util.ArrayList;

/**
 * "My videos" screen: a two-column grid of the .mp4 files in the app's video folder, newest
 * first. The order must match PVMS_Item_MyWork, which rebuilds the same list and plays the
 * position a tap sends it.
 */
public class PVMS_View_Image extends AppCompatActivity {

    Toolbar toolbar;
    ImageView img_back;
    TextView tv_empty;
    RecyclerView rcv_creation;
    PVMS_Creation_Adpter adapter;
    /**
     * Shared with the adapter by reference, so it must be refilled in place rather than replaced.
     */
    ArrayList<String> video_paths = new ArrayList<String>();
    String folder, videoFolder;
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_view_image);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        tv_empty = findViewById(R.id.tv_empty);
        rcv_creation = findViewById(R.id.rcv_creation);

        // Scaled from a 1080x1920 reference layout, like the other screens' back icons.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // The cast assumes img_back sits in a LinearLayout; on a 720x1280 screen both sides come
        // to 45 pixels, since 720*68/1080 truncates 45.3.
        params.width = screenwidth * 68 / 1080;
        params.height = screenheight * 68 / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);

        folder = getResources().getString(R.string.app_folder);
        // Joined as folder/videoFolder under external storage in onResume.
        videoFolder = getResources().getString(R.string.video_folder);

        // The adapter keeps this list object, so later rescans refill it in place.
        adapter = new PVMS_Creation_Adpter(this, video_paths);
        rcv_creation.setLayoutManager(new GridLayoutManager(this, 2));
        rcv_creation.setAdapter(adapter);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanned on every return, so videos saved or deleted meanwhile show up.
        PVMS_Item_MyWork.getVideosFromSd(new File(Environment.getExternalStorageDirectory(), folder + "/" + videoFolder), video_paths);
        // The grid redraws only after this call, since the list changed without telling the
        // adapter.
        adapter.notifyDataSetChanged();
        tv_empty.setVisibility(video_paths.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void goHome() {
        Intent intent = new Intent(PVMS_View_Image.this, PVMS_MainActivity.class);
        startActivity(intent);
        // Finishing leaves no copy of this screen on the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        goHome();
    }
}
