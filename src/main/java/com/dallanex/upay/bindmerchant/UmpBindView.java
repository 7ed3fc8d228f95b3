/*
 * Lets the user pick a merchant and bind to it. The constructor builds the layout first and then
 * asks the server for the list of bindable merchants. The list reply is stored on the hosting
 * activity, the first merchant is selected, and one labelled input row is built for each extra
 * field that merchant needs. Tapping the merchant field opens a list view built from the same
 * stored list. The bind button checks every input, joins the extra fields into one signed string
 * and sends a bind request; on success a dialog finishes the activity with a result code. The
 * chosen merchant and the lists of extra rows, divider lines and edit texts are shared between
 * these steps and must stay in the same order.
 */
package com.dallanex.upay.bindmerchant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.IKeyDownListener;
import com.dallanex.upay.DallanexBindMerActivity;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.data.UmpMerchant;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.values.ColorValues;
import com.dallanex.upay.layout.values.DimenValues;
import com.dallanex.upay.net.HttpManager;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;
import com.dallanex.upay.view.MerchantListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the key listener for the hosting activity and as the network listener for the list
 * request only; the bind request uses its own controller and listener.
 */
public class UmpBindView extends DallanexBaseLayout implements IKeyDownListener, NetListener {

    private static final String TAG = "PayAmountView";
    /**
     * Also holds merChantList, which this view fills from the list reply and reads again when the
     * merchant field is tapped or a merchant is applied.
     */
    final DallanexBindMerActivity activity;

    /**
     * Carries only the bindable-list request, whose replies come back to onRequestSuccess and
     * onRequestFailure in this class.
     */
    private UmpHttpController httpController;

    private CheckBox agreeCheckBox;

    private TextView notice_txt;

    private SharedPreferences sp;

    private TableLayout personalLayout;

    private ImageView arowIv;
    
    /**
     * Set only by changeMerchantInfoView; while it is null, checkBindData refuses to bind.
     */
    private UmpMerchant chosenMerchant;

    /**
     * The switch in onRequestSuccess matches on this id to tell the list reply apart.
     */
    private static final int REQUEST_ID_GETBINDABLELIST = 1232;
    
    public static final String TYPE_COLLECT = "0";	//收款
    public static final String TYPE_PAYBACK = "1";	//还款
    
    public static final String KEY_MERINFO = "merinfo";
    public static final String KEY_MERTYPE = "mertype";
    
    /**
     * Kept so that tapping the merchant field can repeat the list request when no list has arrived
     * yet.
     */
    final String posId,location;
    
    EditText detailText;
    
    /**
     * Holds the extra-field edit texts in the order changeData added them; makeMersign pairs them
     * with the merchant's extras by index.
     */
    private ArrayList currentEditTextList = new ArrayList();

    public UmpBindView(DallanexBindMerActivity activity,String posId,String location) {
        super(activity);
        this.activity = activity;
        this.posId=posId;
        this.location=location;
        sp = activity.getSharedPreferences(KEY_MERINFO, Context.MODE_PRIVATE);
        
        // This must run before the request below, because the request calls showProgress on the
        // controller created here, and the reply handlers use detailText and personalLayout.
        initPayView(activity);
        doRequestBindableMerList(posId,location);
    }

    /**
     * Shows a progress dialog, builds the request pairs (position id, trace number, OS and app
     * type, location and the user's mobile id) and sends them under REQUEST_ID_GETBINDABLELIST;
     * the reply is handled in onRequestSuccess or onRequestFailure.
     */
    final void doRequestBindableMerList(String posId,String location){
        httpController.showProgress("正在查询可签约商户列表...", true);
        
        ArrayList reqPairs = HttpDataReqUtil.getReqPairs(
				"404005",
				new String[][] { 
        				{"posId",posId },
        				{"traceNo",
								GlobalUtil.getPostRpid() },
								{ "OSType", "AND" },
								{ "appType",
										"PER" }, 
										{"posLocation",location }, 
										{"mobileId",
												UserManager.getInstantce()
														.getUserMobile() },});

        httpController.httpRequest(REQUEST_ID_GETBINDABLELIST, reqPairs);
    }
    
