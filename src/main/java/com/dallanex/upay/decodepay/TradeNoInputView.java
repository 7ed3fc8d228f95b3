/*
 * Builds the screen where the user enters a U付 order number, made of a title bar and a table row
 * with a numeric input field, followed by a next-step button. When the button is clicked, the text
 * is checked with checkUpayOrderNo. If the check passes, the order number and an order type are
 * put on the hosting activity's intent and the activity forwards to its decode-pay view; otherwise
 * a toast asks for a correct number.
 */
package com.dallanex.upay.decodepay;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.Utils;

public class TradeNoInputView extends DallanexBaseLayout {
    /**
     * Read inside the click listener at click time, so the check always sees the text as it is
     * when the button is pressed.
     */
    EditText et_orderNo;
    private Button payBtn;

    public TradeNoInputView(final FunctionInActivity activity) {
        super(activity);
        setOrientation(LinearLayout.VERTICAL);
        View tv = getTopTitleView(activity, "输入订单");
        addView(tv);

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = Utils.L_FF();
        // Ten dp on each side is converted to pixels for the device's density before it is used as
        // a margin.
        lp.setMargins(DipPixChange.dip2px(activity, 10), 0, DipPixChange.dip2px(activity, 10), 0);
        ll.setLayoutParams(lp);

        TableLayout layoutTabMain = new TableLayout(activity);
        layoutTabMain.setBackgroundResource(Utils.getDrawableID(activity, "list_bg"));
        // Column index 1 may both stretch and shrink, so the second cell of each row takes up
        // whatever width is left over.
        layoutTabMain.setColumnStretchable(1, true);
        layoutTabMain.setColumnShrinkable(1, true);
        LinearLayout.LayoutParams lpTableLayout = Utils.L_FW();
        lpTableLayout.setMargins(DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(activity, 20), DipPixChange.dip2px(activity, 10), 0);
        layoutTabMain.setLayoutParams(lpTableLayout);
        TableRow ttr = getTextAndEditTableRow(activity);
        et_orderNo = setTextAndEdit(ttr, "U付订单号", "");
        // The numeric input type only selects the keyboard; the value is still validated again
        // when the button is clicked.
        et_orderNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_orderNo.setHint("请输入U付订单号");
        layoutTabMain.addView(ttr);
        payBtn = GlobalUtil.getNextStepButton(activity);
        payBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderStr = et_orderNo.getText().toString();
                if (!checkUpayOrderNo(orderStr)) {
                    GlobalUtil.showToast(activity, "请输入正确U付订单号");
                } else {
                    // The extras are added to the intent the activity was started with, not to a
                    // new Intent, so the next view the activity shows can read them from that same
                    // intent.
                    activity.getIntent().putExtra("key_order", orderStr);
                    activity.getIntent().putExtra("key_order_type", "1");
                    activity.ForwardView(activity.getDecodePayView());
                }

            }
        });
        LinearLayout.LayoutParams lpbtn = Utils.L_FW();
        lpbtn.setMargins(DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(activity, 10), 0);
        payBtn.setLayoutParams(lpbtn);

        ll.addView(layoutTabMain);
        ll.addView(payBtn);
        addView(ll);
    }

    /**
     * TextUtils.isEmpty returns true for both null and "", so either of those returns false before
     * GlobalUtil.isNumber is called.
     */
    public static boolean checkUpayOrderNo(String orderNo) {
        if (!TextUtils.isEmpty(orderNo) && GlobalUtil.isNumber(orderNo)) {
            return true;
        }
        return false;
    }
}
