/*
 * Shows the merchant entries of one MersInfoBean, which CityListView opens when a city is chosen,
 * with each entry's pipes displayed as two spaces. Selecting an entry writes it to mer_edt, saves
 * the raw entry with TYPE_PAYBACK and calls backRootView, which returns to the root view instead
 * of just popping this list. The back button only calls backView. The context must be a
 * FunctionInActivity, because both handlers cast it.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.data.MersInfoBean;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.Utils;

public class MersListView extends DallanexBaseLayout {
	private ListView mersLv;
	Context context;
	private MersInfoBean infoBean;
	EditText mer_edt;
    /**
     * Holds the same value, "1", as CityListView.TYPE_PAYBACK, so choices from both lists are
     * saved with the same tag; this field is not final.
     */
    public static String TYPE_PAYBACK = "1";
	public MersListView(Context context,MersInfoBean infoBean,EditText mer_edt) {
		super(context);
		this.context = context;
		this.infoBean = infoBean;
		this.mer_edt = mer_edt;
		initMersList();
	}
	private void initMersList()
	{
		View titleLayout = this.initTitle("返回", "bk_on", "bk_off", "选择商户");
		Button backBtn = (Button)titleLayout.findViewById(id_title_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FunctionInActivity)context).backView();
			}
		});
		addView(titleLayout);
		Utils.L_FF();
		mersLv = new ListView(context);
		mersLv.setVerticalScrollBarEnabled(false);
		mersLv.setDivider(getResources().getDrawable(Utils.getDrawableID(context, "list_line")));
		mersLv.setCacheColorHint(0);
		mersLv.setAdapter(new MersAdapter(infoBean, context));
		addView(mersLv);
		mersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The display replaces each pipe with two spaces, while the save below keeps the
				// unmodified entry.
				mer_edt.setText(parent.getAdapter().getItem(position).toString().replaceAll("\\|", "  "));
				GlobalUtil.SaveMerinfo(context, parent.getAdapter().getItem(position).toString(), TYPE_PAYBACK);//用于记录用户的选择的商户和城市
				((FunctionInActivity)context).backRootView();
			}
		});
	}
	class MersAdapter extends BaseAdapter
	{
        Context context;
        MersInfoBean data;
        public MersAdapter(MersInfoBean data,Context context)
        {
     	   this.data = data;
     	   this.context = context;
        }
		@Override
		public int getCount() {
			// Re-reads getMers() on every call, so the row count follows the bean's current list.
			return data.getMers().size();
		}

		@Override
		public Object getItem(int position) {
			return data.getMers().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if(convertView == null)
			{
			    convertView = inflater.inflate(R.layout.collect_list_item, null);
			    TextView txt = (TextView)convertView.findViewById(R.id.list_txt);
			    txt.setText(((String)data.getMers().get(position)).replaceAll("\\|", "  "));
			    // The tag caches the TextView, so recycled rows skip findViewById.
			    convertView.setTag(txt);
			    
			}
			else
			{
				TextView txt = (TextView)convertView.getTag();
				txt.setText(((String)data.getMers().get(position)).replaceAll("\\|", "  "));
			}
			return convertView;
		}
		
	}
}
