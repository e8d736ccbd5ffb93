/*
 * Shows saved creations as a grid of thumbnails loaded by Glide from file paths, and opens
 * PVMS_Item_MyWork for the tapped one. The click passes the index as the string extra "position"
 * and the path as "path", then finishes the hosting screen, which must be a PVMS_View_Image. Each
 * holder fixes its tile and image sizes from the screen size read in the constructor.
 */
package com.alnetro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnemex.mypicstatus.PVMS_Item_MyWork;
import com.solnemex.mypicstatus.PVMS_View_Image;
import com.solnemex.mypicstatus.R;

import java.util.ArrayList;

public class PVMS_Creation_Adpter extends RecyclerView.Adapter<PVMS_Creation_Adpter.MyViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's, so the item count and paths
     * follow that list.
     */
    ArrayList<String> video_paths = new ArrayList<>();
    Context context;
    int screenheight, screenwidth;
    DisplayMetrics metrics;

    public PVMS_Creation_Adpter(Context context, ArrayList<String> video_paths) {
        this.video_paths = video_paths;
        this.context = context;

        metrics = context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage,galleryImage1;
        RelativeLayout layout_main;

        public MyViewHolder(View view) {
            super(view);

            galleryImage = view.findViewById(R.id.galleryImage);
            galleryImage1=view.findViewById(R.id.galleryImage1);
            layout_main=view.findViewById(R.id.main);


                // One params object, 471 by 581 px at a 1080x1920 screen, is shared by both images
                // so they get the same centred size.
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) galleryImage.getLayoutParams();
                layoutParams1.width=471*screenwidth/1080;
                layoutParams1.height=581*screenheight/1920;
                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                galleryImage.setLayoutParams(layoutParams1);
                galleryImage1.setLayoutParams(layoutParams1);

            // The tile gets the same size, centred in a LinearLayout parent, e.g. 471*720/1080 =
            // 314 px wide on a 720 px screen.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_main.getLayoutParams();
            layoutParams.width = 471 * screenwidth / 1080;
            layoutParams.height = 581 * screenheight / 1920;
            layoutParams.gravity = Gravity.CENTER;
            layout_main.setLayoutParams(layoutParams);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pvms_single_album_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Only galleryImage is loaded. The launcher icon shows until the file decodes, and with
        // disk caching off each bind reads the file again.
        Glide.with(context).load(video_paths.get(position))
                .placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.galleryImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context,PVMS_Item_MyWork.class);
                // The index goes as a String, so it must be read back as a string extra.
                intent.putExtra("position",String.valueOf(position));
                intent.putExtra("path",video_paths.get(position));
                context.startActivity(intent);

                ((PVMS_View_Image)context).finish();
            }
        });

    }



    @Override
    public int getItemCount() {
        return video_paths.size();
    }
}
