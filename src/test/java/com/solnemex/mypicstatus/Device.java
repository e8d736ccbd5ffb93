/*
 * Sets up the device for Robolectric tests. It grants storage permissions on the shadow
 * application, registers a fake media store provider, tells ShadowMediaPlayer about files and runs
 * a stub HTTP server behind the JVM proxy properties. waitFor pumps the main looper until a
 * condition holds, and next builds and sets up the activity named by the intent an activity
 * started last. startServer and stopServer come in pairs because the proxy properties are global
 * to the JVM.
 */
package com.solnemex.mypicstatus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The device's part under Robolectric, as the tests set it up: the granted storage permission,
 * a media store holding the test's own images, media info for MediaPlayer, the stub server behind
 * the proxy setting; and moving to the screen an activity started, as Android would.
 */
final class Device {

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        // Grants read as well as write, so code checking either permission passes.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the stub server on a free port and points the JVM's HTTP proxy at it. */
    static HttpServer startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back from the server
        // address.
        HttpServer server = StubServer.start(0, new File("stubs/server-data"));
        // HTTP connections that use the default proxy settings then reach the stub server,
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void stopServer(HttpServer server) {
        server.stop(0);
        // Clearing the properties lets later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Lets MediaPlayer prepare the file, with the given length in milliseconds. */
    static void mediaInfo(String path, int duration) {
        // The second MediaInfo argument is the preparation delay, here 0, so preparing completes
        // without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Writes a solid JPEG picture of the given size and colour. */
    static File picture(File dir, String name, int width, int height, int colour) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's media store: one album (bucket) holding the given images. */
    static void mediaStore(final String album, final List<File> images) {
        ContentProvider provider = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // The first selection argument filters by album name: a different name gives an
                // empty cursor, and no arguments give every image.
                if (args != null && !album.equals(args[0])) {
                    return cursor;
                }
                for (File image : images) {
                    List<Object> row = new ArrayList<>();
                    for (String column : projection) {
                        // Columns follow the projection's order; any column other than the two
                        // bucket ones gets the image's file path.
                        if (MediaStore.Images.Media.BUCKET_ID.equals(column)) {
                            // The bucket id is the hash of the album name, so it matches across
                            // queries for the same album.
                            row.add((long) album.hashCode());
                        } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column)) {
                            row.add(album);
                        } else {
                            row.add(image.getAbsolutePath());
                        }
                    }
                    cursor.addRow(row.toArray());
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // attachInfo binds the provider to the application and runs its onCreate.
        provider.attachInfo(app(), null);
        // Registered under the media store authority, so every media store query through the
        // content resolver reaches this provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }

    /** Runs what the main thread has queued until the condition holds (background work included). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling runs tasks queued on the main looper, including those posted from background
            // threads since the last round.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Gives up with an assertion error after 60 seconds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /** The intent the activity started last, or null. */
    static Intent started(Activity activity) {
        // Peeking leaves the intent queued, so a later call to next still sees it.
        return Shadows.shadowOf(activity).peekNextStartedActivity();
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Unlike started, this removes the intent from the queue.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // setup drives the new activity through create, start and resume with the started intent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
