/*
 * Shows one message's title, optional time and body under a title bar whose back button returns to
 * the previous view. Both constructors store the activity and then call initView, and the shorter
 * one passes an empty time so the time row is hidden.
 */
package com.dallanex.upay.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;

public class DallanexMsgCenterDetail extends DallanexBaseLayout {

    ViewManageActivity viewManageactivity;

    public DallanexMsgCenterDetail(ViewManageActivity context, String title,
            String time, String msg, String topTitle) {
        super(context);
        viewManageactivity = context;
        initView(title, time, msg, topTitle);
    }

    /**
     * 不显示时间的消息详情页面
     * 
     * @param context
     * @param title 消息标题
     * @param msg 消息内容
     * @param topTitle 顶部标题
     */
    public DallanexMsgCenterDetail(ViewManageActivity context, String title,
            String msg, String topTitle) {
        super(context);
        viewManageactivity = context;
        initView(title, "", msg, topTitle);
    }

    /**
     * Inflates the detail layout, fills its three text views, adds it to this layout and returns
     * this.
     */
    public View initView(String title, String time, String msg, String topTitle) {
        View msgCenterDetailView = View.inflate(viewManageactivity,
                R.layout.message_center_detail, null);
        initTopTitleView(viewManageactivity, msgCenterDetailView, topTitle,
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        viewManageactivity.backView();
                    }
                });

        TextView tv = (TextView) msgCenterDetailView
                .findViewById(R.id.msgcenterDetailTitleTv);
        tv.setText(title);
        // Title and body are set to multi-line so long text wraps instead of being cut to one
        // line.
        tv.setSingleLine(false);
        tv = (TextView) msgCenterDetailView
                .findViewById(R.id.msgcenterDetailTimeTv);
        // A null or empty time hides the row with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(time)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(time);
        }
        
        tv = (TextView) msgCenterDetailView
                .findViewById(R.id.msgcenterDetailTv);
        tv.setSingleLine(false);
        // Turns "_n" into a newline and "_t" into a tab, e.g. "a_nb" shows as two lines. A null
        // msg (no content tag) leaves the body empty.
        if (msg != null) {
            tv.setText(msg.replace("_n", "\n").replace("_t", "\t"));
        }

        // Added only after all fields are filled, so the view is complete when attached.
        addView(msgCenterDetailView);
        return this;
    }
}
