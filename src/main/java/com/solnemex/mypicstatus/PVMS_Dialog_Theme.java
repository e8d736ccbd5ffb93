/*
 * Lets the user either restore the stored defaults or pick a custom font, text color and
 * background color for the theme whose index was saved under "anim", then moves on to video
 * creation. On create it sizes two overlay panels and their buttons against a 1080×1920 reference,
 * shows the main panel and wires the buttons. Each custom choice writes one slot, at index THEME,
 * of a static list in PVMS_Utill. It saves that list to its own preferences file as a count plus
 * one entry per index, then reads it back to replace the static list. setDefault instead rebuilds
 * all three lists from resource arrays and saves them the same way.
 */
package com.solnemex.mypicstatus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;
import com.alnetro.adapters.PVMS_FontStyle_Adapter1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.solnemex.mypicstatus.PVMS_Utill.bg_arr;
import static com.solnemex.mypicstatus.PVMS_Utill.color_arr;

@SuppressWarnings("ALL")
public class PVMS_Dialog_Theme extends AppCompatActivity {
    ImageView img_custom, img_close1, img_close2, img_default, img_font_style, img_font_color, img_bg_color, img_done;
    LinearLayout main_popup, custom_popup;
    RelativeLayout main_popup1, custom_popup1;
    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    int bgcolor;
    int color;
    int fontStyle;
    /**
     * File names in the assets "font" folder; stays null if listing fails, and is passed as is to
     * the style dialog's adapter and used by setFontStyle.
     */
    String[] font_list;
    /**
     * Instance lists that setDefault fills and then publishes to PVMS_Utill, so after that call
     * they are the very objects the static lists refer to.
     */
    List<Integer> color_list = new ArrayList<>();
    List<String> fontlist = new ArrayList<>();
    Dialog d_style;
    List<Integer> bg_list = new ArrayList<>();
    SharedPreferences pref;
    SharedPreferences.Editor et;
    int THEME, anim;
    /**
     * Starting color for both pickers; each pick overwrites it, so either picker opens on the last
     * color chosen in either one.
     */
    private int mBackgroundColor = 0x88000088;
    /**
     * Id returned by the picker's show and used to attach its listener; reset to -1 when the
     * picker closes.
     */
    private int mDialogId = -1;

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_dialog_theme);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Screen size in pixels, used below to scale every panel and button from a 1080×1920
        // layout.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_custom = findViewById(R.id.img_custom);
        img_default = findViewById(R.id.img_default);
        img_close1 = findViewById(R.id.img_close1);
        img_close2 = findViewById(R.id.img_close2);
        img_font_style = findViewById(R.id.img_font_style);
        img_font_color = findViewById(R.id.img_font_color);
        img_bg_color = findViewById(R.id.img_bg_color);
        img_done = findViewById(R.id.img_done);
        custom_popup = findViewById(R.id.custom_popup);
        main_popup = findViewById(R.id.main_popup);
        main_popup1 = findViewById(R.id.main_popup1);
        custom_popup1 = findViewById(R.id.custom_popup1);
        System.gc();
        // If the folder can't be listed the exception is swallowed and font_list stays null.
        try {
            font_list = this.getAssets().list("font");
        } catch (IOException e) {
        }
        pref = getSharedPreferences("Pref", MODE_PRIVATE);
        et = pref.edit();
        // Reads 0 when no animation has been saved yet.
        anim = pref.getInt("anim", 0);
        // The selected animation is the index into the per-theme color, background and font lists
        this.THEME = anim;


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main_popup.getLayoutParams();
        // Multiplying before dividing keeps precision under integer division: on a 720×1280 screen
        // this gives 720*848/1080 = 565 and 1280*509/1920 = 339.
        params.width = screenwidth * 848 / 1080;
        params.height = screenheight * 509 / 1920;
        main_popup.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) main_popup1.getLayoutParams();
        params.width = screenwidth * 890 / 1080;
        params.height = screenheight * 550 / 1920;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_popup1.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) custom_popup1.getLayoutParams();
        params1.width = screenwidth * 1060 / 1080;
        params1.height = screenheight * 510 / 1920;
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        custom_popup1.setLayoutParams(params1);

        params1 = (RelativeLayout.LayoutParams) custom_popup.getLayoutParams();
        params1.width = screenwidth * 1010 / 1080;
        params1.height = screenheight * 470 / 1920;
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        custom_popup.setLayoutParams(params1);

        // One LayoutParams object, taken from img_custom, is set on both buttons, so they share
        // the same instance and size.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img_custom.getLayoutParams();
        params2.width = screenwidth * 639 / 1080;
        params2.height = screenheight * 135 / 1920;
        params2.gravity = Gravity.CENTER;
        img_default.setLayoutParams(params2);
        img_custom.setLayoutParams(params2);

        // As above, both close buttons share this one params object.
        params1 = (RelativeLayout.LayoutParams) img_close1.getLayoutParams();
        params1.width = screenwidth * 93 / 1080;
        params1.height = screenheight * 93 / 1920;
        img_close1.setLayoutParams(params1);
        img_close2.setLayoutParams(params1);

        // The three option buttons share this single params object.
        params2 = (LinearLayout.LayoutParams) img_bg_color.getLayoutParams();
        params2.width = screenwidth * 220 / 1080;
        params2.height = screenheight * 150 / 1920;
        params2.gravity = Gravity.CENTER;
        img_bg_color.setLayoutParams(params2);
        img_font_color.setLayoutParams(params2);
        img_font_style.setLayoutParams(params2);

        params2 = (LinearLayout.LayoutParams) img_done.getLayoutParams();
        params2.width = screenwidth * 322 / 1080;
        params2.height = screenheight * 144 / 1920;
        params2.gravity = Gravity.CENTER;
        img_done.setLayoutParams(params2);

        // Start on the main panel; the custom panel only appears after img_custom is tapped.
        main_popup1.setVisibility(View.VISIBLE);
        custom_popup1.setVisibility(View.GONE);


        // Closing the main panel returns to the animation category screen and finishes this one.
        img_close1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(PVMS_Dialog_Theme.this, PVMS_Animation_Cat.class);
                startActivity(in);
                finish();
            }
        });

        // Closing the custom panel only swaps back to the main panel; colors and fonts already
        // saved stay saved.
        img_close2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                main_popup1.setVisibility(View.VISIBLE);
                custom_popup1.setVisibility(View.GONE);
            }
        });

        img_custom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                main_popup1.setVisibility(View.GONE);
                custom_popup1.setVisibility(View.VISIBLE);
            }
        });

        // Default resets every theme's colors and font, not just THEME's, before going to video
        // creation.
        img_default.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setDefault();
                Intent in = new Intent(PVMS_Dialog_Theme.this, PVMS_Create_Video.class);
                startActivity(in);
                finish();
            }
        });

        // Each tap builds a new dialog and overwrites d_style, so only the latest one is the one
        // dismissed later.
        img_font_style.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                d_style = new Dialog(PVMS_Dialog_Theme.this);
                d_style.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_style.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_style.setContentView(R.layout.pvms_dialog_style);
                LinearLayout main = d_style.findViewById(R.id.main_style);
                RecyclerView rcv_style = d_style.findViewById(R.id.rcv_style);

                // Sizes the dialog's content to 729×240 of the reference screen.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) main.getLayoutParams();
                params.width = screenwidth * 729 / 1080;
                params.height = screenheight * 240 / 1920;
                params.gravity = Gravity.CENTER;
                main.setLayoutParams(params);

                PVMS_FontStyle_Adapter1 adpt = new PVMS_FontStyle_Adapter1(PVMS_Dialog_Theme.this, font_list);
                rcv_style.setAdapter(adpt);
                // Fonts are shown as a single horizontal row.
                rcv_style.setLayoutManager(new LinearLayoutManager(PVMS_Dialog_Theme.this, LinearLayoutManager.HORIZONTAL, false));
                d_style.show();
            }
        });

        img_font_color.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // show returns the id that the listener below is registered under.
                mDialogId = new ColorPickerDialog(PVMS_Dialog_Theme.this, mBackgroundColor, true).show();
                SetColorPickerListenerEvent.setListener(mDialogId, new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {
                        mDialogId = -1;
                    }

                    @Override
                    public void onColorChanged(int newColor) {
                        mBackgroundColor = newColor;
                        color = mBackgroundColor;
                        color_arr.set(THEME, color);
                        setSharedPreference_Color_list(PVMS_Dialog_Theme.this, "color_list", color_arr);
                        color_arr = getSharedPrefrence_Color_List(PVMS_Dialog_Theme.this, "color_list");
                        color_list = color_arr;
                    }

                });
            }
        });

        img_bg_color.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogId = new ColorPickerDialog(PVMS_Dialog_Theme.this, mBackgroundColor, true).show();
                SetColorPickerListenerEvent.setListener(mDialogId, new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {
                        mDialogId = -1;
                    }

                    @Override
                    public void onColorChanged(int newColor) {
                        mBackgroundColor = newColor;
                        bgcolor = mBackgroundColor;
                        bg_arr.set(THEME, mBackgroundColor);
                        setSharedPreference_BG_list(PVMS_Dialog_Theme.this, "bg_list", bg_arr);
                        bg_arr = getSharedPrefrence_BG_List(PVMS_Dialog_Theme.this, "bg_list");
                        bg_list = bg_arr;
                    }

                });
            }
        });

        // Done saves nothing itself; each choice was stored as soon as it was made.
        img_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(PVMS_Dialog_Theme.this, PVMS_Create_Video.class);
                startActivity(in);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the custom panel is open, back closes any style dialog and returns to the main
        // panel; from the main panel it leaves for the animation category screen.
        if (custom_popup1.getVisibility() == View.VISIBLE) {

            if (d_style != null) {
                d_style.dismiss();
            }

            main_popup1.setVisibility(View.VISIBLE);
            custom_popup1.setVisibility(View.GONE);
        } else {
            startActivity(new Intent(PVMS_Dialog_Theme.this, PVMS_Animation_Cat.class));
            finish();
        }

    }

    /**
     * Loads the resource defaults for every theme, publishes them globally and saves them. Each list
     * is emptied first, so it matches its resource array even after a custom change.
     */
    public void setDefault() {
        color_list.clear();
        fontlist.clear();
        bg_list.clear();
        // Each resource array holds one entry per theme, in the order that THEME indexes.
        int color_arry[] = getResources().getIntArray(R.array.color_arr);

        for (int i : color_arry) {
            color_list.add(i);
            Log.e("color", i + "");
        }

        String font[] = getResources().getStringArray(R.array.font_style);

        for (String i : font) {
            fontlist.add(i);
            Log.e("style", i + "");
        }

        int bg[] = getResources().getIntArray(R.array.bg_arr);

        for (int i : bg) {
            bg_list.add(i);
            Log.e("bg", i + "");
        }

        // From here the instance lists and PVMS_Utill's static lists are the same objects, so
        // clearing one on a later call also clears the other.
        PVMS_Utill.color_arr = color_list;
        setSharedPreference_Color_list(this, "color_list", PVMS_Utill.color_arr);

        PVMS_Utill.fontList = fontlist;
        setSharedPrefernce_Style(PVMS_Dialog_Theme.this, "font_list", PVMS_Utill.fontList);

        PVMS_Utill.bg_arr = bg_list;
        setSharedPreference_BG_list(this, "bg_list", PVMS_Utill.bg_arr);


    }

    /**
     * Stores a list as a count plus one entry per index: for key "bg_list" and three values it
     * writes "bg_listsize" = 3, then "bg_list0", "bg_list1" and "bg_list2". The count is committed
     * first, then each entry with its own editor and commit.
     */
    public static void setSharedPreference_BG_list(Context context, String key, List<Integer> values) {
        Editor e1 = context.getSharedPreferences("bg_list", MODE_PRIVATE).edit();
        e1.putInt(key + "size", values.size());
        e1.commit();
        for (int i = 0; i < values.size(); i++) {
            Editor e = context.getSharedPreferences("bg_list", MODE_PRIVATE).edit();
            e.putInt(key + i, values.get(i));
            e.commit();
        }
    }

    /**
     * Reads the count written by the setter, getting 0 and so an empty list when it is absent; a
     * missing entry reads as 0. Entries past the count, left by a longer earlier list, are never
     * read.
     */
    public static List<Integer> getSharedPrefrence_BG_List(Context context, String key) {
        int size = context.getSharedPreferences("bg_list", MODE_PRIVATE).getInt(key + "size", 0);
        List values = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            values.add(context.getSharedPreferences("bg_list", MODE_PRIVATE).getInt(key + i, 0));

        }
        return values;
    }

    /**
     * Same count-plus-entries layout as the background pair, kept in the "color_list" preferences
     * file.
     */
    public static void setSharedPreference_Color_list(Context context, String key, List<Integer> values) {
        Editor e1 = context.getSharedPreferences("color_list", MODE_PRIVATE).edit();
        e1.putInt(key + "size", values.size());
        e1.commit();
        for (int i = 0; i < values.size(); i++) {
            Editor e = context.getSharedPreferences("color_list", MODE_PRIVATE).edit();
            e.putInt(key + i, values.get(i));
            e.commit();
        }
    }

    /**
     * Mirror of the background reader for the "color_list" file.
     */
    public static List<Integer> getSharedPrefrence_Color_List(Context context, String key) {
        int size = context.getSharedPreferences("color_list", MODE_PRIVATE).getInt(key + "size", 0);
        List values = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            values.add(context.getSharedPreferences("color_list", MODE_PRIVATE).getInt(key + i, 0));
        }
        return values;
    }

