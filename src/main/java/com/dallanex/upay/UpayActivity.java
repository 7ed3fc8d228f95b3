/*
 * Drives the home screen of the app. It takes the function list from the launching intent and puts
 * the 02003 and 02004 entries first. It keeps or drops the 02005 entry by its status, appends the
 * 12387 device-purchase entry, then hands status-1 entries to FunctionDownloadHelp and drops
 * entries whose status is 3 or outside 1–6. The result feeds HomeFunctionAdapter, and onNewIntent
 * runs the same pipeline again when a new list arrives. The buttons, back key and menu key lead to
 * ViewManageActivity, a confirmation dialog or the sliding drawer, and a missing user mobile
 * number sends the user to the login screen.
 */
package com.dallanex.upay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.itron.protol.android.BLECommandController;
import com.dallanex.creditcard.twodimension.CaptureStatus;
import com.dallanex.upay.adapter.HomeFunctionAdapter;
import com.dallanex.upay.data.FunctionBean;
import com.dallanex.upay.data.SignNameImageCacheStrManager;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.functionload.FunctionDownloadHelp;
import com.dallanex.upay.functionload.IFunctionViewUpdate;
import com.dallanex.upay.net.ImageLoader;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.UMPTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Home screen. It lists the functions passed in the "functions" extra, reordered and filtered,
 * plus a locally added device-purchase entry. It closes itself when the "com.dallanex.upay.exit"
 * broadcast arrives.
 */
public class UpayActivity extends UmpBaseActivity implements View.OnClickListener,IFunctionViewUpdate
{
    private ImageButton logoff_btn;
    private ImageButton transaction_btn;
    private ImageButton more_btn;
    private ImageButton msg_center_btn;
    
    private ListView functionListView;
    
    private HomeFunctionAdapter functionAdapter;
    private UMPTextView scrollTextView;
    private LinearLayout scrollLinear;
    
    FunctionDownloadHelp functionLoadHelper;
    
    private final String TAG = "UpayActivity";
    
    List functions = null;
    private String scrollMesg;
    private ImageLoader imageLoader;
    private Context mContext;
    //扫码APPID
    public static final String APPID_DECODEPAY="02005";
    public static final String APPID_SBAN="02004";
    //支付APPID
    private static final String APPID_PAY="02003";
    //U刷申购APPID
    private static final String APPID_BUYDEVICE="12387";
    
    private SlidingDrawer drawerMenu;
    Button drawerHandle;
    
    public static final int REQ_DECODEBUY=98;
    private final int item_id_index=1077248;
    
    private int[] bgColors = new int[]{Color.rgb(152,11,161),Color.rgb(2,147,164),Color.rgb(240,63,21),
        Color.rgb(106,181,28),Color.rgb(186,29,74),Color.rgb(198,124,183),Color.rgb(37,116,234),
        Color.rgb(1,134,15)};
    private int[] randomIndex = new int[bgColors.length];
    private int unableColor = Color.rgb(187,187,187);
    private int firstItemColor = Color.rgb(46,137,242);
    private List itemLayouts = new ArrayList();
    
