/*
 * Builds a screen that shows the identifiers of a merchant's first signed user as editable rows in
 * a table, and sends any changes to the server. The constructor adds a title, then the table built
 * by initView, then a button. initView fills identList and identifyRows in the same order, so row
 * i always matches identity i. When the button is pressed, initRequestData checks the input,
 * builds userSigns and sets isallsame; modifyIdentify sends the request only when some value has
 * changed. The two NetListener callbacks close the wait dialog and report the result.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.MerChantListBean;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 标识修改
 */
public class DallanexModifyMerchantView extends DallanexBaseLayout implements NetListener{
	/**
	 * Request id that modifyIdentify passes to httpRequest.
	 */
	private static final int MODIFY_MERCHANT = 324;
	private 	LayoutInflater inflater;
	private MerChantListBean merChant;
	private UmpHttpController httpController;
	/**
	 * Holds one IdentifyRow per table row, at the same index as the matching entry in identList.
	 */
	private ArrayList identifyRows;
	Context context;
	private ArrayList identList;
	private MerChantListBean.userSign userSign;
	/**
	 * Recomputed by each initRequestData call; it stays true only when every edited value equals
	 * its original value.
	 */
	boolean isallsame = true;
	/**
	 * Request string built by initRequestData and read by modifyIdentify, so it is only current
	 * after a successful initRequestData call.
	 */
	private String userSigns;
 
