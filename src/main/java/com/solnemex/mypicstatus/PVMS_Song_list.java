/*
 * Lists the songs of one category and gets a chosen song onto external storage before opening
 * PVMS_Play_Song. The category index picks a folder name that serves both as an asset subfolder
 * and as the server's "package" form field. Bundled asset entries (flag false) are put into the
 * static selectedItems first. LoadVideoTask then appends the server's entries (flag true).
 * set_Player leads to popup, which builds the target path and opens the player at once if the file
 * is already there. Otherwise it starts VideoDownloader for online entries or CopyFromAssets for
 * bundled ones, and each of these opens the player only after it succeeds. The banner ad loads
 * either directly or after the consent dialog.
 */
package com.solnemex.mypicstatus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.alnetro.adapters.PVMS_Video_Adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVMS_Song_list extends AppCompatActivity {

    String[] song_name = {"song1", "song2", "song3", "song4", "song5"};
    List<String> song_nm_list = new ArrayList<>();
    ProgressDialog pd;
    File dir;
    private Handler hdlr = new Handler();
    ImageView btn_next, btn_play;
    ImageView img_back;
    ImageView close;
    TextView start_time, txt_song, end_time;
    SeekBar mseekbar;
    int cur_progress;
    String category;
    MediaPlayer mp;
    File tempFile;
    Dialog song_dialog;
    Bitmap myBitmap;

    boolean isVgood = true;
    int position = 0;
    String songname;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    RecyclerView song_list;
    public static String audioPath;
    int totalDuration;
    String[] foldername;
    /**
     * Index of the last tapped row, set by set_Player; the two tasks send it as "lyrics_pos"
     * because they run after popup has returned.
     */
    public static int pos;
    PVMS_Video_Adapter adapter;
    Field[] fields;
    public static ArrayList<String> pathList = new ArrayList<>();
    public static ArrayList<Integer> r_flie = new ArrayList<>();
    AdView adView;
    RelativeLayout mainlay;
    public static int duration;

    private ConsentSDK consentSDK;
    private String applicationName;
    TextView tv_toolbar;

    private String pass = "YOUR_SERVER_PASSWORD";

    /**
     * Shared with the adapter, which receives this same list object, so later additions show after
     * the adapter is refreshed.
     */
    public static ArrayList<PVMS_Model_online> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_select_song);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        tv_toolbar = findViewById(R.id.tv_toolbar);

        initConsentSDK(this);
        // The consent dialog is shown only when consent is not yet recorded, a network is up and
        // the user is in the EEA. In every other case the banner loads straight away. The callback
        // records consent so the dialog is not shown again, closes the dialog, then loads the
        // banner.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();

                }
            });
        } else {
            goToMain();
        }

        applicationName = getResources().getString(R.string.app_folder);

        foldername = getResources().getStringArray(R.array.folder_name);

        Bundle bundle = getIntent().getExtras();
        // Extras are copied into PVMS_Utill so that a later launch without extras, such as the
        // back navigation from other screens, shows the same category.
        if (bundle != null) {
            category = bundle.getString("cat");
            position = bundle.getInt("pos");
            PVMS_Utill.category = category;
            PVMS_Utill.cat_pos = position;
        } else {
            category = PVMS_Utill.category;
            position = PVMS_Utill.cat_pos;
        }
        tv_toolbar.setText(category);

        File root = Environment.getExternalStorageDirectory();
        dir = new File(root, applicationName);

        // mkdir creates only the last level, so the external storage root must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        song_list = findViewById(R.id.rcv_all);
        img_back = findViewById(R.id.img_back);


        LinearLayout.LayoutParams iv_back_parm = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        iv_back_parm.width = screenwidth * 70 / 1080;
        iv_back_parm.height = screenheight * 70 / 1920;
        iv_back_parm.gravity = Gravity.CENTER;
        img_back.setLayoutParams(iv_back_parm);

        // Emptied before refilling, because the static list would otherwise keep the previous
        // category's songs.
        selectedItems.clear();

        // position must be a valid index into the folder_name array; the same index is used for
        // the server request in LoadVideoTask.
        listAssetFiles(getResources().getString(R.string.category_folder) + "/" + foldername[position]);
        // The task runs in the background, so the adapter below first shows only the asset
        // entries; server entries are appended when the task finishes.
        new LoadVideoTask().execute();
        adapter = new PVMS_Video_Adapter(PVMS_Song_list.this, selectedItems);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        song_list.setLayoutManager(manager);
        song_list.setAdapter(adapter);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(PVMS_Song_list.this, PVMS_Song_Category.class);
                startActivity(in);
                finish();

            }
        });

    }

    /**
     * Deletes depth first: children are removed before their directory, and the first failed
     * deletion stops the walk and returns false.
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

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Stores the row index in the static pos before popup runs, because the download and copy
     * tasks read it later when they open the player.
     */
    public void set_Player(int position) {
        pos = position;
        popup(position, selectedItems.get(position).getName(), selectedItems.get(position).getflag());
    }

    /**
     * AssetManager.list returns an empty array for a file, which ends the recursion there. Each
     * child is added after its own recursive call succeeds. For example, with path "a/b" holding
     * "x.mp3", the call on "a/b/x.mp3" lists nothing and returns true, and then "a/b/x.mp3" is
     * added with flag false. An IOException returns false, and every caller above it then stops
     * its loop.
     */
    private boolean listAssetFiles(String path) {

        String[] list;
        try {
            list = getAssets().list(path);
            if (list.length > 0) {
                // This is a folder
                for (String file : list) {

                    if (!listAssetFiles(path + "/" + file))
                        return false;
                    else {
                        Log.e("path", path + "/" + file);
                        selectedItems.add(new PVMS_Model_online(path + "/" + file, false));
                    }

                }
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        Intent in = new Intent(PVMS_Song_list.this, PVMS_Song_Category.class);
        startActivity(in);
        finish();
    }

    private static int fTime = 5000;
    private static int bTime = 5000;
    /**
     * Last target path computed by popup, kept static so other screens can read it.
     */
    public static String songpathlast;
    private static int sTime, eTime, oTime;


    /**
     * The file name is the text after the last '/', so it works for both asset paths and server
     * file names. For example, "songs/love/abc.mp3" becomes "abc.mp3", stored under external
     * storage / app_folder / audio_folder / category. Because the local copy is found by that
     * name, two songs with the same file name in one category share one file.
     */
    public void popup(final int position, String path, boolean eFlag) {

        //-----------Go To PLay Method-----------------------------------
        String temp[] = path.split("/");
        String dirPath = (Environment.getExternalStorageDirectory()).getPath() + "/" + getResources().getString(R.string.app_folder) + "/" + getResources().getString(R.string.audio_folder) + "/" + category;
        File folder = new File(dirPath);
        // mkdirs creates every missing level of the audio folder path; if the folder already
        // exists this has no effect.
        folder.mkdirs();
        String songPath = folder.getAbsolutePath() + File.separator + temp[temp.length - 1];

        songpathlast = songPath;
        videoDownloader = new VideoDownloader();
        songname = temp[temp.length - 1];
        if (new File(songPath).exists()) {
            Log.e("category", category + "");

            // The player is opened only when a category is known, because it is passed on as
            // "cat_name".
            if (category != null) {
                Intent in = new Intent(getApplicationContext(), PVMS_Play_Song.class);
                in.putExtra("path", songPath);
                in.putExtra("lyrics_pos", position);
                in.putExtra("cat_name", category);
                in.putExtra("song_name", songname);
                startActivity(in);
            }
        } else {
            if (eFlag) {
                // Online entries need a network; without one a lasting snackbar is shown and
                // nothing is downloaded.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                    return;
                }
                if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
                    videoDownloader.execute(path, songPath);
                }
            } else {
                new CopyFromAssets().execute(path, songPath);
            }
        }
    }

    /**
     * params[0] is the URL and params[1] the local target path. The dialog cannot be cancelled and
     * blocks the screen until onPostExecute.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {

        private File mediaFile;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PVMS_Song_list.this);
            pd.setMessage("Downloading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(params[0])
                    .get()
                    .build();

            Call call = client.newCall(request);

            try {
                Response response = call.execute();
                // Only 200 and 201 count as success; any other code closes the response and fails
                // the download.
                if (response.code() != 200 && response.code() != 201) {
                    response.close();
                    return false;
                }

                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                }


                InputStream is = null;
                byte[] buf = new byte[4096];
                long current = 0;
                boolean downloadStatus = true;
                OutputStream os = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    mediaFile = new File(params[1]);

                    // saving file
                    os = new FileOutputStream(mediaFile);

                    int loader;
                    // Sends the starting counts once; this task has no onProgressUpdate, so
                    // nothing shows them.
                    publishProgress(current, total);
                    while (true) {
                        loader = is.read(buf);
                        if (loader == -1) {
                            break;
                        }
                        os.write(buf, 0, loader);
                        current += loader;
                        // A cancelled task returns false at once; the finally block still closes
                        // both streams.
                        if (isCancelled())
                            return false;
                    }
                    os.flush();
                    os.close();

                    // The download counts as complete only when the bytes written equal the length
                    // the server reported.
                    downloadStatus = current == total;
                    return downloadStatus;

                } catch (IOException e) {
                    return false;
                } finally {
                    // Runs on every exit path, including the early returns. Closing the output
                    // again after it was closed above has no effect on a FileOutputStream.
                    if (is != null)
                        is.close();
                    if (os != null)
                        os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result && mediaFile != null && mediaFile.exists()) {
                Intent in = new Intent(getApplicationContext(), PVMS_Play_Song.class);
                in.putExtra("path", mediaFile.getAbsolutePath());
                in.putExtra("lyrics_pos", pos);
                in.putExtra("cat_name", category);
                in.putExtra("song_name", songname);
                startActivity(in);
            } else if (mediaFile != null) {
                // a cut-short download is not kept, so the next tap fetches the song again
                mediaFile.delete();
            }
        }
    }

    private VideoDownloader videoDownloader;

    /**
     * Copies in 1 KB chunks until read returns -1. The caller owns both streams and must close
     * them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * params[0] is the asset path and params[1] the local target path. outPath is set only after
     * the output file opens, and onPostExecute uses it.
     */
    public class CopyFromAssets extends AsyncTask<String, Long, Boolean> {
        ProgressDialog pd;
        OutputStream out = null;
        String outPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PVMS_Song_list.this);
            pd.setMessage("Downloading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            AssetManager assetManager = getAssets();
            InputStream in = null;
            try {
                in = assetManager.open(params[0]);
                out = new FileOutputStream(params[1]);
                outPath = params[1];
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
                // Nulling the field keeps the finally block from closing the already-closed output
                // a second time; closeQuietly ignores a null stream.
                out = null;
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.dismiss();

            if (result && new File(outPath).exists()) {
                Intent in = new Intent(getApplicationContext(), PVMS_Play_Song.class);
                in.putExtra("path", outPath);
                in.putExtra("lyrics_pos", pos);
                in.putExtra("cat_name", category);
                in.putExtra("song_name", songname);
                startActivity(in);

            } else {
                // a copy cut short is not kept, so the next tap copies the song again
                new File(outPath).delete();
            }
        }
    }

    /**
     * mp must be created before this is called. The completion listener restarts playback, so the
     * media loops. Returning true from the error listener marks the error as handled, so
     * MediaPlayer does not then call the completion listener.
     */
    private void initMediaplayer() {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                isVgood = true;
            }
        });

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isVgood = false;
                Toast.makeText(PVMS_Song_list.this, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    private void error(String msg) {

    }

    /**
     * Posts the folder name and the password as form fields. It returns the body, or null for a
     * non-2xx response or any IOException. It reuses the activity's pd field for its dialog.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PVMS_Song_list.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... objects) {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("package", foldername[position])
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url("http://statusapi.example/getvideostatusfortest.php")
                    .post(formBody)
                    .build();
            String resp = null;
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    resp = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (s != null) {
                Log.d("RESPONE_RESPONE", s);
                // Server entries are appended after the asset entries. Setting the same adapter
                // again makes the RecyclerView bind all rows afresh.
                selectedItems.addAll(getVideoList(s));
                song_list.setAdapter(adapter);
            } else {
                error("Network Error");
            }
        }
    }

    /**
     * Expects {"data":{"posts":[{"file_name":...}]}} and turns each file_name into an online
     * entry, which VideoDownloader later uses as its URL. A JSONException partway through still
     * returns the entries already added.
     */
    private ArrayList<PVMS_Model_online> getVideoList(String jsonString) {
        ArrayList<PVMS_Model_online> items = new ArrayList<>();
        try {
            JSONObject resultObject = new JSONObject(jsonString).getJSONObject("data");
            if (resultObject != null) {
                items.clear();
                JSONArray videosList = resultObject.getJSONArray("posts");
                for (int i = 0; i < videosList.length(); i++) {

                    String fileName = videosList.getJSONObject(i).getString("file_name");
                    items.add(new PVMS_Model_online(fileName, true));
                }
            } else {
                error("Network Error");
            }
        } catch (JSONException e) {
            error("Network Error");
        }
        return items;
    }

    private void initConsentSDK(Context context) {

        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag

                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url

                .addPublisherId(getString(R.string.publisher_id)) // Add your admob publisher id

                .build();

    }

    private void goToMain() {
        loadBanner();
    }

    /**
     * Writes the flag that isConsentDone reads; both use the "consentpreff" file and the "isDone"
     * key.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false);
    }

    // Checks for an active network connection
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reached only through goToMain, either at once or from the consent callback; the request
     * comes from ConsentSDK so that it matches the consent state.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

}
