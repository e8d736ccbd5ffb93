/*
 * Shows a grid of images to pick from, each loaded by Glide from its path and marked with a
 * selection overlay when that path is in the static list PVMS_Utill.selectedPath. Taps go to
 * PVMS_Gallery.onClickImage with the position, so the context must be that activity. The overlay
 * changes only when the item is bound again. Holders size each tile once from the screen size read
 * in the constructor.
 */
package com.alnetro.adapters;

import android.content.Context;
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
import com.solnemex.mypicstatus.PVMS_Gallery;
import com.solnemex.mypicstatus.PVMS_Utill;
import com.solnemex.mypicstatus.R;
import com.alnetro.models.PVMS_Image;

import java.util.ArrayList;

public class PVMS_ImageAdapter extends RecyclerView.Adapter<PVMS_ImageAdapter.MyViewHolder> {

    ArrayList<PVMS_Image> images=new ArrayList<>();
    Context context;
    DisplayMetrics metrics;
    int screenheight,screenwidth;

    public PVMS_ImageAdapter(Context context,ArrayList<PVMS_Image> images){
        this.context = context;
        this.images = images;

        metrics=context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pvms_grid_view_item_image_select, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Visibility is set in both branches because a recycled holder keeps the state of the item
        // it showed before. Matching is by path, so entries with equal paths show the same state.
        if (PVMS_Utill.selectedPath.contains(images.get(position).path)) {
            holder.img_selected.setVisibility(View.VISIBLE);
        } else {
            holder.img_selected.setVisibility(View.GONE);
        }

        // The default icon shows while loading; with disk caching off, each bind decodes from the
        // path again.
        Glide.with(context).load(images.get(position).path).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.piclist_icon_default).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((PVMS_Gallery) context).onClickImage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView,img_selected,img_unselected;
        public RelativeLayout main;

        public MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.image_view_image_select);
            img_unselected=view.findViewById(R.id.img_unselected);
            img_selected=view.findViewById(R.id.img_selected);
            main=view.findViewById(R.id.main);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) main.getLayoutParams();
            // Tiles are 228 px square on a 1080x1920 screen. Each axis scales on its own, so
            // 720x1280 gives 152 by 152, while screens of other aspect ratios give non-square
            // tiles.
            layoutParams.width = 228 * screenwidth / 1080;
            layoutParams.height = 228 * screenheight / 1920;
            layoutParams.gravity = Gravity.CENTER;
            main.setLayoutParams(layoutParams);

            // The overlay, the unselected frame and the image share one params object, so all
            // three get the same centred size.
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)img_selected.getLayoutParams();

            params.width = 228 * screenwidth / 1080;
            params.height = 228 * screenheight / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_selected.setLayoutParams(params);
            img_unselected.setLayoutParams(params);
            imageView.setLayoutParams(params);
        }
    }
}
