/*
 * Shows albums as fixed-size tiles, each with the album's cover and name, and reports a tap to the
 * hosting gallery screen. The constructor reads the screen size once. Each new holder sizes its
 * tile from that size, and binding only sets the name, loads the cover and attaches the click.
 * Taps call PVMS_Gallery.onClickAlbum with the bound position, so the context must be that
 * activity.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnemex.mypicstatus.PVMS_Gallery;
import com.solnemex.mypicstatus.R;
import com.alnetro.models.PVMS_Album;

import java.util.ArrayList;

public class PVMS_AlbumAdapter extends RecyclerView.Adapter<PVMS_AlbumAdapter.MyViewHolder> {

    ArrayList<PVMS_Album> albums=new ArrayList<>();
    Context context;
    DisplayMetrics metrics;
    int screenheight,screenwidth;

    public PVMS_AlbumAdapter(Context context,ArrayList<PVMS_Album> albums){
        this.context = context;
        this.albums = albums;

        metrics=context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
    }

    @Override
    public PVMS_AlbumAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pvms_grid_view_item_album_select, parent, false);
        return new PVMS_AlbumAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PVMS_AlbumAdapter.MyViewHolder holder, final int position) {

        holder.tv_name.setText(albums.get(position).name);
        // Covers skip Glide's disk cache, so each bind reads the source again; centerCrop fills
        // the tile size set in the holder.
        Glide.with(context).load(albums.get(position).cover)
                .diskCacheStrategy(DiskCacheStrategy.NONE).
                centerCrop().into(holder.img_main);

        // The cast throws ClassCastException if the adapter was built with a context other than a
        // PVMS_Gallery.
        holder.
                itemView.
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               ((PVMS_Gallery) context).onClickAlbum(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * It is an inner class so its constructor can read the adapter's screen size; sizing runs once
     * per holder, not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_main,img_over;
        TextView tv_name;
        RelativeLayout relative_album;

        public MyViewHolder(View view) {
            super(view);
            img_main = view.findViewById(R.id.image_view_album_image);
            tv_name=view.findViewById(R.id.tv_album_name);
            relative_album=view.findViewById(R.id.main);
            img_over=view.findViewById(R.id.img_unselected);

            LinearLayout.LayoutParams img_params = (LinearLayout.LayoutParams) relative_album.getLayoutParams();
            // Width scales with screen width: 300 px on a 1080 px screen, and 300*720/1080 = 200
            // on a 720 px one. The cast needs a LinearLayout parent.
            img_params.width = 300 * screenwidth / 1080;
            img_params.height = 250 * screenheight / 1920;
            img_params.gravity = Gravity.CENTER;
            relative_album.setLayoutParams(img_params);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_main.getLayoutParams();

            params.width=300 * screenwidth / 1080;
            params.height=250 * screenheight / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_main.setLayoutParams(params);
            // Both images share one params object, so the overlay always matches the cover's size
            // and centring.
            img_over.setLayoutParams(params);


            RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)tv_name.getLayoutParams();

            params1.width=300 * screenwidth / 1080;
            // The name strip is as wide as the tile, 70 px tall at a 1920 px screen height, and
            // pinned to the parent's bottom.
            params1.height=70 * screenheight / 1920;
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv_name.setLayoutParams(params1);

        }
    }
}
