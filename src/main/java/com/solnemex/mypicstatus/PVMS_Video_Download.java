/*
 * Shows a waiting screen with a progress image that spins without end, sized from the screen, and
 * keeps the display on. While it is open it publishes itself and its title TextView through static
 * fields so other code can reach them. Both fields are cleared in onDestroy, so code that reads
 * them must expect null.
 */
package com.solnemex.mypicstatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PVMS_Video_Download extends AppCompatActivity {

    ImageView img_progress;
    public static TextView tv_title;
    /**
     * Set in onCreate and set back to null in onDestroy.
     */
    public static PVMS_Video_Download object;
    DisplayMetrics metrics;
    int screenheight, screenwidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_download);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        object = this;

        img_progress = findViewById(R.id.img_progress);
        tv_title = findViewById(R.id.tv_download);
        LinearLayout.LayoutParams progress_lp = (LinearLayout.LayoutParams) img_progress.getLayoutParams();

        // Scaled from a 1080 x 1920 design: 1080 x 1920 gives 265 x 265 pixels, and 720 x 1280
        // gives 176 x 176 after integer division.
        progress_lp.width = screenwidth * 265 / 1080;
        progress_lp.height = screenheight * 265 / 1920;
        img_progress.setLayoutParams(progress_lp);

        // Turns 0 to 360 degrees around the image's own centre every 3000 ms; the linear
        // interpolator keeps the speed even where one turn runs into the next.
        Animation animationRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// pivot point in center;
        animationRotate.setInterpolator(new LinearInterpolator());
        animationRotate.setRepeatCount(Animation.INFINITE);
        animationRotate.setDuration(3000);
        img_progress.setAnimation(animationRotate);
        img_progress.startAnimation(animationRotate);
    }

    @Override
    protected void onDestroy() {
        // The static fields must not keep the destroyed screen and its views alive.
        object = null;
        tv_title = null;
        super.onDestroy();
    }
}
