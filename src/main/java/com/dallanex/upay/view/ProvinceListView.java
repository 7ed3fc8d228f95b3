/*
 * Shows a selectable list of either provinces or merchants, chosen by isProvince, with a matching
 * title and a back button. Province entries are pipe-separated strings whose second field is
 * displayed, while merchant entries are shown with each pipe replaced by two spaces. Tapping a
 * merchant writes it into the caller's EditText, saves it through GlobalUtil.SaveMerinfo with the
 * collect type, and goes back. As a NetListener it also handles a city-list reply. On success it
 * closes the wait dialog, parses the result and, for return code 0000, forwards to a CityListView
 * built from the merInfos list.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * ClassName: ProvinceListView 
 * Description: 选择省份视图类
 */
public class ProvinceListView extends DallanexBaseLayout implements NetListener{
	Context context;
	/**
	 * Field in the calling screen that receives the picked merchant text; it is also passed on to
	 * CityListView.
	 */
	EditText mer_edt;
	
	public static final int REQUEST_GETCITY = 0x001;
	/**
	 * Type code passed to SaveMerinfo for a merchant picked here.
	 */
	public static final String TYPE_COLLECT = "0";
	
	private ArrayList provinces;
	/**
	 * 标志是省份还是商户
	 */
	boolean isProvince = true;
	
	protected ListView provinceLv;
	
	private UmpHttpController httpcontroller;
    

    public ProvinceListView(Context context,ArrayList provinces,EditText mer_edt,boolean isProvince){
        super(context);
        this.context = context;
        this.provinces = provinces;
        this.mer_edt = mer_edt;
        this.isProvince = isProvince;
        
        // The controller is created with this view as its listener, so its replies arrive in
        // onRequestSuccess and onRequestFailure.
        httpcontroller = new UmpHttpController(context, this);
        this.initContent();
    }
    

    public void initContent(){
        View title = null;
        if(isProvince){
        	 title = this.initTitle("", "bk_on", "bk_off", "选择省份");
        }else{
        	 title = this.initTitle("", "bk_on", "bk_off", "选择商户");
        }
        // 标题栏中的返回按钮
        Button back = (Button) title.findViewById(id_title_btn);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// ProvinceListView的宿主是ViewManageActivity，FunctionInActivity也是它的子类
            	((ViewManageActivity) context).backView();
            }
        });
        this.addView(title);
        
        //适配器       
        LinearLayout.LayoutParams lp = Utils.L_FW();
        lp.setMargins(DipPixChange.dip2px(context,10), DipPixChange.dip2px(context,10), DipPixChange.dip2px(context,10), 0);
        
        provinceLv = new ListView(context);
        provinceLv.setLayoutParams(lp);
        provinceLv.setBackgroundResource(Utils.getDrawableID(context, "list_bg"));
        provinceLv.setVerticalScrollBarEnabled(false);
        provinceLv.setDivider(this.getResources().getDrawable(
                Utils.getDrawableID(context, "list_line")));
        provinceLv.setCacheColorHint(0);
		provinceLv.setAdapter(new ProvinceAdapter(provinces,context));
		
		this.addView(provinceLv);
		
		provinceLv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Province taps do nothing here; only merchant mode acts on a tap.
				if(!isProvince){
					// The display form replaces each pipe with two spaces, so a|b becomes "a  b",
					// while the raw string with pipes is what gets saved.
					String merchant = parent.getAdapter().getItem(position).toString().replaceAll("\\|", "  ");
					mer_edt.setText(merchant);
					GlobalUtil.SaveMerinfo(context,parent.getAdapter().getItem(position).toString(),TYPE_COLLECT);
					((FunctionInActivity) context).backView();
				}
			}
		});
	}
    
	class ProvinceAdapter extends BaseAdapter{
		ArrayList data;
		Context context;
		
		public ProvinceAdapter(ArrayList data,Context context){
		
			this.data = data;
			this.context = context;
		}
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from the position, not the id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
	        TextView textView = null;
	        // Rows are recycled the same way as elsewhere: inflate only when convertView is null,
	        // and keep the TextView in the tag.
	        if (convertView == null) {
	            convertView = inflater.inflate(
	                    R.layout.collect_list_item, null);
	            textView = (TextView) convertView
	                    .findViewById(R.id.list_txt);
	          
	            if(isProvince){
	            	// Province strings need at least two pipe-separated fields, so 01|Name shows
	            	// Name; a string with no pipe makes index 1 throw
	            	// ArrayIndexOutOfBoundsException.
	            	String[] province = ((String)data.get(position)).split("\\|");
	            	textView.setText(province[1]);
	            }else{
	            	textView.setText(((String)data.get(position)).replaceAll("\\|", "  "));
	            }
	
	            convertView.setTag(textView);
	        } else {
	        	
	            if(isProvince){
	            	String[] province = ((String)data.get(position)).split("\\|");
	            	((TextView) convertView.getTag()).setText(province[1]);
	            }else{
	            	((TextView) convertView.getTag()).setText(((String)data.get(position)).replaceAll("\\|", "  "));
	            }
	        }
	        return convertView;
		}
	}
	@Override
	public void onRequestFailure(QueuedRequest req) {
		// Dismisses the wait dialog and leaves the screen as it is.
		httpcontroller.closeWaiteDialog();
	}


	@Override
	public void onRequestSuccess(QueuedRequest req) {
		UmpLog.i("ProvinceListView",req.result.toString());
		httpcontroller.closeWaiteDialog();
		
		Map result ;
		try {
			// A parse failure alerts the user and returns here, so result is never read after a
			// failed parse.
			result = HttpDataRecUtil.getCitiesList(req.result.toString());
		} catch (Exception e) {
			GlobalUtil.alertDia(context, "", "服务器返回数据出错");
			e.printStackTrace();
			return;
		}
		
		// 取response中返回码的结果信息
		Object retCode = result.get("retCode");
		// retCode must be present in the result. 0000 is the success code checked here, and any
		// other value only shows a toast.
		if (retCode.equals("0000")) {
			// 交易成功
			ArrayList cities = (ArrayList) result.get("merInfos");
			((FunctionInActivity) context)
            .ForwardView(new CityListView(context,cities,mer_edt));
		}else{
			GlobalUtil.showToast(context, "请求该省商户失败");
		}
		
	}}
