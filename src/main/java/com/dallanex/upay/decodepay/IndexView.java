/*
 * Builds and drives a payment form where the user picks a bound receiving merchant, enters an
 * amount and a memo, and starts a payment through a card reader. On construction it requests the
 * user's bound merchants, and checkBindedMerList then either offers binding, locks the only
 * merchant, or preselects the last used one. The next button formats and validates the form, then
 * asks AtronConnecter for the terminal. OnGetTerminal converts the amount to fen, fills dataMap
 * and sends the fee query. onRequestSuccess routes both server replies by request id, and a
 * successful fee query adds fee and order data to dataMap and forwards to ConfirmView, while
 * bind-activity results return through onSwipeResult.
 */
package com.dallanex.upay.decodepay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallanex.upay.AtronConnecter;
import com.dallanex.upay.AtronConnecter.OnGetTerminalListener;
import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.DallanexBindMerActivity;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.MerChantListBean;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GetBaiduLoaction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 付款页面
 */
public class IndexView extends DallanexBaseLayout implements
        OnGetTerminalListener, SwipeResultInfo,NetListener {
    /**
     * Used as the SharedPreferences file name opened in the constructor.
     */
    public static final String KEY_MERINFO = "merinfo";
    public static final String KEY_MERTYPE = "mertype";
    private static int id_collect_btn = 0x1001;
    private static int id_payback_btn = 0x1002;
    /**
     * Bound merchants (MerChantListBean items) from the last list reply or bind result. It is null
     * until one arrives, and while it is null a tap on the payee row requests the list again.
     */
    public ArrayList currentMerChantListBean;
    private HttpOperation httpOperation;
    private CheckBox cbox;
    /**
     * Merchant currently shown in the payee row. Only changeMer sets it, and OnGetTerminal reads
     * it for receMerId and receMerName.
     */
    private MerChantListBean currentMerChant;

    /**
     * Request id of the fee query; onRequestSuccess and onRequestFailure switch on it to route the
     * reply.
     */
    final static int REQ_CONFIRM_FEE = 21455;
    UmpHttpController httpController;

    private TextView notice_txt;
    private SharedPreferences sp;
    private static final String TAG = "PayAmountView";
    /** 收款方文本编辑 **/
    EditText detailText;
    /** 付款金额EditText **/
    EditText amountEt;

    /** 付款手机 **/
    EditText phoneEdt;
    AtronConnecter atronConnecter;
    final FunctionInActivity activity;

    EditText bzEdt;
    /**
     * Request id of the bound-merchant list query. If this request fails, the user can retry it or
     * finish the activity.
     */
    private static final int REQ_CONFIRM_GETBINDEDMERLIST = 21456;

    /**
     * Payment data built fresh in OnGetTerminal and extended with fee and order fields on a
     * successful fee query, then handed to ConfirmView.
     */
    private Map dataMap;

    private String traceNo;

    private String posId;

    /**
     * Amount in fen as a decimal string. OnGetTerminal sets it, and it is subtracted from the
     * server's returned amount to get the service charge.
     */
    private String amount;

    private String location;

    private String pin;

    private String cardTrack2;

    private String cardTrack3;

    private String mac;
    private String outsideMerID;
    private String[] payees;

    /**
     * Sends the fee query for the entered payment; the reply arrives in onRequestSuccess under
     * REQ_CONFIRM_FEE.
     */
    private void Req_ConfirmFee(String POSLocation, String traceNo,
            String posId, String osType, String posInfo, String pin,
            String track2, String track3, String mac, String merId,
            String receMerId, String mobileId, String memo, String amount) {
        // OSType and appType are fixed. mobileId comes from UserManager and posLocation from the
        // application's formatted location, and amount is expected in fen.
        String[][] values = { { "posId", posId },
                { "traceNo", traceNo }, { "OSType", "AND" },
                { "appType", "PER" },{ "posInputType", posInfo },
                { "receMerId", receMerId },
                { "mobileId", UserManager.getInstantce().getUserMobile() },
                { "memo", memo }, { "amount", amount },
                { "posLocation", ((UmpAppliction) activity.getApplication()).getFormatLocation() } };

        // getReqPairs builds the request body from the code 404003 and these pairs. httpRequest
        // tags the request with REQ_CONFIRM_FEE so the reply can be routed.
        ArrayList pairs = HttpDataReqUtil.getReqPairs("404003", values);
        httpController.httpRequest(REQ_CONFIRM_FEE, pairs);

    }

    public IndexView(FunctionInActivity ac) {
        super(ac);
        activity = ac;
        
        sp = activity.getSharedPreferences(KEY_MERINFO,Context.MODE_PRIVATE);
        
        // initPayView must run before doRequestBindedMerList, because it creates httpController,
        // which that request uses for its progress dialog and for sending.
        initPayView(ac);
        doRequestBindedMerList();
        // Registers this view so that activity results come back through onSwipeResult.
        ac.registOnActivityResult(this);
    }
    /**
     * Chooses the payee from the bound list. With no merchants it offers binding. With one it
     * selects it and disables the payee row. With several it picks the last used merchant, or the
     * first entry if that one is no longer listed, and keeps the row selectable. A null list
     * counts as empty.
     */
    final void checkBindedMerList(ArrayList v) {
        int size = v != null ? v.size() : 0;
        if (size == 0) {
            UmpLog.i("0,跳转到绑定页面");
            showToBindDialog();
        } else if (size == 1) {
            UmpLog.i("1.直接显示商户，并且选择商户不可以点击");
            changeMer((MerChantListBean) v.get(0), false);
            setArowShowAndEdit(false);
        } else {
            UmpLog.i(">1.显示历史商户，或者第一个商户，并且上选择商户可以 点击");
            MerChantListBean mc = getHistroyMerChantListBean(v);
            changeMer(mc == null ? ((MerChantListBean) v.get(0)) : mc, true);
            setArowShowAndEdit(true);
        }

    }

    /**
     * Shows a progress dialog and requests the merchants bound to the current user's mobile
     * number. onRequestSuccess handles the reply and calls checkBindedMerList when it succeeds.
     */
    final void doRequestBindedMerList() {
        httpController.showProgress("正在获取已签约商户信息", true);
        ArrayList reqPairs = HttpDataReqUtil
                .getReqPairs(
                        "404012",new String[][]{{"mobileId",UserManager.getInstantce().getUserMobile()}});
        httpController.httpRequest(REQ_CONFIRM_GETBINDEDMERLIST, reqPairs);
    }

    /**
     * Rewrites the amount field through GlobalUtil.FormatYuan unless it is empty. It runs before
     * validation and when a finger lifts on the memo field, so the checks read the formatted text.
     */
    final void formatAmount(){
        String amount = amountEt.getText().toString();
        if ("".equals(amount)) {
            amountEt.setText("");
        }else{
            amountEt.setText(GlobalUtil.FormatYuan(amount));
        }
    }
    /**
     * Looks up the merchant id that changeMer last saved for the current mobile number. It returns
     * the list entry with the same id, or null when nothing was saved or no entry matches.
     */
    private MerChantListBean getHistroyMerChantListBean(ArrayList v) {
        String histroyMer = SaveLastBindedMerHelp.getLastBinderMerByPhoneNumber(
                activity, UserManager.getInstantce().getUserMobile());
        if(!TextUtils.isEmpty(histroyMer)){
            Iterator iterator = v.iterator();
            for (; iterator.hasNext();) {
                MerChantListBean mc = (MerChantListBean) iterator.next();
                if (histroyMer.equals(mc.getMerId())) {
                    return mc;
                }
            }
        }

        return null;
    }

    /**
     * Creates the HTTP controller with this view as its NetListener, then builds the layout.
     * onSwipeResult also calls it to rebuild the form after a bind result.
     */
    private void initPayView(FunctionInActivity ac) {
        httpController = new UmpHttpController(ac, this);
        httpOperation = new HttpOperation(ac);
        initView();
    }

    /***************************** init Views *********************************/
    private View initView() {

        setOrientation(LinearLayout.VERTICAL);
        addView(super.getTopTitleView(activity, "我要付款"));
        // The title bar's back button is reused as an "add" button that opens the bind activity.
        Button backBtn = (Button)findViewById(Utils.getIdID(activity, "backBtnBt"));
        backBtn.setText("新增");
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               startBindActivty();
            }
        });
        backBtn.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = Utils.L_FF();
        lp.setMargins(DipPixChange.dip2px(activity, 10.0F), 0, DipPixChange.dip2px(activity, 10.0F), 0);
        ScrollView sv = new ScrollView(activity);
        sv.setVerticalScrollBarEnabled(false);
        sv.setFillViewport(true);
        sv.setLayoutParams(lp);
        String notice_text = activity.getResources().getString(
                Utils.getStringID(activity, "ump_notice_getpay_text1"));
        // notice_txt is found in the notice layout by id_notice_txt, an id from the base layout.
        // The notice itself is added at the bottom of the form further down.
        View noticeLayout = initNoticeView(notice_text);
        notice_txt = (TextView) noticeLayout
                .findViewById(id_notice_txt);

        LinearLayout payTypeLayout = setLinearLayoutMargin(activity);
        /** 收款方 **/
        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(1, true);
        table.setColumnShrinkable(1, true);
        int resId = Utils.getDrawableID(activity, "list_bg");
        table.setBackgroundResource(resId);
        LinearLayout.LayoutParams tlp = Utils.L_FW();
        tlp.setMargins(0, DipPixChange.dip2px(activity, 10.0F), 0, 0);
        table.setLayoutParams(tlp);

        TableRow detailTr = getTextEditAndArrowTableRow(activity);
        setTextAndEdit(detailTr, "    收款方", "请选择收款方");
        detailText = (EditText) detailTr.findViewById(Utils
                .getIdID(activity, "inputEditEt"));
        // Arrow beside the payee field; setArowShowAndEdit hides it when only one merchant is
        // bound.
        arowIv = (ImageView) detailTr.findViewById(Utils.getIdID(activity,
                "inputEditArowIv"));
        
        // The payee field can't be typed into; it acts as a button that opens the merchant picker.
        detailText.setFocusable(false);
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list yet, the tap reloads it. With an empty list, checkBindedMerList
                // shows the bind prompt. Otherwise the picker gets entries formatted as "merId
                // merName", the same text changeMer writes, with this view passed along.
                if(currentMerChantListBean == null){
                    doRequestBindedMerList();
                }else{
                    if(currentMerChantListBean.size()==0){
                        checkBindedMerList(currentMerChantListBean);
                    }else{
                        ArrayList merInfo = new ArrayList(currentMerChantListBean.size());
                        Iterator it = currentMerChantListBean.iterator();
                        
                        for(;it.hasNext();){
                            MerChantListBean mc = (MerChantListBean) it.next();
                            merInfo.add(mc.getMerId()+" "+mc.getMerName());
                        }
                        activity.ForwardView(new PayMerchantListView(activity,
                                merInfo, detailText,IndexView.this));  
                    }
                    
                }
            }
        });

        table.addView(detailTr);
        payTypeLayout.addView(table);

        /** 付款表单 **/
        TableLayout formtable = new TableLayout(activity);
        formtable.setColumnStretchable(1, true);
        formtable.setColumnShrinkable(1, true);
        int fresId = Utils.getDrawableID(activity, "list_bg");
        formtable.setBackgroundResource(fresId);
        TableLayout.LayoutParams fp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        fp.setMargins(0, DipPixChange.dip2px(activity, 10.0F), 0, 0);
        formtable.setLayoutParams(fp);

        /** 1.付款金额 **/
        TableRow amountTr = getTextAndEditTableRow(activity);
        View unitTv = amountTr.findViewById(Utils.getIdID(activity,
                "inputUnitTv"));
        unitTv.setVisibility(View.VISIBLE);
        amountEt = setTextAndEdit(amountTr, "付款金额", "请输入付款金额");
        // Numeric keyboard with a decimal point; the watcher below enforces the digit limits.
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEt.setFocusableInTouchMode(true);
        
        amountEt.setFocusable(true);
        amountEt.clearFocus();
        // 整数部分最多7位，小数部分最多2位
        amountEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                String[] txtarray = txt.split("\\.");
                if(txtarray.length > 0){
                    // Removes the eighth character of the integer part: typing "12345678" deletes
                    // index 7 and leaves "1234567". Each delete runs this watcher again on the
                    // shortened text.
                    if(txtarray[0]!= null && txtarray[0].length()>7){
                        s.delete(7,8);
                    }
                }
                if(txt.contains(".")){
                    // A fractional part of three or more digits loses its third digit. For
                    // "12.345" the integer part has length 2, so delete(5,6) removes "5" and
                    // leaves "12.34".
                    if(txtarray.length >= 2 && txtarray[1].length()>=3){
                        s.delete(txtarray[0].length()+3,txtarray[0].length()+4);
                    }
                }

            }
        });
        formtable.addView(amountTr);
        formtable.addView(getDivideLine("list_line", activity));
        
        TableRow mobileTR = getTextAndEditTableRow(activity);
        phoneEdt = setTextAndEdit(mobileTR, "付款手机", "请输入手机号");
        phoneEdt.setText(UserManager.getInstantce().getUserMobile());
        // The paying phone is always the logged-in user's mobile and can't be edited.
        phoneEdt.setEnabled(false);
        phoneEdt.setFocusable(false);
        phoneEdt.setFocusableInTouchMode(false);
        phoneEdt.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    formatAmount();
                }
                return false;
            }
        });
        formtable.addView(mobileTR);
        
        // Empty row with visibility GONE, so it takes no space in the table.
        TableRow hiddenRow = getTextAndEditTableRow(activity);
        hiddenRow.setVisibility(View.GONE);
        formtable.addView(hiddenRow);

        formtable.addView(getDivideLine("list_line", activity));

        /** 3.备注 **/
        TableRow bzTr = getTextAndEditTableRow(activity);
        bzEdt = setTextAndEdit(bzTr, "备注", "请输入备注");
        bzEdt.setSingleLine();
        // Returning false lets the touch still reach the field, so the field takes focus as usual.
        bzEdt.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    formatAmount();
                }
                return false;
            }
        });
        formtable.addView(bzTr);

        payTypeLayout.addView(formtable);

        Button nextbtn = GlobalUtil.getNextStepButton(activity);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formatting first means the checks below, and the later conversion in
                // OnGetTerminal, read the same formatted text.
                formatAmount();
                final String payee = detailText.getText().toString();

                String phone = phoneEdt.getText().toString();
                // The phone must be exactly 11 characters long. Because the field is filled from
                // UserManager, this check fails only when the stored mobile has a different
                // length.
                if(TextUtils.isEmpty(phone) || phone.length() != 11){
                    GlobalUtil.alertDia(activity,"提示","请输入正确的电话号码");
                    return;
                }
                String memo = bzEdt.getText().toString();
                // The memo is capped at 40 characters.
                if(memo.length()>40){
                    GlobalUtil.alertDia(activity,"提示","请输入正确的姓名");
                    return;
                }
                String amountText = amountEt.getText().toString();
                
                // The pattern needs leading digits, optionally followed by one more character and
                // then one or two digits.
                Pattern p = Pattern.compile("^[0-9]+(.[0-9]{1,2})?$");
                Matcher m = p.matcher(amountText);
                
                if(!(!TextUtils.isEmpty(amountText) && m.matches())){
                    GlobalUtil.alertDia(activity,"提示","请输入金额");
                    return;
                }
                try{
                    BigDecimal yuan =  new BigDecimal(
                            amountEt.getText().toString().trim());
                    // Converts yuan to fen, and longValue drops anything below one fen. The limit
                    // is 100000000 fen, so "1000000.00" passes and "1000000.01" (100000001 fen) is
                    // refused.
                    long fen =  yuan.multiply(
                            new BigDecimal(100)).longValue();

                    if(fen > 100000000){
                        Toast.makeText(activity,
                                "金额超出限制", Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch (RuntimeException re) {
                    re.printStackTrace();
                    Toast.makeText(activity, "金额输入格式错误，请重试",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // checkData also requires a chosen payee and an amount above zero.
                boolean verify = checkData(payee,
                            amountEt.getText().toString());
                if (verify) {
                  httpController.showProgress("正在提交信息，请稍候...", true);
                    
                  // Reading the terminal is asynchronous, and OnGetTerminal receives the result
                  // and continues the payment. The progress dialog shown above is closed there on
                  // failure, or when the fee query answers.
                  atronConnecter = AtronConnecter.getInstance();
                    atronConnecter.readTernimal(activity, IndexView.this);      
                    
                }
            }
        });

        payTypeLayout.addView(nextbtn);

        // The notice sits at the bottom of a RelativeLayout under the form, 10dp above its bottom
        // edge.
        RelativeLayout bottomv = new RelativeLayout(activity);
        int margin = DipPixChange.dip2px(activity, 10.0F);
        RelativeLayout.LayoutParams layoutParams = Utils.R_FW();
        layoutParams.setMargins(0, 0, 0, margin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        noticeLayout.setLayoutParams(layoutParams);
        bottomv.addView(noticeLayout);
        payTypeLayout.addView(bottomv);
        sv.addView(payTypeLayout);
        addView(sv);
        // Returns this, because the view built here is this layout itself.
        return this;

    }
    private View arowIv;
    /**
     * true shows the arrow and enables the payee field. false makes the arrow INVISIBLE, which
     * keeps its space, and disables the field. Only a state that differs is changed.
     */
    private void setArowShowAndEdit(boolean isShowArow){
        if(arowIv != null){
            if(isShowArow){
                if(arowIv.getVisibility() != View.VISIBLE){
                    arowIv.setVisibility(View.VISIBLE);
                }
            }else{
                if(arowIv.getVisibility() == View.VISIBLE){
                    arowIv.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        if(detailText != null){
            if(isShowArow){
                if(!detailText.isEnabled()){
                    detailText.setEnabled(true);
                }
            }else{
                if(detailText.isEnabled()){
                    detailText.setEnabled(false);
                }
            }
        }
    }
    /**
     * Vertical container for all form parts, with 10dp side margins and a 20dp top margin.
     */
    private LinearLayout setLinearLayoutMargin(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int padd = DipPixChange.dip2px(context, 10.0F);
        param.leftMargin = padd;
        param.rightMargin = padd;
        param.topMargin = padd * 2;
        layout.setLayoutParams(param);

        return layout;
    }

    /**
     * Asks whether to bind a merchant. Confirming opens the bind activity, and cancelling just
     * dismisses the dialog.
     */
    private void showToBindDialog() {
        GlobalUtil.alertDia(activity,"提示", "您还未与任何商户签约，是否前往签约？", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startBindActivty();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
        
    }
    final void startBindActivty(){
        Intent it = new Intent(activity,DallanexBindMerActivity.class);
        // Request code REQ_BINDACTIVITY is matched in onSwipeResult.
        activity.startActivityForResult(it, ViewManageActivity.REQ_BINDACTIVITY);
    }
    private void startCheckDevice(){
        new GetBaiduLoaction(activity).startLocationAndSwipe(this, "0", SwipeBaseActivity.INTENT_TYPE_DEVICEINIT);
    }


    boolean isdialogvisible = false;
    /**
     * Handler tied to the looper of the thread that created this view; OnGetTerminal posts reader
     * failures to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Only message 1 shows the connection-failure dialog. isdialogvisible stops repeated
            // failures from stacking dialogs until the dialog's button is pressed.
            if (msg.what == 1) {
                if (!isdialogvisible) {

                    isdialogvisible = true;

                    GlobalUtil.alertDia(activity,"", "设备连接失败，请重试",  new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            isdialogvisible = false;
                        }
                    });

                }

            }

        };

    };
    
    @Override
    public void OnGetTerminal(String retCode, String data, int error_type) {

        // error_type 1 or an empty terminal id stops the payment. The progress dialog closes, and
        // error_type is posted to the handler, which shows a dialog only for 1.
        if (error_type == 1 || TextUtils.isEmpty(retCode)) {
            httpController.closeWaiteDialog();
            handler.sendEmptyMessage(error_type);
        } else {
            posId = retCode;
            // traceNo and posId are kept in fields and used in both dataMap and the fee query.
            traceNo = GlobalUtil.getPostRpid();
            long fen;
            try{
                // The amount is parsed again from the same field text that the next button
                // validated; for example "12.30" becomes 1230 fen.
                BigDecimal yuan = new BigDecimal(
                        amountEt.getText().toString().trim());
                fen = yuan.multiply(new BigDecimal(
                        100)).longValue();
                
            }catch (RuntimeException re) {
                re.printStackTrace();
                Toast.makeText(activity, "金额输入格式错误，请重试",
                        Toast.LENGTH_LONG).show();
                return;
            }
            amount = fen + "";
            // A new map is made for each attempt. onRequestSuccess adds fee fields to it later, so
            // it must exist before the fee reply arrives.
            dataMap = new HashMap();
            dataMap.put("posId", retCode);
            dataMap.put("amount", amount);
            // terminalId is read from stored data under the key UmpterminalId.
            dataMap.put("terminalId", SaveDataHelp.readData(activity,
                    "UmpterminalId"));
            dataMap.put("traceNo", traceNo);
            // currentMerChant must be set by this point; the next button goes on only with a
            // non-empty payee, and changeMer provides that text.
            dataMap.put("receMerId", currentMerChant.getMerId());
            dataMap.put("receMerName", currentMerChant.getMerName());
            dataMap.put("mobileId", phoneEdt.getText().toString());
            dataMap.put("bz", bzEdt.getText().toString());

            // The literal "901" becomes posInputType in the fee request.
            Req_ConfirmFee(location, traceNo, posId, "APK", "901",
                    pin, cardTrack2, cardTrack3, mac, UserManager
                            .getInstantce().getMerId(), currentMerChant.getMerId(), phoneEdt.getText().toString(),
                    bzEdt.getText().toString(), amount);

        }
    }

    /**
     * Shows the merchant as "merId merName", makes it current and sets whether the field can be
     * tapped. It also saves the merchant id for this mobile number, so getHistroyMerChantListBean
     * can preselect it next time.
     */
    public void changeMer(MerChantListBean mer,boolean enableArrow) {
        detailText.setText(mer.getMerId() + " " + mer.getMerName());
        this.currentMerChant = mer;
        if(detailText.isEnabled() != enableArrow){
            detailText.setEnabled(enableArrow);
        }
        
        SaveLastBindedMerHelp.saveOrUpLastBinderMer(activity, mer.getMerId(), UserManager.getInstantce().getUserMobile());
    }

    /** 校验收款方和金额 **/
    protected boolean checkData(String payeename, String price) {
        // The checks run in order, and only the first failure shows a toast. For "0.00",
        // isValideAmount decides first; if that passes, the value is not above zero and is
        // refused.
        boolean verify = true;
        if (TextUtils.isEmpty(payeename)) {
            GlobalUtil.showToast(activity, "请选择收款方");
            verify = false;
        } else if (TextUtils.isEmpty(price)) {
            GlobalUtil.showToast(activity, "请输入金额");
            verify = false;
        } else if (!GlobalUtil.isValideAmount(price)) {
            GlobalUtil.showToast(activity, "金额输入格式错误，请重试");
            verify = false;
        }else if (new BigDecimal(price).doubleValue()<=0) {
            GlobalUtil.showToast(activity, "金额输入格式错误，请重试");
            verify = false;
        }
        return verify;
    }

    /**
     * Shows the server's error message; both button handlers are empty, so the form stays as it
     * is.
     */
    public void onGetBindedMerListFailedDo(String errInfo) {

        GlobalUtil.alertDia(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, errInfo, false);

    }

    /**
     * Nothing is shown once the activity is finishing. For the merchant-list request
     * (REQ_CONFIRM_GETBINDEDMERLIST), one button retries it and the other finishes the activity.
     */
    @Override
    public void onRequestFailure(QueuedRequest request) {
        if (!activity.isFinishing()) {
            httpController.closeWaiteDialog();
            UmpLog.i(TAG ,(String) request.result);
            switch (request.requestId) {

            case REQ_CONFIRM_GETBINDEDMERLIST:
                GlobalUtil.alertDia(activity, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRequestBindedMerList();
                    }
                }, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }, true);
                break;
            default:
                // Any other failed request, including the fee query, gets the generic network
                // failure alert after the progress dialog has closed.
                GlobalUtil.alertHttpRequestFailure(activity);
                break;
            
            }
        }
    }

    @Override
    public void onRequestSuccess(QueuedRequest request) {
        // Replies are ignored once the activity is finishing. Otherwise the progress dialog closes
        // before the reply is routed by request id.
        if (!activity.isFinishing()) { 
            httpController.closeWaiteDialog();
            UmpLog.i(TAG , (String) request.result);
            Map resultData;
            switch (request.requestId) {

            case REQ_CONFIRM_FEE:
                httpController.closeWaiteDialog();
                UmpLog.i("IndexView", request.result.toString());
                resultData = HttpDataRecUtil
                        .xmlDataToMap((String) request.result);
                String retCode = (String) resultData.get("retCode");

                // "0000" is the success retCode for both requests here. Any other code on the fee
                // query shows a failure alert, and ConfirmView is not opened.
                if ("0000".equals(retCode)) {

                    // 服务费=收款金额 - 付款金额
                    long serviceCharge = Long
                                    .parseLong((String) resultData.get("amount"))
                                    - Long.parseLong(amount);
                    String srcFlow = (String) resultData.get("tradeFlowNo");
                    String orderNo = (String) resultData.get("orderNo");
                    String creditFee = (String) resultData.get(CREDIT_FEE);
                    String debitFee = (String) resultData.get(DEBIT_FEE);

                    // For example, a sent amount of 10000 and a returned amount of 10060 give
                    // serviceCharge 60. srcFlow and tradeFlowNo hold the same value.
                    dataMap.put("srcFlow", srcFlow);
                    dataMap.put("serviceCharge", serviceCharge + "");
                    dataMap.put("tradeFlowNo", srcFlow);
                    dataMap.put("orderNo", orderNo);

                    dataMap.put("debitFee", debitFee);
                    dataMap.put(CREDIT_FEE, creditFee);

                    dataMap.put("", "");
                    // ConfirmView receives the completed map.
                    activity.ForwardView(new ConfirmView(activity, dataMap, true));

                } else {
                    GlobalUtil.alertDia(activity, "", "查询服务费失败");
                    return;
                }

                break;

            case REQ_CONFIRM_GETBINDEDMERLIST:

                resultData = null;
                // A parse error is reported as a server data error, and the cached list stays
                // unchanged.
                try {
                    resultData = HttpDataRecUtil.getBindedMerList((String)request.result);
                }catch(Exception e){
                    e.printStackTrace();
                    GlobalUtil.alertDia(activity,"", "服务器返回数据出错");
                    return;
                }
                
                String retcode = (String) resultData.get("retCode");
                if ("0000".equals(retcode)) {
                    // merInfos is parsed into MerChantListBean items, which replace the cached
                    // list before the payee is chosen.
                    currentMerChantListBean = HttpDataRecUtil.parseMerIdentify((String)resultData.get("merInfos"));
                    checkBindedMerList(currentMerChantListBean);
                } else {
                    onGetBindedMerListFailedDo((String) resultData.get("retMsg"));
                }
                break;
            }

        }
    }

    /**
     * requestCode REQ_BINDACTIVITY is the one startBindActivty passes. After binding, result
     * RESULT_BINDEDMERCHANT with a "merInfos" extra uses that list directly. Without the extra,
     * the list is fetched again from the server.
     */
    @Override
    public void onSwipeResult(int requestCode, int resultCode, Intent data) {
        UmpLog.i("SwipeActivity返回"+resultCode);
        if(requestCode == ViewManageActivity.REQ_BINDACTIVITY){
            switch (resultCode) {
                case SwipeBaseActivity.RESULT_BINDEDMERCHANT:
                    ArrayList mercInfo = null;
                    
                    // If the extra is missing, or its list parses to null, the list is fetched
                    // from the server instead.
                    if(data != null && data.hasExtra("merInfos")){
                        mercInfo = HttpDataRecUtil.parseMerIdentify(data.getStringExtra("merInfos"));
                        currentMerChantListBean = mercInfo;
                    }
                    if(mercInfo == null){
                        doRequestBindedMerList();
                    }else{
                        checkBindedMerList(mercInfo);
                    }
                    break;
                
                default:
                    break;
            }
        }else{
            // For any other request code, RESULT_BINDEDMERCHANT rebuilds the pay view,
            // RESULT_REQUESTBIND reopens binding, and every other result, including
            // RESULT_CANLEBINDED, finishes the activity.
            switch(resultCode){
                case SwipeBaseActivity.RESULT_BINDEDMERCHANT:
                    // 先清掉旧的标题栏和表单，再重建
                    removeAllViews();
                    // Builds a new controller and form without requesting the list again. The
                    // payee row starts empty, and currentMerChantListBean keeps its earlier value.
                    initPayView(activity);
                    break;
                case SwipeBaseActivity.RESULT_REQUESTBIND:
                    startBindActivty();
                    break;
                case SwipeBaseActivity.RESULT_CANLEBINDED:
                    activity.finish();
                    break;
                default:
                    activity.finish();
                    break;
            }
        }


    }
    
    /**
     * Releases the card reader only if a payment attempt got one through AtronConnecter.
     */
    public void releaseDevice(){
        if(atronConnecter!=null){
            atronConnecter.releaseDevice();
        }

    }

    public static Object DEBITFEE;

    public static final String TYPE_COLLECT = "0";

    public static final String TYPE_PAYBACK = "1";
    /**
     * Keys for the credit and debit fees; the fee reply is read with them, and dataMap stores them
     * for ConfirmView.
     */
    public static final String CREDIT_FEE = "creditFee";
    public static final String DEBIT_FEE = "debitFee";
}
