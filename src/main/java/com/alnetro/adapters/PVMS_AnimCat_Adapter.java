/*
 * Shows animation categories as a grid of drawable images. A tap saves its index under "anim" in
 * the private "Pref" preferences, starts PVMS_Dialog_Theme and finishes the current screen, which
 * must be a PVMS_Animation_Cat. The preferences editor is made once in the constructor and reused
 * by every tap. Each holder sizes its card and image from the screen size read at construction.
 */
package com.alnetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnemex.mypicstatus.PVMS_Animation_Cat;
import com.solnemex.mypicstatus.PVMS_Dialog_Theme;
import com.solnemex.mypicstatus.R;

public class PVMS_AnimCat_Adapter extends RecyclerView.Adapter<PVMS_AnimCat_Adapter.MyViewHolder>{

    Context context;
    DisplayMetrics metrics;
    int screenheight,screenwidth;

    /**
     * Drawable resource ids; the array's length is the item count.
     */
    int [] list;
    SharedPreferences pref;
    SharedPreferences.Editor et;

    public PVMS_AnimCat_Adapter(Context context,int [] list){

        this.context = context;
        this.list = list;

        metrics=context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;

        pref = this.context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        et = pref.edit();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pvms_card_anim_cat, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.img_cat.setImageResource(list[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.gc();
                    // Stores the index, not the resource id: tapping the third card stores 2.
                    et.putInt("anim",position);
                    et.commit();
                    et.apply();

                    // The next screen is started before this one is finished; the cast throws
                    // unless the context is a PVMS_Animation_Cat.
                    Intent intent=new Intent(context,PVMS_Dialog_Theme.class);
                    context.startActivity(intent);
                    ((PVMS_Animation_Cat) context).finish();
                }
            });
    }

    @Override
    public int getItemCount() {
        return list.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_cat;
        RelativeLayout relative_main;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_cat =itemView.findViewById(R.id.img_cat);
            relative_main=itemView.findViewById(R.id.relative_main);

            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) relative_main.getLayoutParams();
            // Card width is 472 px on a 1080 px wide screen and scales with it, e.g. 472*720/1080
            // = 314 after truncation; height is 581 px at a 1920 px screen height.
            params.width=472*screenwidth/1080;
            params.height=581*screenheight/1920;
            relative_main.setLayoutParams(params);

            RelativeLayout.LayoutParams param= (RelativeLayout.LayoutParams)img_cat.getLayoutParams();
            // The image gets its own params with the same size so it fills the card.
            param.width=472*screenwidth/1080;
            param.height=581*screenheight/1920;
            img_cat.setLayoutParams(param);

        }
    }
}
