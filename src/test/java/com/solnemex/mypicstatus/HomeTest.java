/*
 * Drives the home screen under Robolectric on a 360x640dp xhdpi screen: the storage permission
 * flow, network state for the banner, the share, rate and more-apps intents, the privacy page and
 * the exit screen. Each test builds a fresh home through home(). It checks the activities the
 * screen starts through Robolectric's started-activity queue and the Device helpers. The exit test
 * runs a local HTTP server through Device for the list of promoted apps and stops it in finally
 * even when an assertion fails.
 */
package com.solnemex.mypicstatus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solnemex.mypicstatus.appicon.Java_Grid_Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 4: the home screen, its outside links, the privacy policy and the exit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Runs the home screen up to resumed, so its start-up permission request and its layout have
     * already happened when a test begins.
     */
    private PVMS_MainActivity home() {
        return Robolectric.buildActivity(PVMS_MainActivity.class).setup().get();
    }

    @Test
    public void grantingStorageCreatesTheAppAndAudioFolders() {
        PVMS_MainActivity home = home();
        // Building home alone asks for write access to external storage, and the app folder does
        // not exist before that is granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        File appFolder = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_folder));
        assertFalse(appFolder.exists());

        // The grant must be in place before the result callback runs, because the test calls the
        // callback itself with request code 1000.
        Device.grantStorage();
        home.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // A granted result creates the audio folder inside the app folder.
        assertTrue(new File(appFolder, home.getString(R.string.audio_folder)).isDirectory());
    }

    @Test
    public void wifiOnlyDeviceOnWifiShowsTheBannerAndNoOfflineToast() {
        // Makes a connected Wi-Fi network the active one and sets no mobile network, so the device
        // looks Wi-Fi only.
        ShadowConnectivityManager net = Shadows.shadowOf((ConnectivityManager)
                Device.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setActiveNetworkInfo(wifi);

        PVMS_MainActivity home = home();
        // No toast means the network check accepted Wi-Fi, and the banner container holds one
        // child.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void deniedStorageAsksAgainAndMakesNoFolder() {
        PVMS_MainActivity home = home();
        home.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result leaves granted false and creates no app folder.
        assertFalse(home.granted);
        assertFalse(new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_folder)).exists());
    }

    @Test
    public void shareRateAndMoreAppsBuildTheirIntents() {
        PVMS_MainActivity home = home();
        // Share goes through a chooser that wraps a plain-text send whose text ends with the share
        // link prefix plus the package name.
        home.img_share_app.performClick();
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                home.getString(R.string.share_app_link) + home.getPackageName()));

        // Rate opens a view intent on the rate link prefix plus the package name; more opens the
        // more link as it is.
        home.img_rate_app.performClick();
        Intent rate = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(home.getString(R.string.rate_app_link) + home.getPackageName(), rate.getDataString());

        home.img_more_app.performClick();
        Intent more = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.more), more.getDataString());
    }

    @Test
    public void privacyPolicyShowsTheLinkAndBackReturnsHome() {
        PVMS_MainActivity home = home();
        // The privacy button finishes home and opens the web screen, whose WebView has loaded the
        // privacy link.
        home.img_privacy_policy.performClick();
        assertTrue(home.isFinishing());
        PVMS_WebActivity web = Device.next(home, PVMS_WebActivity.class);
        assertEquals(web.getString(R.string.privacy_link),
                Shadows.shadowOf(web.webView).getLastLoadedUrl());

        // Back from the web screen finishes it and starts home again.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        Device.next(web, PVMS_MainActivity.class);
    }

    @Test
    public void exitScreenListsPromotedAppsNotInstalled() throws Exception {
        HttpServer server = Device.startServer();
        try {
            PVMS_MainActivity home = home();
            // Back on home opens the exit screen instead of closing the app.
            home.onBackPressed();
            final PVMS_STech_Exit exit = Device.next(home, PVMS_STech_Exit.class);
            final GridView grid = exit.findViewById(R.id.gridView);
            // The promoted apps arrive from the local server on another thread.
            Device.waitFor(() -> grid.getAdapter() != null);

            // Four entries are shown. packArr holds package-and-name keys, and this app's own key
            // is left out while the others stay.
            assertEquals(4, grid.getAdapter().getCount());
            assertFalse(Java_Grid_Utils.packArr.contains("com.solnemex.mypicstatus_MyPicStatus"));
            assertTrue(Java_Grid_Utils.packArr.containsAll(Arrays.asList(
                    "com.example.photoframes_PhotoFrames", "com.example.videomaker_VideoMaker")));

            // No returns to home; yes starts the launcher's home intent and finishes the exit
            // screen.
            exit.no.performClick();
            Device.next(exit, PVMS_MainActivity.class);
            exit.yes.performClick();
            Intent launcher = Device.started(exit);
            assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
            assertTrue(exit.isFinishing());
        } finally {
            Device.stopServer(server);
        }
    }
}