    /**
     * Unregisters itself before finishing, so the same registration made in initReceiver is
     * removed exactly once on this path; startLoginPage is the other place that unregisters it.
     */
    BroadcastReceiver receiver= new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
        	unregisterReceiver(this);
            finish();
        }
    };
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        uploadingSignNameCache();
        setContentView(R.layout.upay_layout);
        imageLoader = new ImageLoader(this);
        functions = getIntent().getParcelableArrayListExtra("functions");
        // Must be created before checkCacheCodeFile runs, because that method calls
        // initFunctionBean on this helper for every status-1 entry.
        functionLoadHelper = new FunctionDownloadHelp(this,this);
        scrollMesg = getIntent().getStringExtra("scrollMesg");
        // addLocalFunction runs before checkCacheCodeFile, so the appended device-purchase entry
        // (status 1) is also passed to initFunctionBean.
        addLocalFunction();
        checkCacheCodeFile(functions);
        initReceiver();
        initView();
    }
    
    /**
     * Replaces the functions field with the sorted list, applies the 02005 rules, then appends the
     * purchase entry last, so it always follows the sorted functions. It reads from the list
     * without a null check, so the list passed in has to be present.
     */
    private void addLocalFunction() 
    {
        functions=formateListSort(functions);
        operDecodePay(functions);
        FunctionBean bean = new FunctionBean();
        bean.setType("2");
        bean.setId(APPID_BUYDEVICE);
        bean.setStatus(1);
        bean.setName("U刷申购");
        bean.setDescription("关注硬件动态");
        bean.setIconUrl("ump_buydevice");
        functions.add(bean);
    }
    /**支付功能排在首位，02004功能其次，其余按原顺序排在后面
     */
    public static List  formateListSort(List list)
    {
        // Rebuilds the list in a new ArrayList and changes the description and icon of the 02003
        // and 02004 beans in place. For example, [A, 02004, B, 02003] gives [A] then [A, B], then
        // 02003 is inserted at 0 to give [02003, A, B], and 02004 is inserted at 1 to give [02003,
        // 02004, A, B]. A null or empty list is returned unchanged.
        List sortedList = null;
        if(list!=null&&list.size()>0)
        {
            int sbanIndex =-1;
            sortedList = new ArrayList(list.size());
            boolean hasPay = false;
            for(int i=0;i<list.size();i++)
            {
                FunctionBean bean = (FunctionBean)list.get(i);
                if(APPID_PAY.equals(bean.getId()))
                {
                    bean.setDescription("信用卡付款资金更灵活");
                    bean.setIconUrl("ump_pay");
                    // Each 02003 bean goes to the front, so if there are several, the last one
                    // seen ends up first.
                    sortedList.add(0,bean);
                    hasPay = true;
                }else if(APPID_SBAN.equals(bean.getId()))
                {
                    bean.setDescription("随时查看财富积累");
                    bean.setIconUrl("ump_sban");
                    // Only the index is recorded, so if 02004 occurs more than once, only the last
                    // one is put back into the result.
                    sbanIndex = i;
                }else
                {
                    sortedList.add(bean);
                }	
            }
            if(sbanIndex>-1)
            {
                if(hasPay&&list.size()>1)
                {
                    sortedList.add(1,list.get(sbanIndex));
                }else
                {
                    sortedList.add(0,list.get(sbanIndex));
                }
            }
            return sortedList;
    
        }
        return list;
    }
    
    final void loadViewInViewManageActivity(int index){
        Intent intent=new Intent(this,ViewManageActivity.class);
        intent.putExtra("loadtype", index);
        startActivity(intent);
    }
    
    
    /**
     * Handles only the first 02005 entry. With status 1 it becomes type "2" and gets its text and
     * icon; with any other status it is removed.
     */
    private void operDecodePay(List list) 
    {
        for(int i=0;i<list.size();i++)
        {
            FunctionBean bean = (FunctionBean) list.get(i);
            if(APPID_DECODEPAY.equals(bean.getId()))
            {
                
                if(bean.getStatus()==1)
                {
                    bean.setType("2");
                    UmpLog.i("扫码模块正常");
                    bean.setDescription("快捷随心，一扫即付");
                    bean.setIconUrl("ump_decodepay");
                }else
                {
                    // Removing while looping by index is fine here only because the break that
                    // follows ends the loop at once.
                    list.remove(i);
                }
                break;
            }
        }

    }
    
    
    private void startDecodePay(String orderNo,String orderType) {
    Intent intent=new Intent(UpayActivity.this,FunctionInActivity.class);
    intent.putExtra(FunctionInActivity.KEY_TYPE, FunctionInActivity.TYPE_DECODEPAY);
    intent.putExtra(FunctionInActivity.KEY_ORDER, orderNo);
    intent.putExtra(FunctionInActivity.KEY_ORDER_TYPE, orderType);
    startActivity(intent);
    
    }
    
    
    private void uploadingSignNameCache(){
        mContext = this;
        SignNameImageCacheStrManager manager = SignNameImageCacheStrManager.getInstance(mContext);
        if(manager != null){
            manager.uploadingSignNameCache();
        }else{
            UmpLog.i(TAG, "uploadingSignNameCache：签名缓存管理器manager为null");
        }
    }
    
    /**
     * Collects the entries to drop and removes them all after the iteration, so the list is never
     * changed while its iterator is still walking it.
     */
    public void checkCacheCodeFile(List list)
    {
        if(list!=null)
        {
            List listDel = new ArrayList() ;
            Iterator it = list.iterator();
            while(it.hasNext()) 
            {
                FunctionBean bean = (FunctionBean)it.next();
                if(APPID_DECODEPAY.equals(bean.getId()))
                {
                    // The 02005 entry is never passed to initFunctionBean and never filtered by
                    // status here; operDecodePay has already decided whether it stays.
                    continue;
                }
                if(bean.getStatus()==1)
                {
                    functionLoadHelper.initFunctionBean(bean);
                }else if(bean.getStatus()==3)
                {
                    // A status of 3 is a known status, so the check below does not add the bean a
                    // second time.
                    listDel.add(bean);
                }
                if(!isKnowedStatus(bean.getStatus()))
                {
                listDel.add(bean);
                }
            }
            list.removeAll(listDel);
        }
    }
    public void initReceiver(){
        
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.dallanex.upay.exit");
        // Only senders holding the "com.dallanex.upay.sendexit" permission can deliver the exit
        // broadcast.
        registerReceiver(receiver, filter,"com.dallanex.upay.sendexit",null);
    }
    public void initView(){
        msg_center_btn=(ImageButton)findViewById(R.id.msg_center_btn);
        msg_center_btn.setOnClickListener(this);
        transaction_btn=(ImageButton)findViewById(R.id.trade_search_btn);
        transaction_btn.setOnClickListener(this);
        logoff_btn=(ImageButton)findViewById(R.id.logoff_btn);
        logoff_btn.setOnClickListener(this);
        more_btn=(ImageButton)findViewById(R.id.more_btn);
        more_btn.setOnClickListener(this);
        scrollTextView=(UMPTextView)findViewById(R.id.scrolltextview);
        scrollTextView.setText(scrollMesg+"                                                                       ");
        scrollLinear = (LinearLayout) findViewById(R.id.footer); 
        scrollLinear.setOnClickListener(new ViewManageClickListener(this));
        
        drawerHandle = (Button) findViewById(R.id.drawer_handle);
        drawerMenu = (SlidingDrawer) findViewById(R.id.drawer_menu);
        drawerMenu.setOnDrawerCloseListener(new DrawerCloseListener(this));
        drawerMenu.setOnDrawerOpenListener(new DrawerOpenListener(this));
        
	    functionListView = (ListView) findViewById(R.id.upay_function_listview);
        functionAdapter = new HomeFunctionAdapter(functions, this);
        functionListView.setAdapter(functionAdapter);
        functionListView.setOnItemClickListener(listener);
        functionListView.clearFocus();
    }
    
    /**
     * The status values counted as known. The int is unboxed and compared by value, so the order
     * of this array only affects how long the scan takes.
     */
    Integer[] states = new Integer[]{1,4,3,2,5,6};
    
    public boolean isKnowedStatus(int status){
        boolean isKnow = false;
        for(int i=0;i<states.length;i++)
        {
            if(states[i]==status)
            {
                isKnow=true;
                break;
            }
        }
        return isKnow;
    }
    

    
    AdapterView.OnItemClickListener listener = new FunctionItemClickListener(this);
    
    /**
     * Builds a non-cancelable confirm dialog. The caller's listener handles OK and
     * DialogDismissListener handles Cancel, so back presses and taps outside the dialog do not
     * close it.
     */
    public void logout(String msg,DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok,listener);
        builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(this));
        builder.setCancelable(false);
        builder.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the request started with code 98. SUCCESS and MANNUL both start
        // FunctionInActivity with the returned string as the order number and differ only in the
        // order type. Any other status, or a missing result intent, is only logged.
        if(requestCode==REQ_DECODEBUY){
            
            if(data!=null){
                String message=data.getStringExtra("INTENT_KEY_RESULT");
                CaptureStatus status=(CaptureStatus) data.getSerializableExtra("Intent_key_staus");
                if(status==(CaptureStatus.SUCCESS)){
                    UmpLog.i("扫码结果："+message);
                    startDecodePay(message,FunctionInActivity.ORDER_TYPE_DECODE);
                    
                }else if(status==CaptureStatus.MANNUL){
                    UmpLog.i("手动输入方式");
                    startDecodePay(message,FunctionInActivity.ORDER_TYPE_MANUAL);
                }else{
                    UmpLog.i("扫码失败");
                }
                
            }else{
                UmpLog.i("扫码失败");
            }
            
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Each button opens ViewManageActivity with its own loadtype: 3 for messages, 2 for trade
        // search and 1 for more. The log-off button only asks for confirmation here.
        if (v.getId() == R.id.msg_center_btn) {
            loadViewInViewManageActivity(3);
        }else if (v.getId() == R.id.trade_search_btn) {
            loadViewInViewManageActivity(2);
        }else if (v.getId() == R.id.logoff_btn) {
            logout("确定要注销吗？",new LogoutClickListener(this));
        }else if (v.getId() == R.id.more_btn) {
            loadViewInViewManageActivity(1);
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back shows an exit confirmation instead of closing the activity, and Menu toggles the
        // drawer. Both keys are consumed by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            logout("确定要离开U刷吗?",new ExitClickListener(this));
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {  
            if(drawerMenu!=null){
                if(!drawerMenu.isOpened()){
                    drawerMenu.open();
                }else{
                    drawerMenu.close();
                }
            }
        } else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    /**
     * Rebuilds the list only when the new intent carries functions and initView has already run,
     * repeating the sort, local-entry and cache-check steps from onCreate. A new adapter is set
     * because the functions field now points to a different list object.
     */
    @Override
    protected void onNewIntent(Intent intent){
        uploadingSignNameCache();
        ArrayList list = intent.getParcelableArrayListExtra("functions");
        if(list!=null&&functionAdapter!=null&&functionListView!=null){
            functions = list;
            addLocalFunction();
            checkCacheCodeFile(functions);
            functionAdapter = new HomeFunctionAdapter(functions, this);
            functionListView.setAdapter(functionAdapter);
        }
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases any BLE controller instance that GetInstance returns, after the base destroy
        // call.
        BLECommandController controller = BLECommandController.GetInstance(this,null);
        if (controller!=null) {
            UmpLog.i("释放可能存在的蓝牙资源占用");
            controller.release();
        }
    }
    
    /**
     * Unregisters the exit receiver before finishing, the counterpart of the unregister done
     * inside the receiver itself.
     */
    public void startLoginPage() {
        Intent intent = new Intent(UpayActivity.this, UpayLoginActivity.class);
        startActivity(intent);
        unregisterReceiver(receiver);
        finish();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
       // Checked on every resume, so the user is sent to login whenever UserManager has no mobile
       // number.
       if(TextUtils.isEmpty(UserManager.getInstantce().getUserMobile()))
       {
           UmpLog.i("登录手机号为空需要重新登录");
           startLoginPage();
       }
    }
    
    /**
     * Implements IFunctionViewUpdate. It always sets the name, but it changes the status icon only
     * for type "1": 2 shows paused, 3 shows offline, and 4 and 5 clear it. Other statuses leave
     * the current image in place.
     */
    @Override
    public void updateItemView(View view,FunctionBean bean) {
         //更新状态
        ImageView statusIv = (ImageView) view.findViewById(R.id.upay_status);
        //更新图标
        ImageView iconIv = (ImageView) view.findViewById(R.id.funciontIconIv);
        //更新进度条
        ImageView progressIv = (ImageView) view.findViewById(R.id.upay_download_progress);
        //名称
        TextView nameTv = (TextView) view.findViewById(R.id.functionNameTv);
        nameTv.setText(bean.getName());
        String type = bean.getType();
        int status = bean.getStatus();
        if("1".equals(type))
        {
            switch(status)
            {
            case 2:
            statusIv.setImageResource(R.drawable.fun_status_pause);
            break;
            case 3:
            statusIv.setImageResource(R.drawable.fun_status_offline);break;
            case 4:
            statusIv.setImageDrawable(null);
            break;
            case 5:
            statusIv.setImageDrawable(null);
            break;
            default:
            break;
            }
            
        }
        // Once the item is no longer loading, the progress image is hidden and cleared, and the
        // status icon is shown for every status except 1.
        if(!bean.isLoadingFile())
        {
            progressIv.setVisibility(View.GONE);
            progressIv.setImageDrawable(null);
            if(status!=1)
            {
                statusIv.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
}
