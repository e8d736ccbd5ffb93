/*
 * Shows a portrait screen, kept awake, with a banner ad and a two-column grid of five animation
 * drawables. It also fills the static color, font and background lists in PVMS_Utill. On create it
 * reads three resource arrays. When a static list is null or empty, it takes the resource copy and
 * writes it to preferences; otherwise it replaces the static list with the copy stored in
 * preferences. The static helpers store each list as a count entry plus one entry per index, in a
 * preference file named after the list. The back arrow and the system back key both open
 * PVMS_Image_List and close this screen.
 */
package com.solnemex.mypicstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.alnetro.adapters.PVMS_AnimCat_Adapter;

import java.util.ArrayList;
import java.util.List;

public class PVMS_Animation_Cat extends AppCompatActivity {
    ImageView img_back;
    RecyclerView rcv_anim;

    SharedPreferences pref;
    SharedPreferences.Editor et;
    List<Integer> color_list = new ArrayList<>();
    List<String> fontlist = new ArrayList<>();
    List<Integer> bg_list = new ArrayList<>();

    int screenheight, screenwidth;
    DisplayMetrics metrics;

    Button btn_anim1, btn_anim2, btn_anim3, btn_anim4, btn_anim5;
    String[] name = {"anim1", "anim2", "anim3", "anim4", "anim5", "anim6 ", "anim7", "anim8", "anim9", "anim10"};
    private AdView adView;
    /**
     * Passed to the adapter as is, so this order is the grid order: five items in two columns give
     * three rows.
     */
    int[] animlist = {R.drawable.t_3, R.drawable.t_2, R.drawable.t_1, R.drawable.t_5, R.drawable.t_4};

    private void initBannerAd() {
        // The placement id comes from a string resource and the banner is 50 dp high; loading
        // starts once the view is in the container.
        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_activity_list1);

        initBannerAd();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        rcv_anim = findViewById(R.id.rcv_anim);

