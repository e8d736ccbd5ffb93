/*
 * Starts the app's launcher activity under Robolectric on a 360×640 dp xhdpi screen with native
 * graphics. It then grants the storage permission and passes the grant to the activity's
 * permission callback. Finally it draws the window into a bitmap and writes that as a PNG. Nothing
 * is asserted, so the run fails only if launch, permission handling, drawing or the file write
 * throws.
 */
package com.solnemex.mypicstatus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, which stands in for the device: launches the launcher
 * activity as the home screen's icon would, grants the storage permission as the user would,
 * and saves what the screen shows as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The intent comes from the manifest's launcher entry, so the activity starts with the
        // same action and category the home screen uses.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<PVMS_MainActivity> controller =
                Robolectric.buildActivity(PVMS_MainActivity.class, launch).setup();
        PVMS_MainActivity home = controller.get();
        // The permission is granted only after setup(), so the activity first runs without it. The
        // result then arrives through the callback with request code 1000 and one granted result,
        // as it would after the user allows it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        View screen = home.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its size is the window's pixel size.
        // That is 720×1280 at xhdpi's factor of 2. A zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
