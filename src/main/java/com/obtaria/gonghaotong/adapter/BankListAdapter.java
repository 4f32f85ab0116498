/*
 * Shows a user's bound bank cards in a ListView and lets each row either pick the card or unbind
 * it. getView inflates each row once, keeps its views in a ViewHolder stored as the view tag, and
 * rebinds the card data and two click listeners on every call. Picking a card returns its details
 * to the hosting ChooseBankCardActivity as a result and closes that activity. Unbinding posts to
 * the server and, on success, removes the card from the shared list and refreshes the rows.
 */
package com.obtaria.gonghaotong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.accountactivity.ChooseBankCardActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.BankCardListData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.List;

import org.json.JSONObject;

/**
 *
 * 银行卡列表适配器
 *
 */
public class BankListAdapter extends BaseAdapter {

	/**
	 * 上下文引用
	 */
	private final Context context;

	/**
	 * 银行卡列表数据数组
	 */
	private final List<BankCardListData.CardList> cardLists;

	/**
	 * 返回选择结果的意图
	 */
	private Intent intent;

	/**
	 * 服务器返回的json对象
	 */
	private JSONObject jsonObject;
	/**
	 * Status code of the most recent unbind response; only 2000 removes the card from the list.
	 */
	private int retcode;

	/**
	 * 构造器
	 *
	 * @param context
	 *            上下文
	 * @param cardLists
	 *            银行卡列表数组
	 */
	public BankListAdapter(Activity context, List<BankCardListData.CardList> cardLists) {
		this.context = context;
		// The list is kept by reference, so removals after a successful unbind also change the
		// caller's list.
		this.cardLists = cardLists;
	}

	@Override
	public int getCount() {
		return cardLists.size();
	}

	@Override
	public BankCardListData.CardList getItem(int position) {
		return cardLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 第一次展示这条数据
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_list_bank_card,
					null);
			holder.llChooseCard = (LinearLayout) convertView
					.findViewById(R.id.ll_choose_card);
			holder.tvBankName = (TextView) convertView
					.findViewById(R.id.tv_bank_name);
			holder.tvCardNum = (TextView) convertView
					.findViewById(R.id.tv_card_num);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			// 曾经展示过
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据position得到对应数据，并显示在界面上
		final BankCardListData.CardList item = getItem(position);
		holder.tvBankName.setText(item.getBank_name());
		// Only the last four characters of the card number are shown, so 1234567812345678 displays
		// as **** **** **** 5678; card numbers need at least four characters or substring receives
		// a negative index.
		holder.tvCardNum.setText("**** **** **** "
				+ item.getCard_num().substring(item.getCard_num().length() - 4));
		holder.tvName.setText(item.getName());

		holder.llChooseCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result uses result code 1 with bank_name, card_num and name extras. The
				// casts below require the adapter to be built with a ChooseBankCardActivity, or a
				// ClassCastException is thrown on click.
				intent = new Intent();
				intent.putExtra("bank_name", item.getBank_name());
				intent.putExtra("card_num", item.getCard_num());
				intent.putExtra("name", item.getName());
				((ChooseBankCardActivity) context).setResult(1, intent);
				((ChooseBankCardActivity) context).finish();
			}
		});

		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unBindBankCard(item.getCard_num(), item);
			}
		});

		return convertView;
	}

	/**
	 * 向服务器发送请求，解绑银行卡
	 *
	 * @param card_num
	 *            卡号
	 * @param item
	 *            需要删除的item
	 */
	private void unBindBankCard(String card_num, final BankCardListData.CardList item) {
		RequestParams params = new RequestParams();
		// The user id is read from preferences under the key uid and sent with the card number as
		// POST body fields.
		params.addBodyParameter("uid",
				PrefUtils.getString(context, "uid", ""));
		params.addBodyParameter("card_num", card_num);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.DEL_BIND_CARD_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							jsonObject = new JSONObject(responseInfo.result);
							retcode = jsonObject.getInt("retcode");
							// Only retcode 2000 removes the card. remove uses the item object
							// captured by the row, so the row's position is not needed, and
							// notifyDataSetChanged redraws the shorter list. The server's msg is
							// shown whether or not the unbind succeeded.
							if (retcode == 2000) {
								cardLists.remove(item);
								notifyDataSetChanged();
							}
							UiUtils.showToast(jsonObject.getString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
							UiUtils.showToast("删除失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 缓存旋转，提高ListView效率
	 *
	 *
	 */
	class ViewHolder {
		/**
		 * 选择银行卡按钮
		 */
		LinearLayout llChooseCard;
		/**
		 * 银行名展示框
		 */
		TextView tvBankName;
		/**
		 * 卡号展示框
		 */
		TextView tvCardNum;
		/**
		 * 持卡人名字展示框
		 */
		TextView tvName;
		/**
		 * 解除绑定按钮
		 */
		ImageView ivDelete;
	}
}