        img_back = findViewById(R.id.img_back);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Scales the icon against a 1080x1920 reference with integer division; on a 720x1280
        // screen both sides become 68*720/1080 = 45 px and 68*1280/1920 = 45 px.
        params.width = 68 * screenwidth / 1080;
        params.height = 68 * screenheight / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);

        pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        et = pref.edit();

        int[] color = getResources().getIntArray(R.array.color_arr);
        for (int i : color) {
            color_list.add(i);
            Log.e("color", i + "");

        }
        String[] style = getResources().getStringArray(R.array.font_style);
        for (String s : style) {
            fontlist.add(s);
            Log.e("style", s + "");
        }
        int[] bgarr = getResources().getIntArray(R.array.bg_arr);

        for (int i : bgarr) {
            bg_list.add(i);
            Log.e("bg", i + "");
        }

        // Empty or missing statics mean resources are the source and get persisted. Otherwise the
        // stored copy wins over whatever is in memory, and the local field is pointed at that same
        // list object.
        if (PVMS_Utill.color_arr == null || PVMS_Utill.color_arr.size() == 0) {
            PVMS_Utill.color_arr = color_list;

            setSharedPreference_Color_list(PVMS_Animation_Cat.this, "color_list", PVMS_Utill.color_arr);
        } else {
            PVMS_Utill.color_arr = getSharedPrefrence_Color_List(PVMS_Animation_Cat.this, "color_list");
            color_list = PVMS_Utill.color_arr;
        }

        // Same rule as the colors, for font style names.
        if (PVMS_Utill.fontList == null || PVMS_Utill.fontList.size() == 0) {
            PVMS_Utill.fontList = fontlist;
            setSharedPrefernce_Style(PVMS_Animation_Cat.this, "font_list", PVMS_Utill.fontList);
        } else {
            PVMS_Utill.fontList = getSharedPrefernce_Style(PVMS_Animation_Cat.this, "font_list");
            fontlist = PVMS_Utill.fontList;
        }
        // Same rule again, for background values.
        if (PVMS_Utill.bg_arr == null || PVMS_Utill.bg_arr.size() == 0) {
            PVMS_Utill.bg_arr = bg_list;

            setSharedPreference_BG_list(PVMS_Animation_Cat.this, "bg_list", PVMS_Utill.bg_arr);
        } else {
            PVMS_Utill.bg_arr = getSharedPrefrence_BG_List(PVMS_Animation_Cat.this, "bg_list");
            bg_list = PVMS_Utill.bg_arr;
        }

        PVMS_AnimCat_Adapter adapter = new PVMS_AnimCat_Adapter(PVMS_Animation_Cat.this, animlist);
        // Two columns per row; the adapter receives only the drawable ids.
        GridLayoutManager manager = new GridLayoutManager(PVMS_Animation_Cat.this, 2);
        rcv_anim.setLayoutManager(manager);
        rcv_anim.setAdapter(adapter);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning goes forward to the list screen and finishes this one, rather than
                // relying on the back stack.
                Intent i = new Intent(PVMS_Animation_Cat.this, PVMS_Image_List.class);
                startActivity(i);
                finish();

            }
        });
    }


    /**
     * Writes the count under key+"size" and each item under key+index, committing every write
     * synchronously, so n items cost n+1 commits. With key "bg_list" the entries are
     * "bg_listsize", "bg_list0", "bg_list1" and so on. Entries beyond a shorter new list stay in
     * the file, but readers stop at the stored count.
     */
    public static void setSharedPreference_BG_list(Context context, String key, List<Integer> values) {
        SharedPreferences prefs = context.getSharedPreferences("bg_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "size", values.size());
        editor.commit();

        for (int i = 0; i < values.size(); i++) {
            SharedPreferences prefs1 = context.getSharedPreferences("bg_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(key + i, values.get(i));
            editor1.commit();
        }
    }


    /**
     * Reads the count first. With no stored count the loop never runs and the result is an empty
     * list; an index missing below the count reads as 0.
     */
    public static List<Integer> getSharedPrefrence_BG_List(Context context, String key) {
        int size = context.getSharedPreferences("bg_list", Context.MODE_PRIVATE).getInt(key + "size", 0);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            int value = context.getSharedPreferences("bg_list", Context.MODE_PRIVATE).getInt(key + i, 0);
            list.add(value);
        }
        return list;
    }


    /**
     * Same count-plus-index layout as the background helper, in the "color_list" preference file.
     */
    public static void setSharedPreference_Color_list(Context context, String key, List<Integer> values) {
        SharedPreferences prefs = context.getSharedPreferences("color_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "size", values.size());
        editor.commit();

        for (int i = 0; i < values.size(); i++) {
            SharedPreferences prefs1 = context.getSharedPreferences("color_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(key + i, values.get(i));
            editor1.commit();
        }
    }


    /**
     * Mirrors the background reader: no count gives an empty list, and a missing entry becomes 0.
     */
    public static List<Integer> getSharedPrefrence_Color_List(Context context, String key) {
        int size = context.getSharedPreferences("color_list", Context.MODE_PRIVATE).getInt(key + "size", 0);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            int value = context.getSharedPreferences("color_list", Context.MODE_PRIVATE).getInt(key + i, 0);
            list.add(value);
        }
        return list;
    }

    /**
     * String version of the same layout, in the "font_list" file; the count is still stored as an
     * int.
     */
    public static void setSharedPrefernce_Style(Context context, String key, List<String> values) {
        SharedPreferences prefs = context.getSharedPreferences("font_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "size", values.size());
        editor.commit();

        for (int i = 0; i < values.size(); i++) {
            SharedPreferences prefs1 = context.getSharedPreferences("font_list", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putString(key + i, values.get(i));
            editor1.commit();
        }
    }


    /**
     * A missing entry below the stored count becomes an empty string, so the list keeps its
     * length.
     */
    public static List<String> getSharedPrefernce_Style(Context context, String key) {
        int size = context.getSharedPreferences("font_list", Context.MODE_PRIVATE).getInt(key + "size", 0);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String value = context.getSharedPreferences("font_list", Context.MODE_PRIVATE).getString(key + i, "");
            list.add(value);
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity; the intent then opens the list
        // screen, matching the back arrow.
        super.onBackPressed();
        Intent i = new Intent(PVMS_Animation_Cat.this, PVMS_Image_List.class);
        startActivity(i);
        finish();
    }
}
