/*
 * Binds the shared static list Java_Grid_Utils.packArr to a grid, reading counts and items from it
 * on every call. getView splits each entry at its first "_" into a store package and a display
 * name. Each cell's click listener captures the package of the entry the cell is bound to.
 */
package com.solnemex.mypicstatus.appicon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnemex.mypicstatus.R;

/**
 * Exit screen grid over Java_Grid_Utils.packArr: one cell per "package_suffix" entry, showing the
 * suffix as the app's name. A tap opens the app's store page.
 */
public class SimpleAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    public SimpleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Java_Grid_Utils.packArr.size();
    }

    @Override
    public Object getItem(int position) {
        return Java_Grid_Utils.packArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled cells keep their inflated layout; only the text and the listener are rebound.
        if (view == null) {
            view = inflater.inflate(R.layout.pvms_grid_item_app, parent, false);
        }
        ImageView img_app_icon = view.findViewById(R.id.img_app_icon);
        TextView tv_app_name = view.findViewById(R.id.tv_app_name);

        String entry = Java_Grid_Utils.packArr.get(position);
        // Only the first "_" splits, so "com.a.b_My_App" gives package "com.a.b" and name
        // "My_App".
        int underscore = entry.indexOf("_");
        // Without a "_" the whole entry serves as both package and name.
        final String packageName = underscore < 0 ? entry : entry.substring(0, underscore);
        String appName = underscore < 0 ? entry : entry.substring(underscore + 1);

        // Every cell shows the launcher icon, whatever the entry.
        img_app_icon.setImageResource(R.mipmap.ic_launcher);
        tv_app_name.setText(appName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store link resource is followed directly by the package name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.rate_app_link) + packageName));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app found to open the store", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
