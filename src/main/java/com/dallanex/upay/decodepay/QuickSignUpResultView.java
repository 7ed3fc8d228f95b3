/*
 * Shows a completed sign-up slip and can print it over Bluetooth. initView fills a six-row table
 * from dataMap, with identity and card numbers formatted by GlobalUtil, and adds the signature
 * bitmap. It also builds a parallel list of text lines. getPrintView then wraps a confirmation
 * note and a print button whose click passes that list to BluetoothChat.callPrinterModule. The
 * signature appears only on screen, not in the printed lines. Done finishes the activity.
 */
package com.dallanex.upay.decodepay;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.printer.BluetoothChat;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;
import java.util.Map;

public class QuickSignUpResultView extends DallanexBaseLayout {

	private Button rightBtn;
	FunctionInActivity context;
	private Map dataMap;
	public QuickSignUpResultView(FunctionInActivity context,Bitmap bmp,Map data) {
		super(context);
		this.context = context;
		dataMap = data;
		initView(bmp);
	}

	/**
	 * The click handler captures list and reads it only when the button is pressed.
	 */
	private View getPrintView(final ArrayList list){
	    final LinearLayout viewTmp = new LinearLayout(context);
        viewTmp.setOrientation(LinearLayout.VERTICAL);
        viewTmp.setGravity(Gravity.CENTER_HORIZONTAL);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels: 4 left and right, 15 top and 7 bottom.
        layoutParams.setMargins(DipPixChange.dip2px(context, 4), DipPixChange.dip2px(context, 15),
                DipPixChange.dip2px(context, 4), DipPixChange.dip2px(context, 7));
        viewTmp.setLayoutParams(layoutParams);
      
        TextView tv=new TextView(context);
        tv.setTextSize(12);
        tv.setTextColor(context.getResources().
        		           getColor(Utils.getColorID(context, "ump_gray")));
        tv.setText("本人确认以上签约，同意将其计入本卡账户");
        viewTmp.addView(tv,Utils.L_WW());
        
        Button printBtn = new Button(context);
        StateListDrawable drawable = new StateListDrawable();
        Drawable normal = context.getResources().getDrawable(
                Utils.getDrawableID(context, "ump_print_btn_bg_normal"));
        Drawable on = context.getResources().getDrawable(Utils.getDrawableID(context, "ump_print_btn_bg_on"));
        // Pressed must be added first, because StateListDrawable uses the first matching state and
        // a pressed button is also enabled; in the reverse order the pressed image would never
        // show.
        drawable.addState(new int[] { android.R.attr.state_pressed }, on);
        drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
        printBtn.setBackgroundDrawable(drawable);
        
        printBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BluetoothChat.callPrinterModule(context, list);
                    }

                });
        LinearLayout.LayoutParams ll_p = Utils.L_FW();
        ll_p.setMargins(0, DipPixChange.dip2px(context, 7), 0, DipPixChange.dip2px(context, 7));
        viewTmp.addView(printBtn,ll_p);
		return viewTmp;
	}
	
	private void initView(Bitmap bmp) {		
		View titleView = getTopTitleView(context, "签约成功");
		int backid = Utils.getIdID(context, "backBtnBt");
		int rightid = Utils.getIdID(context, "rightBtnBt");
		// With back hidden, Done is the only title-bar exit, and it closes the activity rather
		// than returning to an earlier view.
		titleView.findViewById(backid).setVisibility(View.GONE);
		rightBtn = (Button)titleView.findViewById(rightid);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		addView(titleView);
		
		DallanexFormLayout formLay = new DallanexFormLayout(context);
		
		LinearLayout leadView = formLay.getLeadView(" 签 约 单");

		TableLayout table = formLay.setFromLinearLayout(leadView);
		// These rows feed both the table and the printout. The print lines below index rows[0] to
		// rows[5], so reordering rows changes the printed text.
		String rows[][] = {
				{"        ",(String) dataMap.get("receMerName")},
				{"签约方",(String) dataMap.get("userName")},
				{"        ","示例科技集团"},
				{"证件号码",GlobalUtil.getFormateIdentity((String) dataMap.get("identityCode"))},
				{"银行卡号",GlobalUtil.getFormateCardNo((String) dataMap.get("bankAccount"))},
				{"手机号码",(String) dataMap.get("mobileId")}
		};
        ArrayList list = new ArrayList();
		for (String[] entry : rows) {
			TableRow textAndTextTableRow = getTextAndTextTableRow(context);
			setTextAndText(textAndTextTableRow, entry[0], entry[1]);
			table.addView(textAndTextTableRow);
			// The reference check against the last row places dividers only between rows, so six
			// rows get five dividers.
			if(entry != rows[rows.length-1])
				table.addView(getDivideLine("list_line", context));
		}
		
		// The first three lines join label and value with no separator; rows 0 and 2 have blank
		// labels, so they print as indented values.
		list.add(rows[0][0]+rows[0][1]);
		list.add(rows[1][0]+rows[1][1]);
		list.add(rows[2][0]+rows[2][1]);
		// Labeled rows use a full-width colon, e.g. 手机号码 plus ： plus the mobile number.
		list.add(rows[3][0]+"："+rows[3][1]);
		list.add(rows[4][0]+"："+rows[4][1]);
		list.add(rows[5][0]+"："+rows[5][1]);
		// The underscore line comes right after the mobile number and above the confirmation text.
		list.add("____________________________");
		list.add("0x1C_0x21_0x01本人确认以上签约，同意将其计入本卡账户。");
		TableRow signRow = new TableRow(context);
		signRow.setGravity(Gravity.RIGHT);
		ImageView signImage = new ImageView(context);
		signImage.setImageDrawable(new BitmapDrawable(bmp));
		
		signRow.addView(signImage);
		table.addView(signRow, new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //添加打印按钮;
		list.add("");
        list.add("");
        list.add("");
        list.add("");

        // list is already complete here, so the print handler gets every line built above.
        table.addView(getPrintView(list));
		addView(leadView);
	}
	


}