    /**
     * Does nothing unless checkBindData passes; otherwise it sends the bind request through a new
     * controller whose anonymous listener handles only the bind reply.
     */
    final void doRequestBinding(){
        if (!checkBindData())			//提交之前先检查所有数据的正确性
            return;
        
        bindController = new UmpHttpController( activity, new NetListener() {
    				
    				public void onRequestSuccess(HttpManager.QueuedRequest request) {
    				    // A reply can arrive after the activity has started finishing; returning
    				    // here keeps dialogs from opening on a closing window.
    				    if(activity.isFinishing()) return;
    				
    				    UmpLog.i(TAG, (String) request.result);
    				    bindController.closeWaiteDialog();
    				
    				    Map<String, String> resultMap;
    				    try {
    				    	// The bind reply is parsed with the same parser as the list reply;
    				    	// only retCode and retMsg are read from it.
    				    	resultMap = HttpDataRecUtil.getBindedMerList((String) request.result);
    				    } catch (Exception ex) {
    				    		GlobalUtil.alertDia(activity,"提示","服务器返回数据出错");
    				    		ex.printStackTrace();
    				    		return;
    				    }
    				
    				    String retCode = resultMap.get("retCode");
    				
    				    // Only the code "0000" counts as success; any other code, including a
    				    // missing one, shows the server's retMsg.
    				    if ("0000".equals(retCode)) {
    				    	//商户绑定成功
    				    	notifyBinded();
    				    } else {
    				    	String retMsg = resultMap.get("retMsg");
    				    	GlobalUtil.alertDia(activity,"提示",retMsg);
    				    }
    				}
    				
    				@Override
    				public void onRequestFailure( HttpManager.QueuedRequest request) {
    				    if (activity.isFinishing())
    					return;
    				
    				    bindController.closeWaiteDialog();
    				    UmpLog.i(TAG, (String) request.result);
    				    GlobalUtil.alertHttpRequestFailure(activity);
    				}
    
    			});
    			
            bindController.showProgress("正在绑定商户...",true);
    			
            // userSigns carries the key:value string built by makeMersign from the current inputs,
            // so the inputs are read at send time, after checkBindData has passed.
            ArrayList reqPairs = HttpDataReqUtil.getReqPairs("404014",
    				                    			new String[][] { { "merId",chosenMerchant.getMerId()},
    				                    			{ "userSigns",makeMersign(chosenMerchant)},
    				                    			{ "mobileId", UserManager.getInstantce().getUserMobile() }
    			});

    			// The listener above is the bind controller's own, so this request id is never
    			// matched against the switch in onRequestSuccess.
    			bindController.httpRequest(135, reqPairs);
    }

    private void initPayView(DallanexBindMerActivity activity) {
        httpController = new UmpHttpController(activity, this);
        initView();
    }

    /**
     * Builds a title bar, then a scroll view holding the field table, the agreement line and the
     * bind button. The table starts with the merchant row; extra-field rows are added later by
     * changeData.
     */
    private View initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(super.getTopTitleView(activity, "绑定付款商户"));

        LinearLayout.LayoutParams param = Utils.L_FF();
        param.setMargins(DipPixChange.dip2px(activity, 10), 0,
                DipPixChange.dip2px(activity, 10), 0);
        
        ScrollView body = new ScrollView(activity);
        body.setVerticalScrollBarEnabled(false);
        body.setFillViewport(true);
        body.setLayoutParams(param);
        
        LinearLayout bodyItemView = setLinearLayoutMargin(activity);

        // 用于填写个人信息的表格
        personalLayout = new TableLayout(activity);
        // Column 1 holds the input, so stretching and shrinking it lets the edit field take
        // whatever width the label column leaves.
        personalLayout.setColumnStretchable(1, true);
        personalLayout.setColumnShrinkable(1, true);
        personalLayout.setBackgroundResource(Utils.getDrawableID(activity,
                "list_bg"));
        LinearLayout.LayoutParams personalLt = Utils.L_FW();
        personalLt.setMargins(0, DipPixChange.dip2px(activity, 10), 0, 0);
        personalLayout.setLayoutParams(personalLt);


        TableRow merchantRow = getTextEditAndArrowTableRow(activity);
        setTextAndEdit(merchantRow, "     选择商户", "请选择商户");
        detailText = (EditText) merchantRow.findViewById(Utils.getIdID(activity,
                "inputEditEt"));
        
        arowIv = (ImageView)merchantRow.findViewById(Utils.getIdID(activity,
        "inputEditArowIv"));
        
