/*
 * Grid adapter for the image picker: each cell loads a local file path through BitmapUtils and
 * marks it as chosen or not. The per-session choice lives in mChosen, which the picker edits
 * directly through getChosen. The static mSelectedImage carries the final choice from the picker
 * to whichever screen opened it.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.obtaria.gonghaotong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片界面(ChoseHousePicture)的网格适配器
 */
public class MyAdapter extends BaseAdapter {

    /**
     * 选好的图片(本地文件的绝对路径)，选图界面点"完成"时写入，由调用的界面读取和清空
     */
    public static List<String> mSelectedImage = new ArrayList<String>();

    private Context context;
    private List<String> mPictures;// 所有图片的路径
    /**
     * Insertion order is tap order, and because callers add a path only when contains finds it
     * missing, each path appears at most once.
     */
    private List<String> mChosen = new ArrayList<String>();// 本次已选中的图片
    private BitmapUtils bitmapUtils;

    public MyAdapter(Context context, List<String> pictures) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.mPictures = pictures;
        bitmapUtils = new BitmapUtils(context);
    }

    /**
     * 本次已选中的图片路径，按选中的先后排列
     */
    public List<String> getChosen() {
        return mChosen;
    }

    @Override
    public int getCount() {
        return mPictures.size();
    }

    @Override
    public String getItem(int position) {
        return mPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are recycled, so each cell is inflated and looked up once and found again later
        // through its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_picture, parent, false);
            viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.vMask = convertView.findViewById(R.id.v_picture_mask);
            viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_picture_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String path = getItem(position);
        bitmapUtils.display(viewHolder.ivPicture, path);

        // 选中：蓝框 + 遮罩 + 绿色圆点
        if (mChosen.contains(path)) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.ui_primary));
            viewHolder.vMask.setVisibility(View.VISIBLE);
            viewHolder.ivCheck.setImageResource(R.mipmap.pic_duigou);
        } else {
            // Color 0 is fully transparent, which removes the selection border.
            convertView.setBackgroundColor(0);
            viewHolder.vMask.setVisibility(View.GONE);
            viewHolder.ivCheck.setImageResource(R.mipmap.pic_unduigou);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivPicture;
        View vMask;
        ImageView ivCheck;
    }
}