	public DallanexModifyMerchantView(Context context,MerChantListBean merChant) {
		super(context);
		this.context =context;
		this.merChant = merChant;
		this.httpController = new UmpHttpController(context, this);
		identifyRows = new ArrayList();
		inflater = LayoutInflater.from(context); 
		addView(initTitle("","bk_on","bk_off","标识修改"));
		// Runs before the button is added, so the table sits above it; it also sets userSign and
		// identList, which the click handler needs.
		initView();
		Button btn = new Button(context);
		btn.setBackgroundResource(R.drawable.btn);
		btn.setTextSize(18);
		btn.setTextColor(Color.WHITE);
		btn.setText("修改");
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This call both validates the rows and rebuilds userSigns, so it must run before
				// isallsame is read.
				if(!initRequestData()){
					return;
				}
				if(isallsame){
					GlobalUtil.alertDia(context, "提示", "商户标识无变动，无需修改");
					return;
						}
				modifyIdentify();
			}
		}; 
		btn.setOnClickListener(click);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		int sideMargin = DipPixChange.dip2px(context, 10);
		int topMargin = DipPixChange.dip2px(context, 35);
		params.setMargins(sideMargin, topMargin, sideMargin, 0);
		btn.setLayoutParams(params);
		
		addView(btn);
	}
	
	/**
	 * 构造表的一行
	 * @param id 标识编码
	 * @param text 标识名称
	 * @param content 标识内容
	 * @return 表的一行
	 */
	private View getRow(String id ,String text,String content){
		// Each call appends its row to identifyRows, so the order of the calls fixes the index
		// match with identList.
		IdentifyRow row = new IdentifyRow();
		row.code= id;
		TableRow tr =getTextAndEditTableRow(context);
		row.tv =(TextView)tr.findViewById(Utils.getIdID(context, "inputTextTv"));
		row.tv.setText(text+":");
		EditText identifyEt =(EditText)tr.findViewById(Utils.getIdID(context, "inputEditEt"));
		// 过滤单个特殊字符的输入
		identifyEt.setFilters(new InputFilter[]{new InputFilter(){

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Only single-character inserts are checked. Typing "@" matches the list and
				// returns "", which drops the character; returning null keeps the input unchanged.
				// A pasted "a@b" has length 3 and passes.
				if(end -start ==1){
					String invalid="~!@#$%^&*()_+`-=[]{}\\|:;'\"?/<>,.";
					if(invalid.contains(source)){
						return "";
					}
				}
				return null;
			}
			
		}});
		identifyEt.setPadding(DipPixChange.dip2px(context, 5), 0, 0, 0);
		row.edt =identifyEt;
		row.edt.setText(content);
		identifyRows.add(row);

		return tr;
	}
	
	/**
	 * 初始化请求串
	 * @return 标识为空或过长时提示并返回false
	 */
	final boolean initRequestData(){
		// Reset here so that a result from an earlier click does not carry over.
		isallsame = true;
		StringBuffer sb = new StringBuffer();
		// Example: user sign id U1 and rows 01="abc", 02="xyz" build "U1,01:abc^02:xyz^". The last
		// character is then cut off and ",2" appended, giving "U1,01:abc^02:xyz,2".
		sb.append(userSign.getUserSignId()).append(",");
		for(int i=0;i<identifyRows.size();i++){
			// A single empty row stops the whole request, before any comparison is made.
			if(TextUtils.isEmpty(((IdentifyRow)identifyRows.get(i)).edt.getText().toString())){
				GlobalUtil.alertDia(context, "提示", "商户标识不能为空");
				return false;
			}
			// Compares by index, which depends on initView adding identities and rows in the same
			// order.
			if(!((IdentifyRow)identifyRows.get(i)).edt.getText().toString().equals(((MerChantListBean.Identify)identList.get(i)).getValue())){
				isallsame = false;
			}
			sb.append(((IdentifyRow)identifyRows.get(i)).code).append(":").append(((IdentifyRow)identifyRows.get(i)).edt.getText().toString()).append("^");
		}
		userSigns = sb.toString().substring(0,sb.toString().length()-1);
		userSigns += ",2";
		// The length includes the ",2" suffix; any string of 512 characters or more is rejected.
		if(userSigns.length()>=512){
			GlobalUtil.alertDia(context, "提示", "修改商户表示过长");
			return false;
		}
		return true;
	}
	
	
	private void initView(){
		// Requires merChant to hold at least one user sign; only the first one is edited.
		userSign = (MerChantListBean.userSign)merChant.getUerSigns().get(0);//默认修改签约用户1
		identList = userSign.getIdentyties();
		
		TableLayout tableLayout = new TableLayout(context);
		
		// Column 1 holds the edit field, so it stretches to fill the row and shrinks when the
		// label is long.
		tableLayout.setColumnStretchable(1, true);//此处一定要设置为true不然列收不缩
		tableLayout.setColumnShrinkable(1, true);
		tableLayout.setBackgroundResource(Utils.getDrawableID(context, "list_bg"));
		
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		int margin = DipPixChange.dip2px(context, 10);
		params.setMargins(margin, margin, margin, 0);// 左，上，右，下边offset
		
		tableLayout.setLayoutParams(params);
		addView(tableLayout);	

		for(int i= 0;i<identList.size();i++){
			MerChantListBean.Identify identify = (MerChantListBean.Identify)identList.get(i);
			tableLayout.addView(getRow(identify.getId(), identify.getLabel(), identify.getValue()));
			// Adds a divider between rows but not after the last one.
			if(i!=identList.size()-1){
				tableLayout.addView(getDivideLine("list_line",context));
			}
		}
	}

	/**
	 * 请求修改商户标识
	 */
	public void  modifyIdentify(){
		// The progress dialog is closed again in onRequestFailure or onRequestSuccess.
		httpController.showProgress("正在修改...", true);
		
			ArrayList<String[]> list = HttpDataReqUtil.getReqPairs(
					"404013", 
					new String[][]{
						{"mobileId",UserManager.getInstantce().getUserMobile()},
						{"merId",merChant.getMerId()},
						{"userSigns",userSigns},//格式：userSignId,编码:标识^编码:标识,2
						{"busiType","3"}//busiType=3表示修改标识。
					});
			httpController.httpRequest(MODIFY_MERCHANT, list);
	}

	
	@Override
	public void onRequestFailure(QueuedRequest request) {
		// Leaves the dialog alone while the activity is finishing, so it does not touch a window
		// that is closing.
		if(!((ViewManageActivity)context).isFinishing()){
			httpController.closeWaiteDialog();			
		}
	}

	@Override
	public void onRequestSuccess(QueuedRequest request) {
		if(!((ViewManageActivity)context).isFinishing()){
			httpController.closeWaiteDialog();	
			// A null result is reported as a failure, the same way as a non-success code.
			if(request.result!=null){
				Map map = HttpDataRecUtil.xmlDataToMap(request.result.toString());
				// Only retCode "0000" counts as success; the view goes back to the root before the
				// success alert is shown.
				if(map.get("retCode")!=null&&"0000".equals(map.get("retCode"))){
					((ViewManageActivity)context).backRootView();
					GlobalUtil.alertDia(context, "提示", "修改商户标识成功！");
				}else{
					GlobalUtil.alertDia(context, "提示", "修改商户标识失败！");
				}
			}else{
				GlobalUtil.alertDia(context, "提示", "修改商户标识失败！");
			}
	}
	}

}