        // Not focusable, so a tap goes to the click listener as a button press instead of opening
        // the keyboard.
        detailText.setFocusable(false);
        detailText.setOnClickListener(new View.OnClickListener() {		//选择商户
			
        	private ArrayList merchantLabels;
        	
			public void onClick(View v) {
					// Three cases: no list yet (null) repeats the list request; an empty list
					// shows a toast; otherwise the list view opens. For example, merchants with id
					// 1001 and 1002 give the labels "1001 Shop A" and "1002 Shop B".
					ArrayList bindableList =  activity.merChantList;
					
					if(bindableList==null){			//如果还没有填入，那么进行数据请求
						doRequestBindableMerList(posId,location);
					}else if(bindableList.size()<=0){
						GlobalUtil.showToast(activity,"可绑定商户列表为空");
						return;
					}else{
						
				    		merchantLabels = new ArrayList(bindableList.size());
				    		
				    		Iterator it = bindableList.iterator();
				    		
				    		while(it.hasNext()){
				    			UmpMerchant mer = (UmpMerchant)it.next();
				    			// Same "id name" format that changeMerchantInfoView writes into
				    			// detailText.
				    			merchantLabels.add(mer.getMerId() +" "+ mer.getMerName());
				    		}
				    		
				    		// Receives the labels, the merchant field, the merchant list and this
				    		// view, so the list view can update the selection here.
				    		MerchantListView mv = new MerchantListView(activity, merchantLabels,detailText,bindableList,UmpBindView.this);
				    		activity.ForwardView(mv);
						}
				}
		});
        
        personalLayout.addView(merchantRow);
        
        bodyItemView.addView(personalLayout);
        
