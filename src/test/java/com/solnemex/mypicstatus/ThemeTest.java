/*
 * Drives the themes screen and the theme dialog through Robolectric and checks the three static
 * theme lists in PVMS_Utill: fonts, text colours and background colours. The screens fill these
 * from resources, change one slot per theme and save them. Helpers idle the main looper before
 * tapping RecyclerView rows, follow a started screen with Device.next, and work the colour picker
 * by walking the dialog's view tree. Each test empties the static lists first, then compares them
 * with the resource arrays, allowing only the chosen theme's slot to differ. The last test follows
 * the saved lists into the video maker's readers, both pager adapters and a new themes screen.
 */
package com.solnemex.mypicstatus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.alnetro.adapters.PVMS_Pager_Image_Adapter;
import com.alnetro.adapters.PVMS_Pager_Image_Adapter1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 11: the themes screen and the theme dialog; the saved theme lists read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeTest {

    /**
     * Runs the main looper's due tasks so that posted work, such as a RecyclerView's first layout,
     * has happened before views are looked up.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process: the app's static theme lists start empty (saved preferences are per test). */
    private static void freshProcess() {
        // Empty lists are how a first launch looks, which lets the seeding from resources be seen.
        // Without this, values left by an earlier test could decide the assertions.
        PVMS_Utill.color_arr = new ArrayList<>();
        PVMS_Utill.bg_arr = new ArrayList<>();
        PVMS_Utill.fontList = new ArrayList<>();
    }

    /**
     * Boxes the resource ints in order, so assertEquals can compare them element by element with
     * the List<Integer> fields.
     */
    private static List<Integer> ints(int array) {
        List<Integer> list = new ArrayList<>();
        for (int i : Device.app().getResources().getIntArray(array)) {
            list.add(i);
        }
        return list;
    }

    /**
     * Each call returns a new list, so an expected list a test edits with set() stays apart from
     * later calls.
     */
    private static List<String> fonts() {
        return new ArrayList<>(Arrays.asList(Device.app().getResources().getStringArray(R.array.font_style)));
    }

    /**
     * findViewHolderForAdapterPosition only finds holders of items that are laid out; before
     * layout it returns null and the click would throw, which is why idle() runs first.
     */
    private static void tap(RecyclerView list, int position) {
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a theme tile on the themes screen and opens the theme dialog it starts. */
    private static PVMS_Dialog_Theme dialog(PVMS_Animation_Cat themes, int theme) {
        // Tapping a tile must close the themes screen, and Device.next then yields the
        // PVMS_Dialog_Theme started from it.
        tap(themes.rcv_anim, theme);
        assertTrue(themes.isFinishing());
        return Device.next(themes, PVMS_Dialog_Theme.class);
    }

    /** Reached from the image list's done, which leaves nothing this screen reads. */
    private static PVMS_Animation_Cat themes() {
        // setup() runs create, start and resume with an empty intent, so the screen builds only
        // from saved preferences and static state.
        return Robolectric.buildActivity(PVMS_Animation_Cat.class).setup().get();
    }

    /** Moves the open colour picker's SeekBars to the colour and presses its OK button. */
    private static void pickColour(int colour) {
        // collect walks the tree depth-first, parent before children, so the SeekBars are met in
        // layout order and taken as alpha, red, green and blue. The last Button found is taken as
        // OK. For 0xC0405060 the bars get 192, 64, 80 and 96.
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        int[] argb = {Color.alpha(colour), Color.red(colour), Color.green(colour), Color.blue(colour)};
        int bar = 0;
        Button ok = null;
        for (View view : views) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgress(argb[bar++]);
            } else if (view instanceof Button) {
                ok = (Button) view;
            }
        }
        // Exactly four bars are required: fewer would leave the colour partly set, and a fifth
        // would already have run past the end of argb.
        assertEquals(4, bar);
        ok.performClick();
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Custom: picks a font from the style dialog, then the text colour and the background colour. */
    private static void customise(PVMS_Dialog_Theme dialog, int font, int colour, int background) {
        // Custom must swap the main popup for the custom popup.
        dialog.img_custom.performClick();
        assertEquals(View.VISIBLE, dialog.custom_popup1.getVisibility());
        assertEquals(View.GONE, dialog.main_popup1.getVisibility());

        dialog.img_font_style.performClick();
        // The font styles open in their own dialog, and tapping a row must pick that font and
        // dismiss the dialog.
        Dialog style = ShadowDialog.getLatestDialog();
        tap((RecyclerView) style.findViewById(R.id.rcv_style), font);
        assertFalse(style.isShowing());

        // Text colour comes first, then background; each opens a new picker dialog, which
        // pickColour finds as the latest.
        dialog.img_font_color.performClick();
        pickColour(colour);
        dialog.img_bg_color.performClick();
        pickColour(background);
    }

    @Test
    public void themesSeedTheListsAndATileOpensTheThemeDialog() throws Exception {
        freshProcess();
        // What the gallery leaves for the image list: the 8 saved pictures.
        File temp = new File(Environment.getExternalStorageDirectory(),
                Device.app().getString(R.string.app_folder) + "/" + Device.app().getString(R.string.temp_images));
        // The image list reads its paths from PVMS_Utill.imagesPath, so the eight absolute paths
        // are listed in order from 0.jpg to 7.jpg.
        PVMS_Utill.imagesPath = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            PVMS_Utill.imagesPath.add(Device.picture(temp, i + ".jpg", 72, 128, Color.BLUE).getAbsolutePath());
        }
        PVMS_Image_List list = Robolectric.buildActivity(PVMS_Image_List.class).setup().get();
        // Done on the image list must open the themes screen, and that screen does the seeding
        // checked below.
        list.img_done.performClick();
        PVMS_Animation_Cat themes = Device.next(list, PVMS_Animation_Cat.class);

        // There are five tiles. Because freshProcess emptied the lists, they must now equal
        // color_arr, bg_arr and font_style in resource order.
        assertEquals(5, themes.rcv_anim.getAdapter().getItemCount());
        assertEquals(ints(R.array.color_arr), PVMS_Utill.color_arr);
        assertEquals(ints(R.array.bg_arr), PVMS_Utill.bg_arr);
        assertEquals(fonts(), PVMS_Utill.fontList);

        // Tile 4, the fifth, must be saved under key "anim" in preferences "Pref" and reach the
        // dialog as THEME. The dialog opens on its main popup.
        PVMS_Dialog_Theme dialog = dialog(themes, 4);
        assertEquals(4, themes.getSharedPreferences("Pref", Context.MODE_PRIVATE).getInt("anim", -1));
        assertEquals(4, dialog.THEME);
        assertEquals(View.VISIBLE, dialog.main_popup1.getVisibility());
    }

    @Test
    public void themeDialogCustomSetsTheChosenThemeAndDefaultResetsIt() throws Exception {
        freshProcess();
        PVMS_Dialog_Theme dialog = dialog(themes(), 3);
        // Customises theme 3 with font row 1, opaque text colour 0xFF102030, and a background
        // whose alpha is 0xC0.
        customise(dialog, 1, 0xFF102030, 0xC0405060);

        // Only slot 3 may differ from the resources. The font becomes "font/" plus the second
        // asset name in the font folder, matching row 1. Both colours are the picked ones exactly,
        // alpha included.
        List<String> fonts = fonts();
        fonts.set(3, "font/" + dialog.getAssets().list("font")[1]);
        List<Integer> colours = ints(R.array.color_arr);
        colours.set(3, 0xFF102030);
        List<Integer> backgrounds = ints(R.array.bg_arr);
        backgrounds.set(3, 0xC0405060);
        assertEquals(fonts, PVMS_Utill.fontList);
        assertEquals(colours, PVMS_Utill.color_arr);
        assertEquals(backgrounds, PVMS_Utill.bg_arr);

        // Done must start the video maker and finish the dialog.
        dialog.img_done.performClick();
        assertEquals(PVMS_Create_Video.class.getName(), Device.started(dialog).getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // The user comes back to the themes, picks the same theme and chooses default.
        dialog = dialog(themes(), 3);
        dialog.img_default.performClick();
        assertEquals(fonts(), PVMS_Utill.fontList);
        assertEquals(ints(R.array.color_arr), PVMS_Utill.color_arr);
        assertEquals(ints(R.array.bg_arr), PVMS_Utill.bg_arr);
        Intent maker = Device.started(dialog);
        assertEquals(PVMS_Create_Video.class.getName(), maker.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void defaultAfterACustomChangeAndBackGivesTheDefaultsOnce() throws Exception {
        freshProcess();
        // Theme 1 is customised, then close2 leaves the custom popup without pressing done.
        // Default must then give exactly the resource arrays, with no entry added or left changed.
        PVMS_Dialog_Theme dialog = dialog(themes(), 1);
        customise(dialog, 2, 0xFF102030, 0xC0405060);
        dialog.img_close2.performClick();
        dialog.img_default.performClick();
        assertEquals(fonts(), PVMS_Utill.fontList);
        assertEquals(ints(R.array.color_arr), PVMS_Utill.color_arr);
        assertEquals(ints(R.array.bg_arr), PVMS_Utill.bg_arr);
    }

    @Test
    public void savedThemeListsReadBackInTheVideoMakerItsPagesAndTheThemes() throws Exception {
        freshProcess();
        PVMS_Dialog_Theme dialog = dialog(themes(), 2);
        customise(dialog, 0, 0xFF0A0B0C, 0xFF8899AA);
        // The lists are copied here so that reassigning the static fields later cannot change the
        // expected values.
        List<String> fonts = new ArrayList<>(PVMS_Utill.fontList);
        List<Integer> colours = new ArrayList<>(PVMS_Utill.color_arr);
        List<Integer> backgrounds = new ArrayList<>(PVMS_Utill.bg_arr);
        // Slot 2, the chosen theme, holds the picked text colour, which shows the customisation
        // landed there.
        assertEquals(0xFF0A0B0C, (int) colours.get(2));
        dialog.img_done.performClick();

        // The video maker reads the lists under the names its onCreate uses, at THEME = "anim".
        Context context = Device.app();
        // Each reader gets its preference key directly and must return what was in memory when
        // done was pressed, so done must have saved all three lists.
        assertEquals(fonts, PVMS_Create_Video.getSharedPrefernce_Style(context, "font_list"));
        assertEquals(colours, PVMS_Create_Video.getSharedPrefrence_Color_List(context, "color_list"));
        assertEquals(backgrounds, PVMS_Create_Video.getSharedPrefrence_BG_List(context, "bg_list"));
        // Opening the saved font in the assets throws if the stored "font/…" path names no asset
        // file.
        dialog.getAssets().open(fonts.get(2)).close();

        // The preview and the saved pages are tinted with the chosen theme's background.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Device.picture(context.getCacheDir(), "0.jpg", 72, 128, Color.BLUE).getAbsolutePath());
        // Both adapters must colour color_lay with the saved background, 0xFF8899AA, at alpha
        // factor 0.5 as getColorWithAlpha computes it.
        int tint = PVMS_Pager_Image_Adapter.getColorWithAlpha(0xFF8899AA, 0.5f);
        View page = (View) new PVMS_Pager_Image_Adapter(context, paths).instantiateItem(new FrameLayout(context), 0);
        assertEquals(tint, ((ColorDrawable) page.findViewById(R.id.color_lay).getBackground()).getColor());
        page = (View) new PVMS_Pager_Image_Adapter1(context, paths).instantiateItem(new FrameLayout(context), 0);
        assertEquals(tint, ((ColorDrawable) page.findViewById(R.id.color_lay).getBackground()).getColor());

        // Back on the themes, the lists already in memory are replaced by the saved ones.
        PVMS_Utill.fontList = new ArrayList<>(Arrays.asList("x"));
        // These wrong one-element lists must be overwritten from the saved preferences when a new
        // themes screen opens, not kept.
        PVMS_Utill.color_arr = new ArrayList<>(Arrays.asList(1));
        PVMS_Utill.bg_arr = new ArrayList<>(Arrays.asList(1));
        themes();
        assertEquals(fonts, PVMS_Utill.fontList);
        assertEquals(colours, PVMS_Utill.color_arr);
        assertEquals(backgrounds, PVMS_Utill.bg_arr);
    }
}
