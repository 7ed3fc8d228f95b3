/*
 * Shows a recommended-apps screen: a title bar whose back action returns to the root view, and a
 * list of two apps. The list is built from four parallel lists holding icon name, title,
 * description and web address. Tapping a row opens the address at that position through an
 * ACTION_VIEW intent. initView fills the lists and stores the context that the click listener
 * later uses, so it must run before any tap.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.RecommendAppAdapter;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;

import java.util.ArrayList;

/**
 * ClassName: DallanexAppRecommend 
 * Description: 应用推荐界面
 */
public class DallanexAppRecommend extends DallanexBaseLayout {
	private final int id_charge = 2354645;
	private final int id_yxb = 2354646;
	
	final ViewManageActivity viewManageactivity;
	/**
	 * Set in initView and read by the click listener; it stays null until initView has run.
	 */
	Context context;
	
	/**
	 * These are parallel lists: index i in each describes the same app, and urlList is read by
	 * position on tap, so entries must be added in the same order across all four.
	 */
	private final ArrayList iconList = new ArrayList();
	private final ArrayList nameList = new ArrayList();
	private final ArrayList detailList = new ArrayList();
	final ArrayList urlList = new ArrayList();
	
    public DallanexAppRecommend(ViewManageActivity viewManageactivity) {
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
				openWeb(context,(String)urlList.get(position));
			}
		});
	}
	 
	/**
	 * Wraps the URL in an ACTION_VIEW intent and starts it from the given context; if no activity
	 * can handle it, startActivity throws ActivityNotFoundException.
	 */
	final void openWeb(Context context,String url){
		Uri uri = Uri.parse(url);  
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		context.startActivity(it);
	}
    /**
     * description 初始化视图更新所有listView
     * @param context
     */
	public View initView(final Context context){
		this.context = context;
		//添加返回标题栏
        View allView = View.inflate(context, R.layout.more_things, null);
        
        this.initTopTitleView(context, allView, "应用推荐",
				new OnClickListener() {
					public void onClick(View v) {
						viewManageactivity.backRootView();
					}
				});
        
        //设置消息列表
        ListView listView = (ListView)allView.findViewById(R.id.moreThingsListLv);
        
        listView.setDivider(context.getResources().getDrawable(R.drawable.list_line2));
		
        // Icons are given as drawable names in string form rather than as resource ids.
        iconList.add("yytj_charge");
        nameList.add("手机话费充值");
        detailList.add("随时、随地、快捷的进行手机话费充值");
        iconList.add("yytj_yxb");
        nameList.add("银信宝");
        detailList.add("覆盖多银行、多渠道的电子银行服务终端");
        
        urlList.add("http://www.appchina.com/app/com.dallanex.mcharge");
        urlList.add("http://www.appchina.com/app/com.dns.dallanex");
        
        // The id array supplies one id per row, in the same order as the lists.
        listView.setAdapter(new RecommendAppAdapter(
				context,
				iconList,
				nameList,
				detailList, 
				new long[]{id_charge,
						   id_yxb}));
		
		this.initListListener(listView);

        this.addView(allView);
        return this;
    }
}
