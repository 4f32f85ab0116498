/*
 * Adapter for a list of articles: each row shows the picture fetched from the picture base URL
 * plus the article's pic path, the title, a formatted add time and a like count. Rows are recycled
 * through a ViewHolder kept in the view's tag. formatTime converts the time text and falls back to
 * showing it unchanged.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.OperationBookInfo;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.List;

/**
 * 运营宝典(课程、技巧、案例、公告)的文章列表适配器
 */
public class MyArticleListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes to the list appear after notifyDataSetChanged.
     */
    private List<OperationBookInfo.ArticleList> articleLists;
    private final BitmapUtils bitmapUtils;

    public MyArticleListAdapter(Context context, List<OperationBookInfo.ArticleList> articleLists) {
        this.context = context;
        this.articleLists = articleLists;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return articleLists.size();
    }

    @Override
    public OperationBookInfo.ArticleList getItem(int position) {
        return articleLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_article, null);
            viewHolder.ivArticlePic = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            viewHolder.tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            viewHolder.tvArticleDate = (TextView) convertView.findViewById(R.id.tv_article_date);
            viewHolder.tvArticleZan = (TextView) convertView.findViewById(R.id.tv_article_zan);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OperationBookInfo.ArticleList item = getItem(position);
        // pic是相对服务器根目录的路径
        bitmapUtils.display(viewHolder.ivArticlePic, GlobalConstants.PIC_URL + item.getPic());
        viewHolder.tvArticleTitle.setText(item.getTitle());
        viewHolder.tvArticleDate.setText(formatTime(item.getAdd_time()));
        // A null hint shows as "赞 0"; any other value is shown as given.
        viewHolder.tvArticleZan.setText("赞 " + (item.getHint() == null ? "0" : item.getHint()));
        return convertView;
    }

    /**
     * add_time是秒数的字符串，不是数字时原样显示
     */
    private String formatTime(String addTime) {
        // Example: null gives an empty date, "1500000000" is parsed as seconds and formatted by
        // UiUtils, and "yesterday" or "" fails to parse and is shown as given.
        if (addTime == null) {
            return "";
        }
        // Only NumberFormatException is caught, which also covers empty text and values outside
        // the long range.
        try {
            return UiUtils.formatUnixTime(Long.parseLong(addTime));
        } catch (NumberFormatException e) {
            return addTime;
        }
    }

    class ViewHolder {
        ImageView ivArticlePic;
        TextView tvArticleTitle;
        TextView tvArticleDate;
        TextView tvArticleZan;
    }
}
