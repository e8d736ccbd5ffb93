/*
 * Shows images from a list of path strings, loading each into a card through Glide with caching
 * turned off. The constructor reads the display size once. Each view holder then uses those pixel
 * values to scale its card and icons as a share of 1080 across and 1920 down. onBindViewHolder
 * picks the path by position and getItemCount reports the list size, so the adapter and the caller
 * share one list object.
 */
package com.alnetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnemex.mypicstatus.R;

import java.util.ArrayList;

public class PVMS_ImageListAdapter extends RecyclerView.Adapter<PVMS_ImageListAdapter.MyViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so the adapter reads that same object, and
     * changes to it show only after the adapter is notified.
     */
    ArrayList<String> pathlist=new ArrayList<>();

    DisplayMetrics metrics ;
    Context context;

    /**
     * Pixel size of the display when the adapter was built; it is not refreshed for holders
     * created later.
     */
    int screenheight;
    int screenwidth;

    public PVMS_ImageListAdapter(Context context, ArrayList<String> pathlist) {
        this.context = context;
        this.pathlist = pathlist;

        metrics = context.getResources().getDisplayMetrics();
        screenheight   = metrics.heightPixels;
        screenwidth    = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pvms_card_image_list,parent,false);

        // Return a new holder instance
        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both the disk and memory caches are skipped, so every bind loads the file again from its
        // path, and the placeholder drawable shows until that load ends.
        Glide.with(context).load(pathlist.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.piclist_icon_default).into(holder.img_main);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }

    @Override
    public int getItemCount() {
        return pathlist.size();
    }

    /**
     * Declared as an inner class so its constructor can read the adapter's screen size fields;
     * sizing runs once per holder, not on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout  main;
        ImageView img_main,img_main1,img_edit;

        public MyViewHolder(View itemView) {
            super(itemView);

            main=itemView.findViewById(R.id.main_layout);

            img_main=itemView.findViewById(R.id.img_main);
            img_main1=itemView.findViewById(R.id.img_main1);
            img_edit=itemView.findViewById(R.id.img_edit);

            // Sizes scale with the screen: on a 720 by 1280 display, 307 * 720 / 1080 gives 204
            // and 308 * 1280 / 1920 gives 205, because integer division drops the fraction, and
            // multiplying first keeps that precision. The cast requires main's parent in the
            // layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params1= (RelativeLayout.LayoutParams) main.getLayoutParams();
            params1.width= 307 * screenwidth / 1080;
            params1.height=308 * screenheight / 1920;
            main.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2= (RelativeLayout.LayoutParams) img_main.getLayoutParams();
            params2.width= 307 * screenwidth / 1080;
            params2.height=308 * screenheight / 1920;
            img_main.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3= (RelativeLayout.LayoutParams) img_main1.getLayoutParams();
            params3.width= 307 * screenwidth / 1080;
            params3.height=308 * screenheight / 1920;
            img_main1.setLayoutParams(params3);

            // The edit icon uses the same scaling with smaller bases, for example 110 * 720 / 1080
            // = 73 pixels wide.
            RelativeLayout.LayoutParams params4= (RelativeLayout.LayoutParams) img_edit.getLayoutParams();
            params4.width= 110 * screenwidth / 1080;
            params4.height=115 * screenheight / 1920;
            img_edit.setLayoutParams(params4);
        }
    }
}
