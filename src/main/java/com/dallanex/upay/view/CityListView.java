/*
 * Lists either cities or, when the data holds a single MersInfoBean named "0", that bean's
 * merchants directly, and lets the user pick one. CityAdapter decides the mode once in its
 * constructor, and its getItem returns a MersInfoBean in city mode or a merchant entry in merchant
 * mode. The click listener branches on that type: a city opens a MersListView for its merchants,
 * while a merchant is written into the shared mer_edt field, saved through GlobalUtil.SaveMerinfo
 * and followed by a return to the root view. The context must be a FunctionInActivity, because the
 * back button and navigation cast it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.data.MersInfoBean;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;

public class CityListView extends DallanexBaseLayout {
	private ListView cityLv;
	Context context;
	private ArrayList beans;
	EditText mer_edt;
    /**
     * Tags passed to GlobalUtil.SaveMerinfo; this class only saves with TYPE_PAYBACK.
     */
    public static final String TYPE_COLLECT = "0";
    public static final String TYPE_PAYBACK = "1";
	public CityListView(Context context,ArrayList beans,EditText mer_edt) {
		super(context);
		this.context = context;
		this.beans = beans;
		this.mer_edt = mer_edt;
		initCityList();
	}
	private void initCityList()
	{
		View titleLayout = null; 
		// The same single "0" bean test as in CityAdapter; keep both in step so the title matches
		// the list contents. An empty list falls through to the city title.
		if(beans.size()==1 && ((MersInfoBean)beans.get(0)).getName().equals("0")) {
			titleLayout = this.initTitle("返回", "bk_on", "bk_off", "选择商户");
		}
		else {
			titleLayout = this.initTitle("返回", "bk_on", "bk_off", "选择城市");
		}
		
		Button backBtn = (Button)titleLayout.findViewById(id_title_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FunctionInActivity)context).backView();
			}
		});
		addView(titleLayout);
		LinearLayout.LayoutParams cityParams = Utils.L_FF();
		cityLv = new ListView(context);
		cityLv.setLayoutParams(cityParams);
		cityLv.setVerticalScrollBarEnabled(false);
		cityLv.setDivider(getResources().getDrawable(Utils.getDrawableID(context, "list_line")));
		// A zero cache hint makes the list's scrolling cache transparent, so the background is not
		// painted over while scrolling.
		cityLv.setCacheColorHint(0);
		cityLv.setAdapter(new CityAdapter(beans, context));
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item type marks the mode: only city mode yields MersInfoBean items.
				if(((CityAdapter)parent.getAdapter()).getItem(position) instanceof MersInfoBean)
				{
					MersInfoBean bean = (MersInfoBean)((CityAdapter)parent.getAdapter()).getItem(position);
					((FunctionInActivity)context).ForwardView(new MersListView(context,bean,mer_edt));
				}
				else
				{
					// The regex escapes the pipe, so "A|B" is shown as "A  B" while the save below
					// keeps the original "A|B".
					mer_edt.setText(parent.getAdapter().getItem(position).toString().replaceAll("\\|", "  "));
					GlobalUtil.SaveMerinfo(context, parent.getAdapter().getItem(position).toString(), TYPE_PAYBACK);//用于记录用户的选择的商户和城市
					((FunctionInActivity)context).backRootView();
				}
				
			}
		});
		addView(cityLv);
	}
	class CityAdapter extends BaseAdapter
	{
        Context context;
        ArrayList cities;
        ArrayList beans;
        /**
         * True when the rows show the single bean's merchants instead of city names.
         */
        boolean isProvinceMer = false;
        public CityAdapter(ArrayList beans,Context context)
        {
     	   this.context = context;
     	   this.beans = beans;
     	   
     	   if(beans.size()==1 && ((MersInfoBean)beans.get(0)).getName().equals("0")) {
     		   	cities = ((MersInfoBean)beans.get(0)).getMers();
     		   	isProvinceMer = true;
     	   }
     	   else {
     		  cities = new ArrayList();
     		  for(int i = 0;i<beans.size();i++)
     		  {
 	     		   // Only the names are kept for display; getItem still returns the full bean from
 	     		   // beans at the same index.
 	     		   cities.add(((MersInfoBean)beans.get(i)).getName());
 	     	   }
     		 isProvinceMer = false;
     	   }
        }
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions in cities and beans line up in city mode, because cities is built from
			// beans in order.
			return isProvinceMer? cities.get(position) : beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if(convertView == null)
			{
			    convertView = inflater.inflate(R.layout.collect_list_item, null);
			    TextView txt = (TextView)convertView.findViewById(R.id.list_txt);
			    // Each row displays its cities entry with pipes turned into two spaces.
			    txt.setText(((String)cities.get(position)).replaceAll("\\|", "  "));
			    // The tag holds the TextView, so recycled rows skip findViewById.
			    convertView.setTag(txt);
			    
			}
			else
			{
				TextView txt = (TextView)convertView.getTag();
				txt.setText(((String)cities.get(position)).replaceAll("\\|", "  "));
			}
			return convertView;
		}
		
	}
}
