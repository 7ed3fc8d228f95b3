/*
 * Builds the reader purchase screen as a vertical stack: a title bar, then the standard scroll
 * view holding a single notice line.
 */
package com.dallanex.upay.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;

/**
 * ClassName: DallanexCardreaderBuy 
 * Description: U刷申购界面（首页本地功能 12387），标题栏加一条关注硬件动态的提示
 */
public class DallanexCardreaderBuy extends DallanexBaseLayout {

	public DallanexCardreaderBuy(FunctionInActivity activity) {
		super(activity);
		// 标题栏的返回按钮回到根视图，本页就是根视图，所以直接退出
		View titleView = getTopTitleView(activity, "U刷申购");
		addView(titleView);

		ScrollView scrollView = getStandardScrollView();
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// The notice goes inside a vertical LinearLayout rather than straight into the ScrollView,
		// because a ScrollView hosts only one direct child.
		content.addView(initNoticeView("关注硬件动态"));
		scrollView.addView(content);
		addView(scrollView);
	}
}
