/*
 * Lists the merchants passed in and lets the user pick one to edit its personal settings.
 * initContentView adds a title bar, then a margined ListView whose inner MerchantAdapter shows
 * each MerChantListBean's merchant name. Tapping a merchant that has no user signs shows an alert.
 * Otherwise the host, which must be a ViewManageActivity, forwards to a DallanexModifyMerchantView
 * for that bean. The view and its adapter share the same merChants list, so rows and click
 * positions stay aligned.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.MerChantListBean;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;

/**
 * ClassName: DallanexBindMerchantConfig 
 * Description: 绑定商户的个人配置信息界面
 */
public class DallanexBindMerchantConfig extends DallanexBaseLayout {

	private ListView merchantList;
	/**
	 * Elements must be MerChantListBean, because both the adapter and the click listener cast them
	 * to that type.
	 */
	ArrayList merChants;
	
	public DallanexBindMerchantConfig(Context context,ArrayList merChants) {
		super(context);
		this.merChants = merChants;

		initContentView(context);
	}

	/**
	 * 绑定商户列表
	 * 
	 * @param context
	 */
	private void initContentView(final Context context) {
		this.addView(initTitle("", "bk_on", "bk_off", "绑定付款商户个人配置"));
		// 适配器
		LinearLayout.LayoutParams lp = Utils.L_FW();
		// The list gets 10dp left, top and right margins and none at the bottom, each converted to
		// pixels for the current screen density.
		lp.setMargins(DipPixChange.dip2px(context, 10),
				DipPixChange.dip2px(context, 10),
				DipPixChange.dip2px(context, 10), 0);

		merchantList = new ListView(context);
		merchantList.setLayoutParams(lp);
		merchantList.setBackgroundResource(Utils.getDrawableID(context,
				"list_bg"));
		merchantList.setVerticalScrollBarEnabled(false);
		merchantList.setDivider(this.getResources().getDrawable(
				Utils.getDrawableID(context, "list_line")));
		// A cache colour hint of 0 (transparent) keeps the list background drawable visible while
		// scrolling.
		merchantList.setCacheColorHint(0);
		merchantList.setAdapter(new MerchantAdapter(context, merChants));

		this.addView(merchantList);

		merchantList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				
				// An empty sign list means there is nothing to change, so the user sees an alert
				// instead of being sent to the edit screen.
				if(((MerChantListBean) merChants.get(position)).getUerSigns().size() == 0){
					GlobalUtil.alertDia(context, "提示", "该商户无可修改标识！");
				}else{
					((ViewManageActivity) context).ForwardView(new DallanexModifyMerchantView(context,
							(MerChantListBean) merChants.get(position)));
				}
			}
		});
	}

	class MerchantAdapter extends BaseAdapter {
		private ArrayList merChants;

		Context context;

		public MerchantAdapter(Context context, ArrayList merChants) {
			this.merChants = merChants;
			this.context = context;
		}

		public int getCount() {
			return merChants.size();
		}

		public Object getItem(int position) {
			return merChants.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		/**
		 * Recycles row views: a new row is inflated only when convertView is null, and its
		 * TextView is stored as the tag so a reused row is relabelled without another
		 * findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			TextView textView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.collect_list_item, null);
				textView = (TextView) convertView.findViewById(R.id.list_txt);
				textView.setText(((MerChantListBean) merChants.get(position))
						.getMerName());
				convertView.setTag(textView);
			} else {
				((TextView) convertView.getTag())
						.setText(((MerChantListBean) merChants.get(position))
								.getMerName());
			}
			return convertView;
		}
	}
}
