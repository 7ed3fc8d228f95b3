/*
 * Builds the payment-failed screen entirely in code. A title bar shows errorTitle and has a back
 * button that calls backView on the host FunctionInActivity. Below it, a RelativeLayout holds an
 * icon with a red failure message, a bordered box showing errorContent in a read-only field
 * labelled 描述, and a notice text pinned to the bottom. getEdtLine builds the labelled field row
 * that initFailedView places in that box. Child placement relies on view ids: the box sits below
 * the message row by referring to that row's id.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.Utils;

/**
 * ClassName: PayFailedView
 * Description: 付款失败视图类
 */
public class PayFailedView extends DallanexBaseLayout {
    Context context;

    // id定义
    private static final int id_mistake_edt = 0x3006;

    public PayFailedView(Context context, String errorTitle, String errorContent) {
        super(context);
        // This must be assigned before initFailedView runs, because every child view and every dp
        // conversion uses it.
        this.context = context;
        this.initFailedView(errorContent, errorTitle);
    }

    /**
     * Builds a horizontal row that splits its width 1:3 between the label and the field. Both have
     * width 0 and share the space by weight, so of 400px left after the label's 10dp margin, the
     * label gets 100px and the field 300px.
     */
    private View getEdtLine(String labelText, int editId, String editText) {
        LinearLayout contentll = new LinearLayout(context);
        contentll.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.setMargins(DipPixChange.dip2px(context, 10), 0, 0, 0);
        textLp.weight = 1;
        TextView mistake_txt = new TextView(context);
        mistake_txt.setText(labelText);
        mistake_txt.setTextSize(18);
        mistake_txt.setTextColor(Color.BLACK);
        mistake_txt.setLayoutParams(textLp);

        LinearLayout.LayoutParams edtLp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        edtLp.weight = 3;
        EditText mistake_edt = new EditText(context);
        // The field cannot take focus, so it only displays editText and cannot be edited.
        mistake_edt.setFocusable(false);
        mistake_edt.setBackgroundColor(Color.TRANSPARENT);
        mistake_edt.setText(editText);
        mistake_edt.setId(editId);
        mistake_edt.setBackgroundColor(Color.TRANSPARENT);
        mistake_edt.setLayoutParams(edtLp);
        contentll.addView(mistake_txt);
        contentll.addView(mistake_edt);
        return contentll;
    }

    private void initFailedView(String errorContent, String errorTitle) {
        // 标题
        View title = this.initTitle("返回", "bk_on", "bk_off", errorTitle);
        this.addView(title);
        // 标题栏中的返回按钮
        Button back = (Button) title.findViewById(id_title_btn);
        // The host context must be a FunctionInActivity, otherwise this cast throws
        // ClassCastException when the button is tapped.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	((FunctionInActivity) context).backView();
            }
        });

        RelativeLayout root = new RelativeLayout(this.context);
        // 文本内容
        LinearLayout textll = new LinearLayout(context);
        // Fixed id that the box below refers to through RelativeLayout.BELOW; changing one without
        // the other breaks the placement.
        textll.setId(0x7007);
        RelativeLayout.LayoutParams rlp = Utils.R_FW();
        rlp.topMargin = DipPixChange.dip2px(context, 20);
        // The left margin is converted from dp, while the right and bottom margins are given as 10
        // raw pixels.
        rlp.setMargins(DipPixChange.dip2px(context, 10), rlp.topMargin, 10, 10);
        textll.setGravity(Gravity.CENTER);
        textll.setLayoutParams(rlp);
        LinearLayout.LayoutParams wrapLp = Utils.L_WW();
        ImageView img = new ImageView(context);
        img.setLayoutParams(wrapLp);
        img.setImageResource(Utils.getDrawableID(context, "cry"));
        textll.addView(img);
        // The text gets its own params object rather than sharing the icon's.
        wrapLp = Utils.L_WW();
        TextView text = new TextView(context);
        text.setLayoutParams(wrapLp);
        text.setTextColor(Color.RED);
        text.setText("抱歉，支付失败！");
        text.setTextSize(22);
        textll.addView(text);
        root.addView(textll);

        // 列表背景
        RelativeLayout.LayoutParams rlps = Utils.R_FW();
        rlps.setMargins(DipPixChange.dip2px(context, 10), 0, DipPixChange.dip2px(context, 10), 0);
        // Places the description box directly under the icon-and-message row.
        rlps.addRule(RelativeLayout.BELOW, 0x7007);
        LinearLayout llItem = new LinearLayout(context);
        llItem.setBackgroundResource(Utils.getDrawableID(context, "list_bg"));
        llItem.setLayoutParams(rlps);
        root.addView(llItem);

        LinearLayout.LayoutParams lineLp = Utils.L_FW();

        View line = getEdtLine("描述", id_mistake_edt, errorContent);
        line.setLayoutParams(lineLp);
        llItem.addView(line);

        RelativeLayout.LayoutParams rl_params = Utils.R_WW();
        //设置margin间距
        rl_params.setMargins(DipPixChange.dip2px(context, 10), 0, 10, 10);
        //设置到底部显示
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The notice text comes from a string resource and is anchored to the bottom of root by
        // the rule above, independent of the box.
        View notice = initNoticeView(context.getResources().getString(R.string.ump_notice_getpay_text1));
        notice.setLayoutParams(rl_params);
        root.addView(notice);

        this.addView(root);
    }
}
