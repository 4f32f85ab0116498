/*
 * Does the same job as MyPlatformListAdapter: one row per string, inflated from the same
 * item_list_area layout, with the string shown in tv_area_name. Rows are cached per position in
 * lmap and reused on later calls for that position.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtaria.gonghaotong.R;

import java.util.HashMap;
import java.util.List;

public class MyRightPlatformListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself is kept, so changes to it show up in getCount and in later getView
     * calls.
     */
    private List<String> mAreaNames;

    public MyRightPlatformListAdapter(Context context, List<String> areaNames) {
        this.context = context;
        this.mAreaNames = areaNames;
    }

    @Override
    public int getCount() {
        return mAreaNames.size();
    }

    @Override
    public String getItem(int position) {
        return mAreaNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Chooses by lmap alone and overwrites the convertView the list passes in either way. For
        // position 3, the first call inflates and stores a row; a second call fetches that row
        // back and reads its holder from the tag.
        if (lmap.get(position) == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_area, null);
            holder.tvAreaName = (TextView) convertView.findViewById(R.id.tv_area_name);
            convertView.setTag(holder);
            lmap.put(position, convertView);
        } else {
            convertView = lmap.get(position);
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvAreaName.setText(mAreaNames.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tvAreaName;
    }
}
