/*
 * Pages through image files in the same way as the other pager adapter, but with the
 * pvms_card_pager1 layout and no text set on the page. Each page shows the blurred image as
 * background, a theme-tinted overlay, and the sharp image loaded by Universal Image Loader.
 * Constructor state is read once: the screen size, the "anim" theme index from "Pref", and the int
 * list from the "bg_list" preferences. Every instantiateItem call then uses it. Pages are keyed by
 * their own root view, which destroyItem removes from the container.
 */
package com.alnetro.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnemex.mypicstatus.R;
import com.alnetro.Blur.PVMS_BlurBuilder;

import java.util.ArrayList;
import java.util.List;

public class PVMS_Pager_Image_Adapter1 extends PagerAdapter {

    ArrayList<String> filepath = new ArrayList<>();


    LayoutInflater layoutInflater;

    SharedPreferences pref;
    SharedPreferences.Editor et;

    /**
     * Theme index from the "Pref" preferences with default 0; it is copied into THEME to pick the
     * overlay color.
     */
    int anim;


    Context context;
    ImageLoader imageLoader ;
    DisplayMetrics metrics ;

    int screenheight;
    int screenwidth;

    int THEME;
    List<Integer> bg_list = new ArrayList<>();

    public PVMS_Pager_Image_Adapter1(Context context, ArrayList<String> filepath) {
        this.context = context;
        this.filepath = filepath;

        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        initImageLoader();

        pref = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        et = pref.edit();

        anim = pref.getInt("anim", 0);

        THEME = anim;

        bg_list = PVMS_Pager_Image_Adapter1.getSharedPrefrence_BG_List(context, "bg_list");

        // The inflater is used only in instantiateItem, so fetching it last in the constructor is
        // enough.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Reads a count from the key preferenceName + "size" in the "bg_list" preferences, then one
     * int per index under preferenceName + i. A stored size of 2 yields the keys "bg_list0" and
     * "bg_list1". No stored size returns an empty list, and a missing item is added as 0.
     */
    public static List<Integer> getSharedPrefrence_BG_List(Context context,
                                                           String preferenceName) {
        int size = context.getSharedPreferences("bg_list", Context.MODE_PRIVATE).getInt(preferenceName + "size", 0);
        List<Integer> bglist = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            bglist.add(context.getSharedPreferences("bg_list",
                    Context.MODE_PRIVATE).getInt(preferenceName + i, 0));
        }
        return bglist;
    }


    @Override
    public int getCount() {
        return filepath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity check against the root view returned by instantiateItem; the cast fails unless
        // that root is a RelativeLayout.
        return view==(RelativeLayout)o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        //this method is called for every slider initiated ;

        View tmp = layoutInflater.inflate(R.layout.pvms_card_pager1, container, false);

        ImageView imageView = tmp.findViewById(R.id.img);
        RelativeLayout main = tmp.findViewById(R.id.main);
        RelativeLayout color_lay = tmp.findViewById(R.id.color_lay);
        TextView textView = tmp.findViewById(R.id.tv_swipe);

        container.addView(tmp);

        // BitmapFactory.decodeFile reads the whole file here, and its bitmap goes with radius 7.5f
        // to PVMS_BlurBuilder.blur before becoming the page background.
        main.setBackground(new BitmapDrawable(context.getResources(), PVMS_BlurBuilder.blur(context, BitmapFactory.decodeFile(filepath.get(position)), 7.5f)));

        // bg_list must contain index THEME or get throws; for example, with three stored colors
        // THEME may be 0 to 2. The color's alpha is halved and rounded.
        color_lay.setBackgroundColor(PVMS_Pager_Image_Adapter1.getColorWithAlpha(bg_list.get(THEME), 0.5f));

        build(filepath.get(position),imageView);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                return false;
            }
        });
        return tmp;
    }

    /**
     * Configures the image loader singleton that build uses, with memory and disk caching as the
     * default options.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build();
        imageLoader.init(config);
    }


    void build(String url,ImageView mImageView){
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();

        ImageLoader.getInstance().displayImage("file:///"+url,mImageView, options);
    }


    /**
     * For a color with alpha 200 and ratio 0.5f the new alpha is 100; red, green and blue are
     * copied unchanged.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
