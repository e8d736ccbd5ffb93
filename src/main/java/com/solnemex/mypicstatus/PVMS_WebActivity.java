/*
 * Shows a web page named by a string resource in a WebView; the back icon and the system back both
 * start the home screen and finish this one.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Privacy policy screen. The home screen finished itself before opening this one, so leaving
 * starts it again.
 */
public class PVMS_WebActivity extends AppCompatActivity {

    WebView webView;
    ImageView img_back;
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_web);

        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        webView = findViewById(R.id.webview);
        img_back = findViewById(R.id.img_back);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Scaled from a 1080x1920 reference: on a 720x1280 screen both sides are 45 pixels.
        params.width = screenwidth * 68 / 1080;
        params.height = screenheight * 68 / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);

        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.privacy_link));

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    private void goHome() {
        Intent intent = new Intent(PVMS_WebActivity.this, PVMS_MainActivity.class);
        startActivity(intent);
        // Finishing here means the new home screen replaces this one rather than stacking above
        // it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The WebView's own history is not consulted, so back leaves even after following links.
        goHome();
    }
}
