/*
 * Lists the chosen images as small round thumbnails, and tapping one asks the hosting PVMS_Gallery
 * screen to remove it by position. The constructor stores the caller's path list and reads the
 * display size once. Each view holder, an inner class, scales its frame, thumbnail and cancel icon
 * from those values against bases of 1080 across and 1920 down. The list is shared with the
 * caller, so removals made elsewhere show only after the adapter is notified.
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
import com.solnemex.mypicstatus.PVMS_CircleImageView;
import com.solnemex.mypicstatus.PVMS_Gallery;
import com.solnemex.mypicstatus.R;

import java.util.ArrayList;

public class PVMS_Selected_Adapter extends RecyclerView.Adapter<PVMS_Selected_Adapter.MyViewHolder> {

    ArrayList<String> list = new ArrayList<>();

    DisplayMetrics metrics ;
    Context context;

    int screenheight;
    int screenwidth;

    public PVMS_Selected_Adapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;


        metrics = context.getResources().getDisplayMetrics();
        screenheight   = metrics.heightPixels;
        screenwidth    = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pvms_card_selected,parent,false);

        // Return a new holder instance
        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Only the disk cache is skipped, so Glide may still reuse the image from memory.
        Glide.with(context).load(list.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img_main);

        // The context must be a PVMS_Gallery or the cast in the handler throws; the position
        // passed is the one captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((PVMS_Gallery)context).removeSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner class so its constructor can use the adapter's screen size; sizing happens once per
     * holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout main_layout;
        PVMS_CircleImageView img_main;
        ImageView img_cancel,img_1;

        public MyViewHolder(View itemView) {
            super(itemView);

            img_cancel=itemView.findViewById(R.id.img_cancel);
            img_1=itemView.findViewById(R.id.img_1);
            img_main=itemView.findViewById(R.id.img_main);
            main_layout=itemView.findViewById(R.id.main_layout);

            // The cast requires main_layout's parent to be a LinearLayout. On a 720 by 1280 screen
            // the frame becomes 215 * 720 / 1080 = 143 wide and 215 * 1280 / 1920 = 143 high.
            LinearLayout.LayoutParams params1= (LinearLayout.LayoutParams) main_layout.getLayoutParams();
            params1.width = 215 * screenwidth / 1080;
            params1.height = 215 * screenheight / 1920;
            params1.gravity = Gravity.CENTER;
            main_layout.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2= (RelativeLayout.LayoutParams) img_main.getLayoutParams();
            params2.width = 175 * screenwidth / 1080;
            params2.height = 175 * screenheight / 1920;
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_main.setLayoutParams(params2);

            // img_1 gets the very same LayoutParams object as img_main, so both share size and
            // centering, and a later change to one applies to both.
            img_1.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3= (RelativeLayout.LayoutParams) img_cancel.getLayoutParams();
            params3.width = 84 * screenwidth / 1080;
            params3.height = 85 * screenheight / 1920;
            // Negative left and bottom margins of 40 pixels, which are not scaled with the screen,
            // let the cancel icon extend beyond its usual bounds.
            params3.setMargins(-40,0,0,-40);

            img_cancel.setLayoutParams(params3);
        }
    }
}
