/*
 * Runs a transaction-history query screen: the constructor builds the form and starts device
 * detection, whose callback fills the terminal number, and the query button sends a paged request
 * for the chosen date range. Input checks run in checkData and then checkQueryData before any
 * request is sent. onRequestSuccess parses the XML reply into the shared resultMap plus one map
 * per Item element. The first page opens a separate result view, and each later page is appended
 * through its adapter. offsetCurrent, lenCurrentQuery and oneTime carry paging state between
 * requests, and the reply's retCode chooses between showing rows, starting device binding, or
 * showing the server message.
 */
package com.dallanex.upay.view;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallanex.upay.IKeyDownListener;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.MerchantQueryAdapter;
import com.dallanex.upay.bindmerchant.UmpBindDeviceWithNoUi;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.swipe.BindRequestData;
import com.dallanex.upay.swipe.DevicePresentListener;
import com.dallanex.upay.swipe.SwipeBindController;
import com.dallanex.upay.swipe.SwipeDeviceSelector;
import com.dallanex.upay.swipe.SwipeKeyHelper;
import com.dallanex.upay.util.DateDialogHelp;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.XMLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 查询交易主界面控制
 */
public class DallanexTransactQuery extends DallanexBaseLayout implements IKeyDownListener, NetListener {
    /**
     * Created in the constructor with this object as its NetListener, so both request outcomes
     * come back to onRequestSuccess and onRequestFailure.
     */
    UmpHttpController httpController;

    /**
     * Passed with every query so its reply can be told apart; this view sends no other request id.
     */
    private static final int REQUEST_ID_QUERYTRANSACT = 789;//请求交易查询

    // 起始时间
    EditText startEt;
    // 结束时间
    EditText endEt;
    // 终端号
    EditText posIdEt;
    // 订单号
    private EditText orderIdEt;
    private String[] typeStrs;
    private Map typeMap;
    // 交易查询结果 界面
    private ListView queryResultLv;

    ViewManageActivity viewManageactivity;

    private MerchantQueryAdapter queryResultAdapater;
    boolean isUnPlugPrompt = false;//插拔提示框是否显示

    /**
     * 当前交易记录查询,请求的查询交易的起始位移量
     */
    int offsetCurrent = 1;
    /**
     * Terminal number of the last request that passed validation, handed to the result view when
     * the first page opens.
     */
    private String posIdCurrent = "";
    private String outSideMerId = "";

    /**
     * traceNo and location are refreshed only when a bind dialog is built for device type 2.
     */
    private String traceNo = "";
    /**
     * Raw tid from the last device callback, stored even when that callback leaves the terminal
     * field untouched.
     */
    String terId = "";
    private String location = "";
    /**
     * Stays null until a device reports a usable tid, and onRequestSuccess then falls back to
     * showing the server message instead of binding.
     */
    UmpBindDeviceWithNoUi bindHelp;

    BindRequestData bindRequestData;
    int currentDeviceType;

    /**
     * The order matters: the layout must be inflated and added before initView looks up its child
     * views, and initView ends by starting device detection.
     */
    public DallanexTransactQuery(ViewManageActivity context) {
        super(context);
        this.viewManageactivity = context;
        View v = View.inflate(context, R.layout.transact_enquiry, null);
        httpController = new UmpHttpController(context, this);
        addView(v);
        initView();

    }

    /**
     * True from a button press until the first page with rows arrives. It limits the "no matching
     * records" toast to the first page.
     */
    boolean oneTime = true;
    /**
     * Filled by getAllChildNode with top-level reply values such as retCode, retMsg and isEnd. It
     * is reused across replies and is never cleared here, so a key that a later reply leaves out
     * keeps its earlier value.
     */
    private Map resultMap = new HashMap();


