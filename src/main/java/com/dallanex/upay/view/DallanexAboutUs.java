/*
 * Builds the about screen: it inflates the about_us layout and adds a title bar whose back action
 * returns to the root view. It then fills a list with four label rows, each paired by index with a
 * detail value, one of which is the app version. Tapping a row forwards to a
 * DallanexMsgCenterDetail view showing that row's label and detail. The constructor calls initView
 * once, which fills msgList and detailList before the click listener can read them.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.AboutUsAdapter;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;

import java.util.ArrayList;

/**
 * ClassName: DallanexAboutUs 
 * Description: 关于我们界面
 */
public class DallanexAboutUs extends DallanexBaseLayout {
	/**
	 * Four row ids handed to AboutUsAdapter in this order, one for each entry of msgList and
	 * detailList; the array position is what ties an id to a row.
	 */
	private final int id_login = 3354645;
	private final int id_getpay = 3544646;
	private final int id_swpie = 3542647;
	private final int id_transact_query = 3514648;
	final ViewManageActivity viewManageactivity;
	/**
	 * Row labels and their details: entry i of msgList belongs with entry i of detailList, so both
	 * lists must keep the same length and order.
	 */
	ArrayList msgList;
	ArrayList detailList;
	
    public DallanexAboutUs(ViewManageActivity viewManageactivity) {
        super(viewManageactivity);
        this.viewManageactivity = viewManageactivity;
        this.initView(viewManageactivity);
    }

    /**
     * description 监听列表
     * @param listView
     */
	private void initListListener(ListView listView) {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes both lists, so the label and its detail reach the
				// detail view together, with the screen title as the last argument.
				if (msgList.size() >= position) {
					viewManageactivity.ForwardView(new DallanexMsgCenterDetail(
							viewManageactivity, (String) msgList.get(position),
							(String) detailList.get(position), "关于我们"));
				}
			}
		});
	}
    
    /**
     * description 初始化视图更新所有listView
     * @param context
     */
	public View initView(Context context){
		//添加返回标题栏
        View allView = View.inflate(context, R.layout.about_us, null);
        
        this.initTopTitleView(context, allView, "关于我们",
				new OnClickListener() {
					public void onClick(View v) {
						viewManageactivity.backRootView();
					}
				});
        
        //设置消息列表
        ListView listView = (ListView)allView.findViewById(R.id.aboutUsListLv);
        
        listView.setDivider(context.getResources().getDrawable(R.drawable.list_line2));
		
        msgList = new ArrayList();
		msgList.add("名称");
		msgList.add("版本号");
		msgList.add("客服电话");
		msgList.add("版权所有");
		
		detailList  = new ArrayList();
		detailList.add("示例支付手机客户端个人版");
		// The version is shown with a leading v, so a version name of 1.2 displays as v1.2; it is
		// read each time the view is built.
		detailList.add("v"+GlobalUtil.getVersionName(viewManageactivity));
		detailList.add("400-000-0000");
		detailList.add("示例科技有限公司");
		
		listView.setAdapter(new AboutUsAdapter(
				context,
				msgList,
				detailList, 
				new long[]{id_login,
						   id_getpay,
						   id_swpie,
						   id_transact_query}));
		
		this.initListListener(listView);

        this.addView(allView);
        // Returns this layout, which now holds the inflated view, rather than allView itself.
        return this;
    }
}
