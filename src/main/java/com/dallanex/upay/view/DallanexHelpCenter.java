/*
 * Builds the help screen: a list of help topics, where tapping one opens a page with its
 * explanation. initData fills two parallel lists, titles and detail texts, so that the same index
 * refers to the same topic in both. initView inflates the layout and adds a title bar whose back
 * action returns to the root view. It then binds the titles to a MoreThingsAdapter and, on a tap
 * at position i, forwards to a DallanexMsgCenterDetail built from title i and detail i. The
 * constructor must call initData before initView, because the adapter and the click handler read
 * both lists.
 */
package com.dallanex.upay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.MoreThingsAdapter;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多帮助页面类
 *
 */
@SuppressLint("ViewConstructor")
public class DallanexHelpCenter extends DallanexBaseLayout {
	
	/**
	 * Topic titles; the entry at each index belongs with the detail text at the same index in
	 * detailList.
	 */
	ArrayList<String> msgList;
	/**
	 * Created here once, whereas msgList is recreated on every initData call and detailList is
	 * only appended to.
	 */
	List<String> detailList = new ArrayList<String>();
	final ViewManageActivity viewManageactivity;
    public DallanexHelpCenter(ViewManageActivity viewManageactivity) {
        super(viewManageactivity);
        this.viewManageactivity = viewManageactivity;
        initData();
        initView(viewManageactivity);
    }

    
	/**
	 * 初始化页面所要显示的数据
	 */
	public void initData() {
		// Seven titles, added in the same order as the seven detail texts below, which keeps the
		// two lists aligned by position.
		msgList=new ArrayList<String>();
		msgList.add("用户登录");
		msgList.add("我要付款");
		msgList.add("银行卡资金归集签约");
		msgList.add("余额查询");
		msgList.add("客户端与刷卡器交互");
		msgList.add("交易电子签名");
		msgList.add("交易定位");
		detailList.add("\t\t请输入您在U付个人版https://www.payportal.example注册时所填写的账号和密码（本版本仅支持手机号和密码组合登录，如邮箱注册请进行手机号绑定），进行登录。");
		detailList.add("支持带银联标识的银行卡付款\n付款流程：\n" +
			  ">用户在客户端选择付款商户，并输入付款金额；\n" +
			  ">手机号默认为登录手机号，用户也可修改，但为必填项；\n" +
			  ">姓名和备注为选填项，建议填写，方便收款商户知晓资金来源；\n" +
			  ">查看付款商户、金额、手续费是否正确，选择付款类型；\n" +
			  ">等待刷卡器和客户端验证通过后，在刷卡器上刷卡并根据提示输入密码和提交数据；\n" +
			  ">请在客户端进行电子签名，完成交易；\n" +
			  ">可查看付款单和交易定位。"
		);
		detailList.add("银行卡资金归集签约说明：\n" +
			  ">实现签约和付款分离，用户可以先付款后签约，也可以选择是否签约；\n" +
			  ">签约姓名和身份证号（X用*代替）须与银行卡预留信息一致；\n" +
			  ">签约成功后可用于其他业务付款服务（例：短信缴款）；\n" +
			  "支持银行：\n" +
			  ">资金归集目前仅支持以下8家银行的借记卡，分别是：工商银行、农业银行、建设银行、邮储银行、招商银行、民生银行、兴业银行、深发银行;" 
 
		);
		detailList.add("\t\t支持带有银联标识的借记卡余额查询。");
		detailList.add(
			  ">客户端在使用期间须打开定位功能（保证交易定位）和连接网络；\n" +
	    	  ">刷卡器分为带键盘刷卡器和MINI刷卡器；\n" +
	    	  ">刷卡器用Mini USB音频连接线或音频触头与手机设备连接；\n" +
	    	  ">客户端选择业务操作并等待提示，在刷卡器验证成功后：" +
	    	  "1.有键盘刷卡器根据提示在刷卡器上进行刷卡和输入密码，点击“确认”键提交数据 " +
	    	  "2.MINI刷卡器在刷卡器上刷卡后在客户端根据提示操作；\n" +
	    	  ">为保证刷卡成功率，建议话筒音量调整到50%以上。"
		
		);
		detailList.add("\t\t电子签名与银行卡背面的姓名一致，确保交易的可追踪性、不可抵赖性。");
		detailList.add("\t\t在各业务收据单中点击定位标识（大头针）可查看交易定位。");
		
	}
    /**
     * 初始化视图
     */
    @SuppressLint("InflateParams")
	public View initView(Context context) {
		// Inflated without a parent; it is attached to this layout at the end of the method.
		View view = View.inflate(context, R.layout.more_things, null);
		// 添加头部导航栏
		initTopTitleView(context,view,"使用帮助",new OnClickListener(){
			@Override
			public void onClick(View v) {
				viewManageactivity.backRootView();
			}
			
		});
		
		//初始化并绑定listview
		ListView listview=(ListView) view.findViewById(R.id.moreThingsListLv);
		//设置listview分割线
		listview.setDivider(context.getResources().getDrawable(R.drawable.list_line2));
		// The id fields declared at the bottom are set before the constructor body runs, so they
		// already hold their values when initView is called from it.
		listview.setAdapter(new MoreThingsAdapter(context,
				msgList,
				new long[]{id_login,id_getpay,id_fundcollect,id_pay,id_query,id_swipe,id_sign,12}));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes both lists, and "使用帮助" is passed as the header text
				// for the detail page.
				DallanexMsgCenterDetail detail=new DallanexMsgCenterDetail(
						viewManageactivity,
						msgList.get(position),
						detailList.get(position),
						"使用帮助");
				viewManageactivity.ForwardView(detail);
				
			}
		});
		// Returns this layout, not the inflated child view.
		this.addView(view);
		return this;
	}
	/**
	 * Ids handed to MoreThingsAdapter in the array built in initView.
	 */
	private final int id_login=3354645;
	private final int id_getpay=3544646;
	private final int id_fundcollect=3542647;
	private final int id_pay=3544655;
	private final int id_query=3514648;
	private final int id_swipe=3514649;
	private final int id_sign=3514650;
    
}
