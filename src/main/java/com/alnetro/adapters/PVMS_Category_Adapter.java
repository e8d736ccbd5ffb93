/*
 * Lists song categories as rows that pair a name from cat_arr with the icon at the same index in
 * icon_list. A tap stores the name in the static PVMS_Utill.category and starts PVMS_Song_list
 * with the name as "cat" and the index as "pos". Row and icon sizes come from the screen size read
 * in the constructor.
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
import android.widget.TextView;

import com.solnemex.mypicstatus.PVMS_Song_list;
import com.solnemex.mypicstatus.PVMS_Utill;
import com.solnemex.mypicstatus.R;

public class PVMS_Category_Adapter extends RecyclerView.Adapter<PVMS_Category_Adapter.MyViewHolder> {

    /**
     * These are parallel arrays. The item count comes from cat_arr, so icon_list must be at least
     * as long, or binding a later row throws ArrayIndexOutOfBoundsException.
     */
    String [] cat_arr;
    int [] icon_list;
    Context context;
    DisplayMetrics metrics;
    int screenheight,screenwidth;

    public PVMS_Category_Adapter(Context context,String [] cat_arr,int [] icon_list){

        this.context = context;
        this.cat_arr = cat_arr;
        this.icon_list = icon_list;

        metrics=this.context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;

    }

    @Override
    public PVMS_Category_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pvms_card_song_cat, parent, false);
        return new PVMS_Category_Adapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PVMS_Category_Adapter.MyViewHolder holder, final int position) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static field and the "cat" extra carry the same name.
                PVMS_Utill.category=cat_arr[position];

                Intent intent=new Intent(context,PVMS_Song_list.class);
                intent.putExtra("cat",cat_arr[position]);
                intent.putExtra("pos",position);
                context.startActivity(intent);
            }
        });
        holder.img_icon.setImageResource(icon_list[position]);
        holder.tv_name.setText(cat_arr[position]);
    }

    @Override
    public int getItemCount() {
        return cat_arr.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_icon;
        TextView tv_name;
        RelativeLayout relativeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_icon =itemView.findViewById(R.id.img_icon);
            tv_name=itemView.findViewById(R.id.tv_name);
            relativeLayout=itemView.findViewById(R.id.relative);

            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)relativeLayout.getLayoutParams();
            // The row is 1056 px wide on a 1080 px screen and scales with width, e.g.
            // 1056*1440/1080 = 1408 on a 1440 px one; height is 209 px at a 1920 px screen height.
            params.width=1056*screenwidth/1080;
            params.height=209*screenheight/1920;
            relativeLayout.setLayoutParams(params);

            // Needs a LinearLayout parent. Width and height scale from different screen axes, so
            // the icon's aspect ratio follows the screen's.
            LinearLayout.LayoutParams param= (LinearLayout.LayoutParams) img_icon.getLayoutParams();
            param.width=165*screenwidth/1080;
            param.height=145*screenheight/1920;
            param.gravity= Gravity.CENTER;
            img_icon.setLayoutParams(param);
        }
    }
}
