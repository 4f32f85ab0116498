/*
 * Lists account transactions, one recycled row per entry, showing weekday, amount, status, date
 * and cause. A holder cached in each row's tag saves repeated view lookups.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.model.AccountDetailedData;

import java.util.List;

public class AccountDetailedAdapter extends BaseAdapter {

    private final Context context;
    private final List<AccountDetailedData.AccountDetailedList> accountDetailedLists;

    public AccountDetailedAdapter(Context context, List<AccountDetailedData.AccountDetailedList> accountDetailedLists) {
        this.context = context;
        this.accountDetailedLists = accountDetailedLists;
    }

    @Override
    public int getCount() {
        return accountDetailedLists.size();
    }

    @Override
    public AccountDetailedData.AccountDetailedList getItem(int position) {
        return accountDetailedLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up. A recycled row reuses its holder, and since
        // every field is rewritten below, nothing from the previous entry remains.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_detailed, null);
            viewHolder.tvWeekday = (TextView) convertView.findViewById(R.id.tv_weekday);
            viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvCause = (TextView) convertView.findViewById(R.id.tv_cause);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AccountDetailedData.AccountDetailedList item = getItem(position);
        viewHolder.tvWeekday.setText(item.getWeekday());
        viewHolder.tvMoney.setText(item.getMoney());
        // Only a state of "0" shows as still processing, and any other value shows as completed. A
        // null state makes equals throw out of getView.
        if (item.getState().equals("0"))
            viewHolder.tvStatus.setText("正在处理");
        else
            viewHolder.tvStatus.setText("交易完成");
        viewHolder.tvDate.setText(item.getDate());
        viewHolder.tvCause.setText(item.getCause());

        return convertView;
    }

    class ViewHolder {
        TextView tvWeekday;
        TextView tvMoney;
        TextView tvStatus;
        TextView tvDate;
        TextView tvCause;
    }

}
