/*
 * Lists PVMS_Model_online entries by the last part of their name, and a tap hands the row position
 * to the hosting PVMS_Song_list through set_Player. The constructor reads the display size once.
 * Each inner view holder scales its row, inner layout and icon from that size as shares of 1080
 * across and 1920 down.
 */
package com.alnetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnemex.mypicstatus.PVMS_Model_online;
import com.solnemex.mypicstatus.PVMS_Song_list;
import com.solnemex.mypicstatus.R;

import java.io.File;
import java.util.ArrayList;

public class PVMS_Video_Adapter extends RecyclerView.Adapter<PVMS_Video_Adapter.MyViewHolder> {

    Context context;
    ArrayList<PVMS_Model_online> videoList;

    DisplayMetrics metrics ;

    int screenheight;
    int screenwidth;

    public PVMS_Video_Adapter(Context context, ArrayList<PVMS_Model_online> videoList) {
        this.context = context;
        this.videoList = videoList;

        metrics = this.context.getResources().getDisplayMetrics();

        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pvms_card_video,parent,false);

        // Return a new holder instance
        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // File.getName keeps only the text after the last separator, so a name of
        // "/sdcard/Music/song.mp3" shows as "song.mp3"; no file is opened.
        String word = new File(videoList.get(position).getName()).getName();

        holder.textView.setText(word);

        // The handler requires the context to be a PVMS_Song_list, or its cast throws; it passes
        // the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((PVMS_Song_list)context).set_Player(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        LinearLayout layout;
        RelativeLayout main;
        ImageView img_icon;

        public MyViewHolder(View iteamview) {
            // super stores the view as itemView, and the lookups below read that field.
            super(iteamview);
            main=itemView.findViewById(R.id.main);
            img_icon=itemView.findViewById(R.id.img_icon);
            textView=itemView.findViewById(R.id.text_view_album_name);
            layout=itemView.findViewById(R.id.layout);

            // main's parent must be a FrameLayout for this cast. 1080 * screenwidth / 1080 equals
            // the full screen width, and on a 1280-pixel-tall screen the height is 200 * 1280 /
            // 1920 = 133.
            FrameLayout.LayoutParams Sparams = (FrameLayout.LayoutParams) main.getLayoutParams();
            Sparams.width = 1080 * screenwidth / 1080;
            Sparams.height = 200 * screenheight / 1920;
            main.setLayoutParams(Sparams);

            RelativeLayout.LayoutParams Sparams1 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            Sparams1.width = 1080 * screenwidth / 1080;
            Sparams1.height = 150 * screenheight / 1920;
            layout.setLayoutParams(Sparams1);

            // The icon gets 118 in both base units, so its shape follows the screen ratio: 720 by
            // 1280 gives 78 by 78, while other ratios give a non-square box.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_icon.getLayoutParams();
            params1.width = 118 * screenwidth / 1080;
            params1.height = 118 * screenheight / 1920;
            params1.gravity= Gravity.CENTER;
            img_icon.setLayoutParams(params1);
        }

    }
}
