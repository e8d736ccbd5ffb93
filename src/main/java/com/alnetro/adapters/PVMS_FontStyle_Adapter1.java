/*
 * Shows a row of font samples, one per file name in fontstyle, each label drawn in the typeface
 * loaded from the assets folder "font/". A tap records the position in pos, rebinds every item
 * with notifyDataSetChanged and passes the index to PVMS_Dialog_Theme.setFontStyle, so the context
 * must be that activity.
 */
package com.alnetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnemex.mypicstatus.PVMS_Dialog_Theme;
import com.solnemex.mypicstatus.R;

public class PVMS_FontStyle_Adapter1 extends RecyclerView.Adapter<PVMS_FontStyle_Adapter1.MyViewHolder> {

    Context context;
    DisplayMetrics metrics;
    int screenheight,screenwidth;
    int pos=0;
    String [] fontstyle;
    String ttf;

    public PVMS_FontStyle_Adapter1(Context context,String [] fontstyle){

        this.context = context;
        this.fontstyle = fontstyle;
        metrics=this.context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_font;
        RelativeLayout main;
        public MyViewHolder(View itemView) {
            super(itemView);

            tv_font=itemView.findViewById(R.id.tv_font);
            main = itemView.findViewById(R.id.main);


            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)main.getLayoutParams();
            // Each tile is 243 by 218 px on a 1080x1920 screen and scales per axis, e.g.
            // 243*720/1080 = 162 px wide on a 720 px screen.
            params.width=243*screenwidth/1080;
            params.height=218*screenheight/1920;
            params.gravity= Gravity.CENTER;
            main.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {

        return fontstyle.length;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A name such as "a.ttf" becomes the asset path "font/a.ttf". createFromAsset throws if
        // that asset is missing, and the typeface is built again on every bind.
        ttf="font/"+fontstyle[position];
        Typeface tp= Typeface.createFromAsset(context.getAssets(),ttf);

            holder.tv_font.setTypeface(tp);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pos is updated before the rebind, and the theme callback runs last.
                if (context != null) {
                    pos=position;
                    notifyDataSetChanged();
                    ((PVMS_Dialog_Theme)context).setFontStyle(position);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pvms_card_font_style, parent, false);
        return new MyViewHolder(v);
    }
}