//The above codes are used to save the list of color in preference from array


    public static void setSharedPrefernce_Style(Context context, String key, List<String> values) {
        // Same layout for font paths, stored as strings in the "font_list" file.
        Editor editor = context.getSharedPreferences(
                "font_list", MODE_PRIVATE).edit();
        editor.putInt(key + "size", values.size());
        editor.commit();
        for (int i = 0; i < values.size(); i++) {
            Editor editor1 = context.getSharedPreferences(
                    "font_list", MODE_PRIVATE).edit();
            editor1.putString(key + i, values.get(i));
            editor1.commit();
        }
    }

    /**
     * A missing entry reads as an empty string.
     */
    public static List<String> getSharedPrefernce_Style(Context context, String key) {
        int size = context.getSharedPreferences("font_list",
                MODE_PRIVATE).getInt(key + "size", 0);
        List values = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            values.add(context.getSharedPreferences("font_list", MODE_PRIVATE)
                    .getString(key + i, ""));

        }
        return values;
    }

    /**
     * pos indexes font_list, the array given to the style dialog's adapter. For example, position
     * 0 of ["a.ttf"] stores "font/a.ttf" at index THEME of PVMS_Utill.fontList, which must already
     * have that index. The list is then saved, read back and shared with fontlist.
     */
    public void setFontStyle(int pos) {
        if (d_style != null) {
            d_style.dismiss();
        }
        String text = "font/" + font_list[pos];
        PVMS_Utill.fontList.set(THEME, text);
        setSharedPrefernce_Style(PVMS_Dialog_Theme.this, "font_list", PVMS_Utill.fontList);
        PVMS_Utill.fontList = getSharedPrefernce_Style(PVMS_Dialog_Theme.this, "font_list");
        fontlist = PVMS_Utill.fontList;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-open style dialog so it does not outlive this activity.
        super.onDestroy();
        if (d_style != null)
            d_style.dismiss();
    }

}
