/*
 * Runs the app's start screen: it builds the consent helper, then either waits for the consent
 * callback (first run, online, inside the EEA) or calls goToMain at once, which starts loading an
 * interstitial and checks the storage write permission. A granted permission creates the app
 * folder and its audio subfolder. A denied one shows a snackbar that asks again or opens the app's
 * settings. Separately, a connection check either adds a banner and swaps the background or shows
 * a toast. The menu images are sized against a 1080x1920 reference, and the two video buttons show
 * a loaded interstitial before navigating.
 */
package com.solnemex.mypicstatus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class PVMS_MainActivity extends AppCompatActivity {
    /**
     * Built by initConsentSDK at the top of onCreate, before checkConsent can use it.
     */
    private ConsentSDK consentSDK;

    ImageView img_make_video, img_my_video, img_share_app, img_rate_app, img_more_app, img_privacy_policy;
    private final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set true by permissionGranted and false by permissionDenied.
     */
    boolean granted = false;
    /**
     * Assigned only in permissionGranted; audioFolder lives inside appFolder.
     */
    File appFolder, audioFolder;
    String audio_folder, app_folder;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    /**
     * Stays null until goToMain runs loadInterstitial, so the click handlers test for null before
     * isLoaded.
     */
    InterstitialAd interstitialAd;
    /**
     * Root layout used as the snackbar anchor. Permission results arrive as callbacks after
     * onCreate returns, so it is set by the time a snackbar needs it.
     */
    View view;
    RelativeLayout relative_icon1, relative_icon2;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private AdView adView;
    LinearLayout LinearLayoutadContainer;

    /**
     * Creates a 250-high rectangle banner from the bigbanner id and adds it to banner_container.
     * The ad is loaded only when isAdInvalidated returns true; otherwise the container is made
     * INVISIBLE, which keeps its space in the layout.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.bigbanner), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayoutadContainer = findViewById(R.id.banner_container);
        LinearLayoutadContainer.setVisibility(View.VISIBLE);
        LinearLayoutadContainer.addView(adView);
        if (adView.isAdInvalidated()) {
            adView.loadAd();
        } else {
            LinearLayoutadContainer.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_main);

        initConsentSDK(this);
        // Every branch ends in goToMain exactly once: a stored flag, no network, or a location
        // outside the EEA call it now, while the EEA case defers it to the consent callback.
        if (!isConsentDone()) {
            if (isNetworkAvailable()) {
                if (ConsentSDK.isUserLocationWithinEea(this)) {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            // The flag is stored whatever the callback's boolean says, so later
                            // launches skip the consent check; the builder's static dialog is then
                            // dismissed.
                            setPref();
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }

        } else {
            goToMain();
        }

        RelativeLayout mRLCont = findViewById(R.id.main);
        // Checks Wi-Fi and mobile info separately, unlike isNetworkAvailable, which looks only at
        // the active network.
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mDta = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // The toast shows when there is neither Wi-Fi nor mobile info (a Wi-Fi-only device has no
        // mobile info); otherwise whichever of them exists is checked for a connection.
        if (!(mWifi != null | mDta != null)) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        } else {
            // Each side of the non-short-circuit | carries its own null guard, so evaluating both
            // sides cannot dereference a null.
            if ((mWifi != null && mWifi.isConnected()) | (mDta != null && mDta.isConnected())) {

                // The background change and banner happen only with a live connection; otherwise
                // the container keeps its layout defaults.
                mRLCont.setBackground(getResources().getDrawable(R.drawable.hide));
                initBannerAd();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }




        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = findViewById(R.id.main);
        metrics = this.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        relative_icon1 = findViewById(R.id.relative_icon_1);
        relative_icon2 = findViewById(R.id.relative_icon_2);
        img_make_video = findViewById(R.id.img_make_video);
        img_my_video = findViewById(R.id.img_my_video);
        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);
        img_more_app = findViewById(R.id.img_more_app);
        img_privacy_policy = findViewById(R.id.img_privacy_policy);
        // Resets the shared selection state in PVMS_Utill so each visit to this screen starts with
        // no chosen images, audio or folder.
        PVMS_Utill.selectedPath.clear();
        PVMS_Utill.audiopath = null;
        PVMS_Utill.foldername = null;
        // Scales from a 1080x1920 design, multiplying before dividing to keep precision; on a
        // 720x1280 screen the width is 240*720/1080 = 160 and the height is 200*1280/1920 = 133
        // after integer division.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_share_app.getLayoutParams();
        params.width = screenwidth * 240 / 1080;
        params.height = screenheight * 200 / 1920;
        params.gravity = Gravity.CENTER;
        img_share_app.setLayoutParams(params);
        // One params object is shared by all four small buttons, so changing it later would resize
        // every one of them.
        img_more_app.setLayoutParams(params);
        img_rate_app.setLayoutParams(params);
        img_privacy_policy.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_my_video.getLayoutParams();
        // On 720x1280 this gives 499*720/1080 = 332 wide and 320*1280/1920 = 213 high.
        params1.width = (screenwidth * 499) / 1080;
        params1.height = (screenheight * 320) / 1920;

        params1.gravity = Gravity.CENTER;
        img_make_video.setLayoutParams(params1);
        img_my_video.setLayoutParams(params1);

        RelativeLayout.LayoutParams icon2Params = (RelativeLayout.LayoutParams) relative_icon2.getLayoutParams();
        icon2Params.width = screenwidth;
        icon2Params.height = (screenheight * 400) / 1920;
        // Left and right margins of 100/1080 of the width each, for example 66 px on a 720-wide
        // screen.
        icon2Params.setMargins(screenwidth * 100 / 1080, 0, screenwidth * 100 / 1080, 0);
        relative_icon2.setLayoutParams(icon2Params);

        RelativeLayout.LayoutParams icon1Params = (RelativeLayout.LayoutParams) relative_icon1.getLayoutParams();
        icon1Params.width = screenwidth;
        icon1Params.height = (screenheight * 400) / 1920;
        relative_icon1.setLayoutParams(icon1Params);


        img_make_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded interstitial, navigation waits for the ad to close; otherwise it
                // happens at once. Either way finish() drops this screen from the back stack.
                // Inside the EEA the interstitial is only made once the consent callback has run.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // The listener is attached just before show, so navigation runs only when the
                    // user closes the ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(PVMS_MainActivity.this, PVMS_Song_Category.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(PVMS_MainActivity.this, PVMS_Song_Category.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        img_my_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad-then-navigate pattern as the make-video button, leading to the image
                // viewer screen instead.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(PVMS_MainActivity.this, PVMS_View_Image.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(PVMS_MainActivity.this, PVMS_View_Image.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the download string, a tab, the app name, a tab, then the
                // share link prefix followed by this package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
            }
        });
        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The rate link prefix is joined to the package name; if startActivity throws,
                    // for example when nothing can open the URI, a toast is shown instead.
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(PVMS_MainActivity.this, getResources().getString(R.string.google_play_app), 100).show();

                }

            }
        });
        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "more" string is used as a complete URI, with nothing appended.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(intent);
            }
        });
        img_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish removes this screen, so leaving the privacy page does not return here
                // through the back stack.
                startActivity(new Intent(PVMS_MainActivity.this,PVMS_WebActivity.class));
                finish();
            }
        });

    }

    /**
     * If the permission is already held, the folders are made right away; otherwise the answer
     * comes back through onRequestPermissionsResult with code 1000.
     */
    protected void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1000);
        }
    }

    private void requestPermission() {
        // True after an earlier plain denial, which leads to a re-request snackbar; false
        // otherwise, including after "don't ask again", which leads to the settings snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRequestPermissionRationale();
        } else {
            showAppPermissionSettings();
        }
    }

    private void showRequestPermissionRationale() {
        Snackbar.make(view, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(PVMS_MainActivity.this, permissions, 1000);
                    }
                }).show();
    }

    private void showAppPermissionSettings() {
        Snackbar.make(view, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The permission_package string supplies the URI scheme and the package
                        // name the specific part; NO_HISTORY keeps the settings page off the back
                        // stack.
                        Uri uri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                        Intent appSettingsIntent = new Intent();
                        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        appSettingsIntent.setData(uri);
                        startActivityForResult(appSettingsIntent, 1000);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since a single permission is requested. An empty array,
        // as from an interrupted request, counts as a denial, and so does any other request code.
        if (requestCode == 1000) {
            if ((grantResults.length == 0) || (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                // A denial leads back to a snackbar whose action can request again, so this loop
                // repeats until the user grants or leaves for settings.
                permissionDenied();
            } else {

                permissionGranted();
            }
        } else {
            permissionDenied();
        }
    }

    protected void permissionGranted() {
        granted = true;
        // The folder is built as external storage + "/" + app_folder; mkdirs also creates missing
        // parents, and existing folders are left as they are.
        appFolder = new File(Environment
                .getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));

        if (!appFolder.exists())
            appFolder.mkdirs();

        audioFolder = new File(appFolder, getResources().getString(R.string.audio_folder));

        if (!audioFolder.exists())
            audioFolder.mkdirs();


    }

    private void permissionDenied() {
        granted = false;
        requestPermission();

    }

    @Override
    public void onBackPressed() {
        // The superclass finishes this activity first, then the exit screen is started on top.
        super.onBackPressed();
        startActivity(new Intent(PVMS_MainActivity.this, PVMS_STech_Exit.class));
    }

    private void loadInterstitial() {
        // Each call replaces the interstitial; the request from ConsentSDK carries the user's
        // consent choice into the ad load.
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));

        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        interstitialAd.loadAd(adRequest);

    }

    private void initConsentSDK(Context context) {
        // The privacy link and publisher id strings feed the consent dialog and the consent status
        // lookup.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();
    }

    private void goToMain() {
        // The ad load starts before the permission check, so an ad can be loading while the
        // permission prompt is up.
        loadInterstitial();
        checkPermission();
    }

    void setPref() {
        // File and key must match isConsentDone, or the consent check would run on every launch.
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a fresh install takes the consent path.
        return pref.getBoolean("isDone", false);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
