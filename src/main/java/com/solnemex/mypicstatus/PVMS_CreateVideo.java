/*
 * Builds an MP4 from numbered JPEG frames plus an audio track by running the FFmpeg binary, and
 * reports progress, completion and failure back to the calling activity. The constructor makes
 * sure the app folder exists and requests loading of the FFmpeg binary. doInBackground then picks
 * the output path, publishes it through PVMS_Utill.videopath and passes an argument array to
 * execFFmpegBinary. The FFmpeg callbacks cast the context to PVMS_Create_Video and forward their
 * results to it. Progress comes from parsing the "time=" stamp in each log line into a percentage
 * of the 30-second cap.
 */
package com.solnemex.mypicstatus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PVMS_CreateVideo extends AsyncTask<Integer, Integer, List<String>> {
    Context mContext;

    /**
     * fps is passed to ffmpeg as the input frame rate. opath is set in doInBackground and read
     * later by the callbacks. folder_path holds the app folder's absolute path.
     */
    String fps, opath, folder_path;
    /**
     * Percentage from the most recent line that contained "time=". It is returned again for lines
     * that lack a timestamp.
     */
    int last = 0;
    /**
     * Matches a progress stamp such as time=00:00:12.50: two digits each for hours, minutes and
     * seconds, followed by two more digits.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    public PVMS_CreateVideo(Context context, String fps) {
        this.mContext = context;
        this.fps = fps;

        // The app folder sits under the external storage root, and mkdirs creates any missing
        // parent folders on first use.
        File folder = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_folder));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder_path = folder.getAbsolutePath();

        // Loading is requested here, before any execute call, because execFFmpegBinary needs the
        // binary; the outcome of loading is only logged.
        ffmpeg = FFmpeg.getInstance(mContext);
        loadFFMpegBinary();
    }

    @Override
    protected void onPreExecute() {
        Log.e("Create", "Start");
        super.onPreExecute();
    }

    protected List<String> doInBackground(Integer... params) {


        File fo = new File(folder_path, mContext.getString(R.string.video_folder));
        if (!fo.exists())
            fo.mkdirs();

        // The millisecond timestamp keeps each render's name distinct, and a file that already has
        // the name is deleted before use.
        File videoFile = new File(fo, "Video_" + System.currentTimeMillis() + ".mp4");
        if (videoFile.exists()) {
            videoFile.delete();
        }
        opath = videoFile.getAbsolutePath();
        // Shared through PVMS_Utill so other classes can find the finished video.
        PVMS_Utill.videopath = opath;
        // ffmpeg's image-sequence pattern: %d is replaced by the frame number, so frames are read
        // as anim0.jpg, anim1.jpg and so on in numeric order.
        String ipath = folder_path + "/" + mContext.getString(R.string.temp_folder) + "/temp/anim%d.jpg";

        // -y overwrites the output. -r sets the frame rate of the image input. The second input is
        // the audio track, and -t 30 caps the output at 30 seconds. libx264 with yuv420p and the
        // ultrafast preset encodes the frames into opath.
        final String[] cmd = {"-y", "-r", fps, "-i", ipath, "-i", PVMS_Utill.audiopath, "-t", "30", "-vcodec", "libx264",
                "-pix_fmt", "yuv420p", "-preset", "ultrafast", opath};
        if (cmd.length != 0) {
            execFFmpegBinary(cmd);
        } else {
            Toast.makeText(mContext, "Command Empty", Toast.LENGTH_LONG).show();
        }

        // The outcome reaches the activity through the handler callbacks, not through this return
        // value.
        return null;
    }

    protected void onPostExecute(List<String> result) {
        Log.e("Create", "End");
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    FFmpeg ffmpeg;

    /**
     * Failure to load, including the not-supported exception, is only logged, so a later execute
     * can still fail.
     */
    void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }

            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", "" + e);
        }
    }


    /**
     * Runs the command and forwards each callback to the activity. If another command is already
     * running, that is reported as a failure.
     */
    void execFFmpegBinary(String[] command) {

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {

                    // The casts here, in onProgress and in onFailure require mContext to be a PVMS_Create_Video.
                    PVMS_Utill.complete = true;
                    ((PVMS_Create_Video) mContext).setComplete(opath);
                    // Asks the media scanner to index the new video so that gallery apps can list
                    // it.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(opath))));

                }

                @Override
                public void onProgress(String message) {
                    Log.e(" FFMPEG onProgress :", message);
                    // Lines without a timestamp yield the previous percentage.
                    int Progress = durationToprogtess(message);

                    ((PVMS_Create_Video) mContext).setProgress1(Progress);
                }


                @Override
                public void onFailure(String message) {
                    ((PVMS_Create_Video) mContext).setFailed();
                }


                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");


                }


                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            ((PVMS_Create_Video) mContext).setFailed();
        }
    }


    /**
     * Worked example: "time=00:00:15.00" gives 0*3600 + 0*60 + 15.00 = 15 seconds, and 15*100/30 =
     * 50 percent. When a line holds several stamps, the last one wins.
     */
    private int durationToprogtess(String message) {
        Pattern r = Pattern.compile(timeRe);
        Matcher m = r.matcher(message);
        // If "time=" is present but the pattern fails to match, progtess stays 0 and last is reset
        // to 0.
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {
            int progtess = 0;
            while (m.find()) {
                // Skips past '=' so only "HH:MM:SS.ss" remains to split.
                int fin = m.group().lastIndexOf('=') + 1;
                String substring = m.group().substring(fin);
                String[] split = substring.split(":");
                float totalSecond = (Float.valueOf(split[0]) * 3600) + (Float.valueOf(split[1]) * 60) + (Float.valueOf(split[2]));
                Log.e("time", "totalSecond:" + totalSecond);

                // percentage of the 30 second output
                progtess = (int) ((totalSecond * 100) / 30);
            }
            last = progtess;
            return progtess;
        } else {
            Log.e("time", "not contain time " + message);
        }
        return last;
    }

}
