/*
 * Holds process-wide state that screens share through static fields, with no methods. Values last
 * as long as the process. PVMS_Song_list writes category and cat_pos when it is opened with extras
 * and reads them back when it is opened without extras.
 */
package com.solnemex.mypicstatus;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PVMS_Utill {

    public static ArrayList<String> selectedPath = new ArrayList<>();
    public static ArrayList<String> imagesPath = new ArrayList<>();
    public static ArrayList<Bitmap> all_bmp = new ArrayList<Bitmap>();

    public static int audio_pos, lyrics_pos;
    public static String foldername, lyrics_name, category;
    public static int cat_pos;
    public static int anim;
    public static String fps, playpath;
    public static String songpath;
    public static String songname, videopath;
    public static String audiopath;
    public static boolean complete;

    public static List<Integer> color_arr = new ArrayList<>();
    public static List<Integer> bg_arr = new ArrayList<>();
    public static List<String> fontList = new ArrayList<>();
    public static String[] lyrics;

}