    /**
     * 检测数据
     */
    final boolean checkData() {
        // Returns false with no message when either date is blank. The order number is optional,
        // but when given its length must be 4 to 32 characters inclusive, so "123" is rejected and
        // "1234" passes.
        if (!TextUtils.isEmpty(endEt.getText().toString())
                && !TextUtils.isEmpty(startEt.getText().toString())) {
            final String orderId = orderIdEt.getText().toString();
            if(!TextUtils.isEmpty(orderId) && (orderId.length() < 4 || orderId.length() > 32)){
                GlobalUtil.showToast(viewManageactivity, "订单号输入格式错误，请重试");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断输入框起始时间与结束时间
     */
    private boolean checkQueryData(String beginDate, String endDate, String posIdCurrent) {
        // Checks are ordered: presence of each date and the terminal number first, then ordering
        // against today, then the one-month span, then the three-month window.
        if (TextUtils.isEmpty(beginDate)) {
            GlobalUtil.showToast(viewManageactivity, "请选择开始时间");
            return false;
        }

        if (TextUtils.isEmpty(endDate)) {
            GlobalUtil.showToast(viewManageactivity, "请选择结束时间");
            return false;
        }
        if (TextUtils.isEmpty(posIdCurrent)) {
            GlobalUtil.showToast(viewManageactivity, "请连接设备，获取终端号");
            return false;
        }

        String currentDate = DateDialogHelp.getCurrentFormateDate(0);

        // Removing dashes turns a yyyy-MM-dd date into a yyyyMMdd number, so integer order equals
        // calendar order and a negative difference means the first date is later.
        String currDate = currentDate.replaceAll("-", "");

        String endData = endDate.replaceAll("-", "");

        String startDate = beginDate.replaceAll("-", "");

        if (Integer.parseInt(currDate) - Integer.parseInt(startDate) < 0) {
            GlobalUtil.showToast(viewManageactivity, "开始时间不能比当前时间晚");
            return false;
        }
        if (Integer.parseInt(currDate) - Integer.parseInt(endData) < 0) {
            GlobalUtil.showToast(viewManageactivity, "结束时间不能比当前时间晚");
            return false;
        }
        if (Integer.parseInt(endData) - Integer.parseInt(startDate) < 0) {
            GlobalUtil.showToast(viewManageactivity, "结束日期早于起始日期");
            return false;
        }

        Calendar startCal = getCalendarFormString(startDate);
        Calendar endCal = getCalendarFormString(endData);
        // Moving the end date back one month and rejecting when it is still after the start allows
        // a span of at most one calendar month. Start on the 15th and end on the 15th of the next
        // month gives a difference of 0, which passes; ending on the 16th gives a positive
        // difference, which is rejected.
        endCal.add(Calendar.MONTH, -1);
        Long endTime = endCal.getTime().getTime();
        Long startTime = startCal.getTime().getTime();
        long subtract = endTime - startTime;
        if (subtract > 0) {
            GlobalUtil.showToast(viewManageactivity, "客户端查看交易间隔不能超过1个月，请重试");
            return false;
        }

        Calendar currCal = getCalendarFormString(currDate);
        // Today minus three months is the earliest start allowed; a start exactly on that day
        // gives 0 and passes.
        currCal.add(Calendar.MONTH, -3);
        Calendar startCal2 = getCalendarFormString(startDate);
        Long startTime2 = startCal2.getTime().getTime();
        Long earliestTime = currCal.getTime().getTime();
        long subtract2 = earliestTime - startTime2;
        if (subtract2 > 0) {
            GlobalUtil.showToast(viewManageactivity, "客户端只能查看最近3个月的交易，请重试");
            return false;
        }
        return true;
    }

    /**
     * Parses yyyyMMdd with the default time zone, so the compared calendars fall at local
     * midnight. A parse failure is only logged.
     */
    private Calendar getCalendarFormString(String dateTimeString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = dateFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /****
     * DOM 解析返回数据，Item 节点收集到 list 中
     * @param xml
     * @param list
     */
    private Map getResultMap(String xml, ArrayList list) {
        // Removing every space, tab and line break before parsing keeps whitespace text nodes out
        // of the tree, so leaf detection in getAllChildNode works. It also strips spaces inside
        // values.
        Document doc = XMLUtil.loadXMLString(xml.replace("\n", "").replace("\t", "").replace(" ", "").replace("\r", ""));
        if (doc != null) {
            Element root = doc.getDocumentElement();
            NodeList childNodes = root.getChildNodes();
            try {
                for (int j = 0; j < childNodes.getLength(); j++) {
                    final Node item = childNodes.item(j);
                    getAllChildNode(list, item, resultMap);
                }
                // The number of Item rows in this reply. It drives both the empty-result check and
                // how far offsetCurrent moves.
                lenCurrentQuery = list.size();
                UmpLog.i("返回数据条数:" + lenCurrentQuery);
                return resultMap;
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("HttpDataRecUtil", "解析返回数据出现异常");
            }
        }

        // Returned when the XML cannot be loaded or the walk throws, and the caller shows a
        // generic failure toast.
        return null;
    }

    private void getTidAndStartQuery() {
        // The progress dialog is closed by the detection callback, whatever device type comes
        // back.
        httpController.showProgress("正在读取终端号...", true);
        deviceCheckHelp = new SwipeDeviceSelector(new DevicePresentListener() {
            @Override
            public void onDevicePresent(int deviceType, String tid, BindRequestData bindRequest) {
                UmpLog.i("返回设备类型:" + deviceType);
                currentDeviceType = deviceType;
                terId = tid;
                httpController.closeWaiteDialog();
                // Types -1 and -2 leave the terminal field, bindHelp and bindRequestData
                // untouched. So the user cannot query without typing a terminal number, and
                // binding is skipped.
                if (deviceType != -2 && deviceType != -1) {
                    if (!TextUtils.isEmpty(tid)) {
                        posIdEt.setText(tid);
                        bindHelp = new UmpBindDeviceWithNoUi(viewManageactivity);
                        bindRequestData = bindRequest;
                    }
                }

            }
        }, viewManageactivity);
        deviceCheckHelp.startDetect(true);
    }

    /**
     * Set once in getTidAndStartQuery and released only through releaseDevice.
     */
    private SwipeDeviceSelector deviceCheckHelp;

    /*
     * 数据已全部返回时，隐藏掉"更多"按钮布局
     */
    private void hideGetMoreBtn(String isEnd) {
        // The footer is looked up in the result list view, so this needs queryResultLv, which is
        // set once the first page has opened.
        View v = queryResultLv.findViewById(R.id.listfooterId);
        if ("1".equals(isEnd) && v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化更多按钮
     */
    private void initGetMoreBtn() {
        // Wired only after the first page opens. Each tap requests the next page at the current
        // offsetCurrent with whatever the terminal field now holds.
        queryResultLv.findViewById(R.id.listfooterId).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String posId = posIdEt.getText().toString();
                        queryData(UserManager.getInstantce().getMerId(), posId,
                                DallanexTransactQuery.this, String.valueOf(offsetCurrent));
                    }
                });
    }

    private void initView() {
        DallanexTransactQuery.this.initTopTitleView(viewManageactivity,DallanexTransactQuery.this,
                "交易查询",new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        viewManageactivity.backRootView();
                    }
                });

        //起始时间
        View startTimeView = findViewById(R.id.transact_startTime);
        TextView startTv = (TextView) (startTimeView
                .findViewById(R.id.transactqueryMsgTv));
        startTv.setText("起始时间");
        startEt = (EditText) (startTimeView
                .findViewById(R.id.transactqueryMsgTimeTv));
        // Both dates default to today, so a query can be sent without opening the date dialog.
        startEt.setText(DateDialogHelp.getCurrentFormateDate(0));
        startEt.setHint("请选择起始时间");
        startEt.requestFocus();
        startEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DateDialogHelp dh = new DateDialogHelp(startEt);
                dh.show(viewManageactivity);
            }
        });

        //结束时间
        View endTimeView = findViewById(R.id.transact_endTime);
        final TextView endTv = (TextView) endTimeView
                .findViewById(R.id.transactqueryMsgTv);
        endTv.setText("结束时间");
        endEt = (EditText) (endTimeView
                .findViewById(R.id.transactqueryMsgTimeTv));
        endEt.setHint("请选择结束时间");
        endEt.setText(DateDialogHelp.getCurrentFormateDate(0));
        endEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DateDialogHelp dh = new DateDialogHelp(endEt);
                dh.show(viewManageactivity);
            }
        });

        //终端号
        View posIdView = findViewById(R.id.transact_posId);
        TextView posIdTv = (TextView) (posIdView
                .findViewById(R.id.transactqueryMsgTv));
        posIdTv.setText("终端编号");
        posIdEt = (EditText) (posIdView
                .findViewById(R.id.transactqueryMsgTimeTv));
        posIdEt.setHint("");

        //订单号
        View orderIdView = findViewById(R.id.transact_orderId);
        TextView orderIdTv = (TextView) (orderIdView
                .findViewById(R.id.transactqueryMsgTv));
        orderIdTv.setText("订单编号");
        orderIdEt = (EditText) (orderIdView
                .findViewById(R.id.transactqueryMsgTimeTv));
        // Number-only input, which together with checkData's 4–32 length rule limits what the
        // optional order number can be.
        orderIdEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        orderIdEt.setHint("请填写交易订单号(选填)");
        orderIdEt.setFocusable(true);
        orderIdEt.setFocusableInTouchMode(true);
        orderIdEt.setClickable(true);

        Button transationBtn = (Button) findViewById(R.id.transation_btn_next);
        transationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkData() == false) {
                    return;
                }
                // A new search always restarts at offset 1, which makes onRequestSuccess open a
                // fresh result view instead of appending.
                offsetCurrent = 1;
                oneTime = true;
                queryData(UserManager.getInstantce().getMerId(),
                        posIdEt.getText().toString(), DallanexTransactQuery.this,
                        String.valueOf(offsetCurrent));
            }
        });

        getTidAndStartQuery();

    }

    /**
     * 请求服务器查询交易记录
     *
     * @param merId         商户号
     * @param posId         终端号
     * @param listener      网络回调
     * @param currentOffset 查询起始位移量
     */
    final void queryData(String merId, String posId, NetListener listener, String currentOffset) {

        // A null terminal number becomes empty, which checkQueryData then rejects with a prompt to
        // connect the device.
        if (posId == null || TextUtils.isEmpty(posId)) {
            posId = "";
        }

        // Saved in UserManager before validation, so it is updated even when the query is
        // rejected.
        UserManager.getInstantce().setCurrentPosId(posId);
        String startTime = startEt.getText().toString();
        String endTime = endEt.getText().toString();
        if (checkQueryData(startTime, endTime, posId)) {
            httpController.showProgress("正在查询...", true);
            posIdCurrent = posId;
            String orderNo = orderIdEt.getText().toString();

            // Appending 000000 and 235959 turns the dates into timestamps that cover both end days
            // in full. Each page asks for 5 rows starting at currentOffset.
            String[][] reqValues = {
                    {"mobileId",
                            UserManager.getInstantce().getUserMobile()},
                    {"beginDate", startTime.replace("-", "") + "000000"},
                    {"endDate", endTime.replace("-", "") + "235959"},
                    {"merType", "0"},
                    {"traceNo", GlobalUtil.getPostRpid()},
                    {"OSType", "AND"},
                    {"appType", "PER"},
                    {"offset", currentOffset},
                    {"count", String.valueOf(5)},
                    {"posId", posId},
                    {"posLocation", ((UmpAppliction) viewManageactivity.getApplication()).getFormatLocation()},
                    {"orderNo", orderNo}
            };

            ArrayList reqPairs = HttpDataReqUtil.getReqPairs("401005", reqValues);
            httpController.httpRequest(REQUEST_ID_QUERYTRANSACT, reqPairs);

        }
    }

    @Override
    public boolean KeyDownCallback(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((UmpAppliction) viewManageactivity.getApplication()).removeHeadsetPlugReceiver();
            viewManageactivity.backView();
        }
        return false;
    }


    /**
     * 递归解析节点：叶子节点的值存入 map，Item 节点的内容加入 list
     *
     * @param node
     * @param map
     */
    private void getAllChildNode(ArrayList list, Node node, Map map) {
        // A node with exactly one child that has no children of its own counts as a leaf, and its
        // text is stored under its name. For example, a retCode element holding one text node puts
        // its value into the map.
        int length = node.getChildNodes().getLength();
        if (length == 1
                && !node.getChildNodes().item(0).hasChildNodes()) {
            map.put(node.getNodeName(), node.getFirstChild().getNodeValue());
            UmpLog.i(node.getNodeName() + ":" + node.getFirstChild().getNodeValue());
        } else if (length >= 1) {
            // Every child of a non-leaf node writes into one shared tempMap, and each child name
            // is mapped to that same map. For an Item holding amt and date leaves, tempMap becomes
            // one row map with those two values.
            Map tempMap = new HashMap();
            for (int i = 0; i < length; i++) {
                NodeList childNodes = node.getChildNodes();
                final Node child = childNodes.item(i);
                getAllChildNode(list, child, tempMap);
                map.put(childNodes.item(i).getNodeName(), tempMap);
            }
            // Only Item elements become rows in the list, in document order. Nodes with no
            // children, such as empty elements, add nothing.
            if("Item".equals(node.getNodeName())){
                list.add(tempMap);
            }
        }
    }

    public int getLenCurrentQuery() {
        return lenCurrentQuery;
    }

    private int lenCurrentQuery = 0;

    @Override
    public void onRequestFailure(QueuedRequest request) {

        // Skips all UI work once the hosting activity is gone or finishing.
        if (viewManageactivity == null || viewManageactivity.isFinishing()) {
            return;
        }

        httpController.closeWaiteDialog();
        UmpHttpController.onRequestFailureDo(viewManageactivity);

    }

    @Override
    public void onRequestSuccess(QueuedRequest request) {

        if (viewManageactivity == null || viewManageactivity.isFinishing()) {
            return;
        }

        httpController.closeWaiteDialog();

        UmpLog.i((String) request.result);

        final ArrayList list = new ArrayList();
        Map retMap = getResultMap((String) request.result, list);

        if (retMap == null) {
            GlobalUtil.showToast(viewManageactivity, "查询失败");
        } else if ("0000".equals(retMap.get("retCode"))) {
            // An empty first page shows a toast and returns without moving the offset. Once a page
            // has arrived, an empty later page falls through and appends nothing.
            if (lenCurrentQuery < 1 && oneTime) {
                Toast.makeText(viewManageactivity, "暂无匹配的交易记录", Toast.LENGTH_LONG).show();
                return;
            }
            // Offset 1 means a new search, so a new result view is built and shown and the footer
            // is wired. Any other offset appends the rows to the existing adapter.
            if(offsetCurrent == 1) {
                UmpLog.i("第一次加载界面");
                DallanexTransactQueryResult queryResultLayout = new DallanexTransactQueryResult(
                        viewManageactivity, DallanexFormLayout.QUERYLIST, list, posIdCurrent, outSideMerId);
                queryResultAdapater = queryResultLayout.getQueryResultAdapter();
                queryResultLv = queryResultLayout.getQueryResultListView();
                viewManageactivity.ForwardView(queryResultLayout);
                ((UmpAppliction) viewManageactivity.getApplication()).removeHeadsetPlugReceiver();
                initGetMoreBtn();

            }else{
                UmpLog.i("查询更多更新数据");
                queryResultAdapater.appendItems(list);
            }
            hideGetMoreBtn((String) resultMap.get("isEnd"));
            UmpLog.i("计算位移量:" + offsetCurrent + "+" + lenCurrentQuery +
                    "=" + (offsetCurrent + lenCurrentQuery));
            // The next page starts where this one ended: a first page of 5 rows moves the offset
            // from 1 to 6.
            offsetCurrent += lenCurrentQuery;
            oneTime = false;

        } else if ("001100B1".equals(retMap.get("retCode"))) {//未绑定设备，先进行绑定设备

            // The binding path needs a device already detected. Type 2 builds a new trace number
            // and location and its own bind request, and other types reuse the data the device
            // callback supplied.
            if(bindHelp != null){

                if(currentDeviceType == 2){
                    traceNo = GlobalUtil.getPostRpid();
                    location = ((UmpAppliction) activity
                            .getApplicationContext()).getFormatLocation();
                    ArrayList bindPairs = SwipeKeyHelper.buildBindRequestPairs(viewManageactivity, traceNo, terId, location, "");
                    bindHelp.showIsBindingDialog(viewManageactivity, traceNo, terId, location, "", bindPairs);
                }else{
                    if(bindRequestData != null){
                        ArrayList params = SwipeBindController.buildBindParams(bindRequestData.traceNo,
                                bindRequestData.terId, bindRequestData.location, bindRequestData.extraData);
                        bindHelp.showIsBindingDialog(viewManageactivity,bindRequestData.traceNo ,bindRequestData.terId , bindRequestData.location,
                                bindRequestData.extraData, params);
                    }else{
                        UmpLog.e("需要绑定但是处理异常");
                    }
                }

            }else{
                Toast.makeText(viewManageactivity, (String) retMap.get("retMsg"), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(viewManageactivity, (String) retMap.get("retMsg"), Toast.LENGTH_LONG).show();
        }
    }

    //释放资源
    public void releaseDevice(){
        // Null only if detection never started. Because the constructor starts detection, this
        // guard protects calls made during construction.
        if(deviceCheckHelp != null){
            deviceCheckHelp.release();
        }
    }




}