        bodyItemView.addView(protocolText());
        Button bindbtn =GlobalUtil.getNextStepButton(activity);
        bindbtn.setText("完成绑定");
        bindbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				doRequestBinding();
			}
		});
        
        bodyItemView.addView(bindbtn);
        
        body.addView(bodyItemView);
        this.addView(body);
        return this;
    }
    
    /**
     * Runs its checks in order and stops at the first failure, showing a toast for each failure
     * except the first one.
     */
    private boolean checkBindData(){
    	// Returns false with no message when no merchant has been applied yet, for example before
    	// the list reply arrives.
    	if(chosenMerchant==null){
    		return false;
    	}

    	if(TextUtils.isEmpty(detailText.getText().toString())){
    		GlobalUtil.showToast(activity,"请选择选择商户");
    		return false;
    	}
    	
    	// Every extra field must be non-empty. Its hint ("请输入" plus the field label) doubles as
    	// the toast text.
    	Iterator it = currentEditTextList.iterator();
    	
    	while(it.hasNext()){
    		EditText ed = (EditText)it.next();
    		String st = ed.getText().toString();
    		if(TextUtils.isEmpty(st)){
    			GlobalUtil.showToast(activity,ed.getHint().toString());
    			return false;
    		}
    	}

        // The checkbox starts checked in protocolText, so this check fails only after the user
        // unticks it.
        if (!agreeCheckBox.isChecked()) {
            GlobalUtil.showToast(activity, "请同意联动优势用户协议");
            return false;
        }
        return true;
    }
    
    //生成签约字符串
    private String makeMersign(UmpMerchant mer){
    	ArrayList l = mer.getExtrasList();
    	
    	StringBuffer sb = new StringBuffer();
    	
    	int size = l.size();
    	for(int i=0;i<size;i++){
    		String[] s = (String[])l.get(i);
    		EditText et = (EditText)currentEditTextList.get(i);
    		
    		sb.append(s[0]+":"+et.getText().toString().trim());
    		if(i!=size-1){
    			sb.append("^");
    		}
    	}
    
    	return sb.toString();
    }
    
    /**
     * 将最后那条分割线移除
     */
    private void moveLastDivideLine(){
    	int count = currentLineViews.size();
    	
    	if(count>0){
    		personalLayout.removeView((View)currentLineViews.get(count-1));
    		currentLineViews.remove(count-1);
    	}
    }
    
    /**
     * 绑定成功后退出Activity
     */
    final void notifyBinded(){
    	AlertDialog.Builder builder = new AlertDialog.Builder( activity);
			builder.setTitle("提示");
			builder.setMessage("商户签约成功");
			// The button cancels instead of dismissing, so both the button and a back press reach
			// onCancel and finish with result RESULT_BINDEDMERCHANT.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					activity.setResult(SwipeBaseActivity.RESULT_BINDEDMERCHANT);
					activity.finish();
				}
			});
			builder.create();
			builder.show();
    }
    
    /**
     * A zero-width spacer with weight 1 takes up the free space, which pushes the checkbox and the
     * agreement label to the right edge.
     */
    private View protocolText() {

        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.setClickable(false);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        TextView spacer = new TextView(activity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.FILL_PARENT, 1));
        spacer.setVisibility(View.INVISIBLE);
        ll.addView(spacer);

        agreeCheckBox = new CheckBox(activity);
        agreeCheckBox.setChecked(true);
        LinearLayout.LayoutParams chklp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        agreeCheckBox.setLayoutParams(chklp);
        ll.addView(agreeCheckBox);

        // The link covers characters 2 to 8 of the eight-character text: everything after the
        // first two characters "同意". Tapping it opens the protocol view.
        ll.addView(lable("同意用户付款协议", DimenValues.Dallanex_size_procotol_normal,
                2, 2 + "用户付款协议".length(), new OnClickListener() {
                    public void onClick(View v) {
                        ProtocolView pv = new ProtocolView(activity);
                        activity.ForwardView(pv);
                    }
                }));

        return ll;
    }

    /**
     * 设置箭头是否显示以及选择框是否可用
     * @param flag
     */
    private void setArowShowAndEdit(boolean flag){
    	if(arowIv!=null){
        	if(flag){
        		if(arowIv.getVisibility()!=View.VISIBLE)
        		arowIv.setVisibility(View.VISIBLE);
        	}else{
        		if(arowIv.getVisibility()==View.VISIBLE)
                arowIv.setVisibility(View.INVISIBLE);
        	}
        }
    	
    	if(detailText!=null){
        	if(flag){
        		if(!detailText.isEnabled())
        			detailText.setEnabled(true);
        	}else{
        		if(detailText.isEnabled())
        			detailText.setEnabled(false);
        	}
        }

    }

    //生成带左右及顶部边距的纵向布局
    private LinearLayout setLinearLayoutMargin(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DipPixChange.dip2px(context, 10);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin * 2;
        layout.setLayoutParams(params);
        return layout;
    }
    
    /**
     * 存储此表格内的所有自动添加的项
     */
    private ArrayList currentExtraViews = new ArrayList();
    
    /**
     * 存储当前所有的分割线
     */
    private ArrayList currentLineViews = new ArrayList();
    
    /**
     * 添加商户扩展字段的View
     * @param e
     */
    public void addMerchantExtraView(View e){
    	currentExtraViews.add(e);
    	
    	ImageView line = getDivideLine("list_line",activity);
    	
    	currentLineViews.add(line);
    	
    	 personalLayout.addView(line);
    	 
    	 personalLayout.addView(e);
    }
    
    /**
     * 用于添加需要用户输入内容
     * @param tvText
     * @param hint
     * @param old 已有的数据项，如果为null，则新建一项并添加到表格中
     */
    public void changeData(String tvText,String hint,View old) {
        View row;
        if(old==null){
        	row = getTextAndEditTableRow(activity);
        	
        	this.addMerchantExtraView(row);
        }else{
        	row = old;
        }

        EditText edit = setTextAndEdit(row, tvText, hint);
        // Each edit gets its own watcher bound to that edit.
        edit.addTextChangedListener(new MerInfoTextWatch(edit));
        
        currentEditTextList.add(edit);
    }

    /**
     * 将所有的扩展字段的View全部移除
     */
    public void moveAllDivideLines(){
    	int count = currentLineViews.size();
    	
    	for(int i=0;i<count;i++){
    		personalLayout.removeView((View)currentLineViews.get(i));
    	}
    	
    	count = currentExtraViews.size();
    	
    	for(int i=0;i<count;i++){
    		personalLayout.removeView((View)currentExtraViews.get(i));
    	}
    	
    	currentExtraViews.clear();
    	currentLineViews.clear();
    	currentEditTextList.clear();
    }
    
    /**
     * 更改当前使用的商户信息
     */
    public void changeMerchantInfoView(UmpMerchant mer){
    	
    	//透明处理传参错误问题
    	if(mer==null){
    		return;
    	}
    	
    	chosenMerchant = mer;
    	moveAllDivideLines();
    	
    	detailText.setText(mer.getMerId() +" "+ mer.getMerName());
    	
    	// Reads activity.merChantList, which the list reply stores before calling this method. The
    	// field stays tappable only when there is more than one merchant to choose from.
    	if(activity.merChantList.size()>1){
    		detailText.setEnabled(true);
    	}else{
    		detailText.setEnabled(false);
    	}
    	
    	ArrayList l = mer.getExtrasList();
    	
    	for(int i=0;i<l.size();i++){
    		String[] s = (String[])l.get(i);
    		
    		if(s!=null){
    			if(i<currentExtraViews.size()){
    	    		changeData(s[1],"请输入"+s[1],null);
	    		}else{
	    			changeData(s[1],"请输入"+s[1],null);
	    		}
    		}
    	}
    	
    }

    /**
     * 设置有链接可点击的文字，如：注册协议
     * */
    public TextView lable(String v, int size, final int start, final int end,
            final OnClickListener listener) {
        SpannableString string = new SpannableString(v);
        string.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorValues.Dallanex_color_link);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setPadding(DipPixChange.dip2px(activity, 3),
                DipPixChange.dip2px(activity, 3),
                DipPixChange.dip2px(activity, 3),
                DipPixChange.dip2px(activity, 3));
        tv.setLayoutParams(tvLp);
        tv.setText(string);
        tv.setTextSize(size);
        tv.setLineSpacing(7, 1f);
        tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }

	/**
	 * Returns true to consume the back key; any other key returns false so the activity can handle
	 * it.
	 */
	public boolean KeyDownCallback(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// A back press leaves with result RESULT_CANLEBINDED, which keeps it apart from the
        	// RESULT_BINDEDMERCHANT set after a successful bind.
        	activity.setResult(SwipeBaseActivity.RESULT_CANLEBINDED);
        	activity.finish();
            return true;
        }
        return false;
    }
	
	UmpHttpController bindController;
	
	/**
	 * Guards against stacking: while a connection-failure dialog is open, further messages show
	 * nothing until its button resets this flag.
	 */
	boolean isdialogvisible=false;
	
	/**
	 * Handles only message code 1, which shows the device-connection-failure dialog; other codes
	 * are ignored.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	if(!isdialogvisible){
                	isdialogvisible=true;
                    GlobalUtil.alertDia(
    						activity,
    						"",
    						"设备连接失败，请重试",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {
    								isdialogvisible=false;
    							}
    						});
                	}
                    break;
            }
        };
    };

	
	/**
	 * Skips everything once the activity is finishing, closes the progress dialog, logs the raw
	 * reply and dispatches on requestId. Only the list request is handled here.
	 */
	public void onRequestSuccess(HttpManager.QueuedRequest request) {
		if(activity.isFinishing())return;
		
		httpController.closeWaiteDialog();
		UmpLog.i(TAG, (String) request.result);

		Map<String, String> resultMap;
		String retCode;
		String retMsg;
		
		switch (request.requestId) {
		
		case REQUEST_ID_GETBINDABLELIST :			
			
			 try {
			    	// A reply that fails to parse shows an error dialog and leaves the stored list
			    	// untouched.
			    	resultMap = HttpDataRecUtil.getBindedMerList((String) request.result);
			    } catch (Exception ex) {
			    		GlobalUtil.alertDia(activity,"提示","服务器返回数据出错");
			    		ex.printStackTrace();
			    		return;
			    }
			
			    retCode = resultMap.get("retCode");
			
			    if ("0000".equals(retCode)) {
			    	ArrayList merlist = UmpMerchant.getUmpMerchantList( resultMap.get("merInfos") );
			    	// The list is stored even when it is null or empty, so a later tap on the
			    	// merchant field repeats the request or shows the empty toast.
			    	activity.merChantList = merlist;
			    	
			    	if(merlist!=null&&merlist.size()>0){
			    		// With exactly one merchant there is nothing to choose, so the arrow is
			    		// hidden and the field disabled; with two or more the chooser stays
			    		// available. Either way the first merchant is applied at once.
			    		if(merlist.size()==1){		//如果长度为1，则选择框不可用，不能点击
			    			setArowShowAndEdit(false);
			    		}else{
			    			setArowShowAndEdit(true);
			    		}
			    		
			    		this.changeMerchantInfoView((UmpMerchant)merlist.get(0));
			    	}else{
			    		GlobalUtil.alertDia(activity,"提示","可签约商户列表为空");
			    	}
			    } else {
			    	retMsg = resultMap.get("retMsg");
			    	GlobalUtil.alertDia(activity,"提示",retMsg);
			    }
			 
			 break;

		}
	}

	/**
	 * Uses the same finishing guard as the success path, closes the progress dialog and shows the
	 * generic request-failure alert. The stored list stays unchanged, so a tap on the merchant
	 * field can retry.
	 */
	public void onRequestFailure(HttpManager.QueuedRequest request) {
		if (activity.isFinishing())
			return;
		
		httpController.closeWaiteDialog();
		UmpLog.i(TAG, (String) request.result);
		GlobalUtil.alertHttpRequestFailure(activity);
	}
}
