/*
 * Base LinearLayout for the app's screens: it tiles a background over itself, lays out vertically
 * at full size, keeps its Context in the protected field activity, and offers helpers that build
 * title bars, notice boxes, scroll views and inflated input rows. Title helpers wire the back
 * button to a listener chosen by the activity type. The row setters fill views made by the row
 * helpers, finding them through fixed resource ids.
 */
package com.dallanex.upay.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.drawable.Ump_btn;
import com.dallanex.upay.util.Utils;

/**
 * 布局基类
 *
 */
public class DallanexBaseLayout extends LinearLayout{

	/**
	 * Ids given to views built in code by initTitle (label and button) and initNoticeView (text),
	 * so findViewById can reach them after the whole view is returned.
	 */
	protected static final int id_title_label= 214401;
	protected static final int id_title_btn= 3417377;
	protected static final int id_notice_txt= 3430024;
	/**
	 * Holds any Context despite the name; getStandardScrollView, initNoticeView and initTitle
	 * build their views with it, relying on the constructor having set it.
	 */
	protected Context activity;
	private ProgressDialog mProgressDialog;
	public DallanexBaseLayout(Context activity) {
		super(activity);
		// Decodes the body_bg image and tiles it with REPEAT on both axes, so it fills any layout
		// size instead of stretching.
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), Utils.getDrawableID(activity, "body_bg"));
		BitmapDrawable bd= new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.setBackgroundDrawable(bd);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.activity= activity;
	}
	/**
	 * Uses a caller-supplied listener: the back button is set to GONE yet still gets the listener,
	 * so it only receives clicks if a caller later makes it visible.
	 */
	public static void initTopTitleView(Context context, View titleView, String titleText,OnClickListener l){
		Button backBtn = (Button) titleView.findViewById(R.id.backBtnBt);
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(l);
		
		TextView titleTextTv = (TextView) titleView.findViewById(R.id.titleTextTv);
		titleTextTv.setText(titleText);
	
	}

    /**
     * 动态生成带有返回功能的title view
     */
    public View getTopTitleView(ViewManageActivity context,String titleText){
    	// Inflated with no parent; the call below resolves to the ViewManageActivity overload,
    	// which gives the back button a ViewManageBackClickListener.
    	View titleView = View.inflate(context, R.layout.title, null);
    	initTopTitleView(context,titleView,titleText);
    	return titleView;
    }
	/**
	 * Overload resolution here picks the FunctionInActivity initializer, so the back button calls
	 * that activity's backRootView.
	 */
	public View getTopTitleView(FunctionInActivity context, String titleText) {
		View titleView = View.inflate(context, R.layout.title, null);
		initTopTitleView(context, titleView, titleText);
		return titleView;
	}
	/**
     * 给带有back按钮的title 设置相关属性
     */
    public static void initTopTitleView(FunctionInActivity context,View titleView,String titleText){
    	Button backBtn = (Button) titleView.findViewById(R.id.backBtnBt);
    	backBtn.setOnClickListener(new FunctionBackClickListener(context));
    	
    	TextView titleTextTv = (TextView) titleView.findViewById(R.id.titleTextTv);
    	titleTextTv.setText(titleText);
    	
    }
	/**
	 * Both activity-specific initializers look up backBtnBt and titleTextTv, so titleView must
	 * come from a layout defining those ids, or findViewById returns null and the call throws.
	 */
	public static void initTopTitleView(ViewManageActivity context,
			View titleView, String titleText) {
		Button backBtn = (Button) titleView.findViewById(R.id.backBtnBt);
		backBtn.setOnClickListener(new ViewManageBackClickListener(context));
		TextView titleTextTv = (TextView) titleView.findViewById(R.id.titleTextTv);
		titleTextTv.setText(titleText);

	}

    /**
     * 返回一个分割线
     * @param lineName
     * @param activityContext
     * @return
     */
    protected ImageView getDivideLine(String lineName,Context activityContext){
        // The drawable is set as background, not image source, and spans the full width of the
        // parent.
        ImageView divideLineIv = new ImageView(activityContext);
        divideLineIv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        Drawable drawable = GlobalUtil.getRepeatImage(activityContext,lineName);
        divideLineIv.setBackgroundDrawable(drawable);
        return divideLineIv;
    }

    /*
     * 获取带有提示语句的view
     * **/
    protected LinearLayout getPromptView(Context context){
    	// Ten dip in pixels; the outer bottom margin is twice that, e.g. if dip2px returns 15 the
    	// bottom margin is 30 px.
    	int marginTen=DipPixChange.dip2px(context, 10);
    	LinearLayout promptLl=new LinearLayout(context);
    	LinearLayout.LayoutParams promptLp=new LinearLayout.LayoutParams(
    			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	promptLp.bottomMargin = marginTen*2;
    	promptLp.gravity=Gravity.BOTTOM;
    	promptLl.setLayoutParams(promptLp);
    	
		TextView orderinfo_notice_prompt =new TextView(context);
		// The text view is added empty; its fixed local id is the only handle to it once the outer
		// layout is returned.
		final int notice_prompt_id= 52712579;
		orderinfo_notice_prompt.setId(notice_prompt_id);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(marginTen, marginTen, marginTen, marginTen);
		orderinfo_notice_prompt.setLayoutParams(lp);
		promptLl.addView(orderinfo_notice_prompt);
		
		return promptLl;
    }

    /**
     * 获取标准的滚动布局视图
     * @return
     */
    protected ScrollView getStandardScrollView(){
        // Built from the activity field; the vertical scrollbar is hidden, and margins are ten dip
        // at the sides and twenty on top.
        ScrollView standardSv = new ScrollView(activity);
        standardSv.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
        standardSv.setVerticalScrollBarEnabled(false);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        int tenDp= DipPixChange.dip2px(activity, 10);

        params.leftMargin = tenDp;
        params.rightMargin= tenDp;
        params.topMargin = tenDp * 2;
        standardSv.setLayoutParams(params);
        return standardSv;
    }

    /**
     * 获取标准的输入行
     *
     * @param activityContext
     * @return
     */
    protected TableRow getTextAndEditTableRow(Context activityContext){
    	// View.inflate with a null parent returns the layout's root, so the cast needs
    	// input_row_text_edit to have a TableRow root.
    	return (TableRow) View.inflate(activityContext, R.layout.input_row_text_edit, null);
    }
    
    /**
     * 获取带箭头的标准输入行
     *
     * @param activityContext
     * @return
     */
    protected TableRow getTextEditAndArrowTableRow(Context activityContext){
    	return (TableRow) View.inflate(activityContext, R.layout.input_row_text_edit_arrow, null);
    }

    /**
     * 获取标准的两个标签的行
     *
     * @param context
     * @return
     */
    protected TableRow getTextAndTextTableRow(Context context){
    	return (TableRow) View.inflate(context, R.layout.input_row_text_text, null);
    }
    
    /**
     * 获取带有container，标准的两个标签的行
     *
     * @param context
     * @param container
     * @return
     */
    protected TableRow getTextAndTextTableRow(Context context,ViewGroup container){
    	// With a non-null container, View.inflate attaches the row and returns container itself,
    	// not the new row, so the cast only succeeds when container is a TableRow.
    	return (TableRow) View.inflate(context, R.layout.input_row_text_text, container);
    }
     /**
      * 生成带标题图片的提示视图
      * @return
      */
     protected View initNoticeView(String noticeContent){
    	// A FrameLayout stacks its children: the box with the text is added first and the title
    	// icon layer second, so the icon draws on top at the upper left.
    	FrameLayout noticePrompt = new FrameLayout(activity);
    	FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(
    				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	
       	LinearLayout noticeLl = new LinearLayout(activity);
        noticeLl.setBackgroundResource(Utils.getDrawableID(activity,"ump_notice_bg"));
		noticeLl.setLayoutParams(params);
		
		//  notice  txt
		TextView notice_txt= new TextView(activity);
		notice_txt.setId(id_notice_txt);
		notice_txt.setLineSpacing(3, 1);
		notice_txt.setTextColor(activity.getResources().getColor(R.color.ump_black_light));
		notice_txt.setText(noticeContent);
		noticeLl.addView(notice_txt);
		
		FrameLayout.LayoutParams titleParams= new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout noticeTitleLl = new LinearLayout(activity);
		noticeTitleLl.setLayoutParams(titleParams);
		
        LayoutParams iconParams =Utils.L_WW();
        iconParams.setMargins(DipPixChange.dip2px(activity, 3), 0, 0, 0);
        ImageView iv = new ImageView(activity);
        iv.setImageResource(Utils.getDrawableID(activity,"notice_title"));
        iv.setLayoutParams(iconParams);
		noticeTitleLl.addView(iv);
		
		noticePrompt.addView(noticeLl);
		noticePrompt.addView(noticeTitleLl);
    	return noticePrompt;
     }
    
     /*
     * 生成左侧带按钮、中间带标题的title
     * */
    public View initTitle(String buttonText, String normal, String pressed,
			String title) {
		RelativeLayout titleRl = new RelativeLayout(activity);
		titleRl.setBackgroundResource(Utils.getDrawableID(activity,
				"title_bg"));
		
		Button titleButton = new Button(activity);
		titleButton.setId(id_title_btn);
		titleButton.setTextSize(16);
		// Null or empty buttonText hides the button with GONE, but its background is still built
		// below; no click listener is set here, so callers reach the button through id_title_btn.
		if (TextUtils.isEmpty(buttonText)) {
			titleButton.setVisibility(View.GONE);
		} else {
			titleButton.setText(buttonText);
		}
		titleButton.setTextColor(Color.WHITE);
		Ump_btn ump_btn = new Ump_btn(activity);
		Drawable drawable=ump_btn.getUmp_btn(normal,pressed);
		titleButton.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		titleButton.setLayoutParams(lp);

		titleRl.addView(titleButton);

		TextView titleText = new TextView(activity);
		titleText.setId(id_title_label);
		titleText.setText(title);
		titleText.setTextSize(22);
		titleText.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setLayoutParams(lps);
		titleRl.addView(titleText);
		return titleRl;

	}
    
	protected void setAmountTextViewStyle(TextView tv) {
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.ump_orange));
	}

	/**
	 * content must contain inputTextTv and inputEditEt; a null or empty label or hint leaves the
	 * inflated defaults. The edit box is returned for reading input.
	 */
	protected EditText setTextAndEdit(View content, String label, String hint) {
		TextView inputTextTv = (TextView) content.findViewById(R.id.inputTextTv);
		if (!TextUtils.isEmpty(label)) {
			inputTextTv.setText(label);
		}
		EditText inputEditEt = (EditText) content.findViewById(R.id.inputEditEt);
		if (!TextUtils.isEmpty(hint)) {
			inputEditEt.setHint(hint);
		}
		return inputEditEt;
	}
    /**
     *  设置输入行的标题文字和输入框文字
     * @param content
     * @param title
     * @param text
     */
     protected EditText setTextAndEdit(View content, String title, String text,boolean asText) {
		// Same lookup as the hint variant, but a non-empty text becomes the field's content rather
		// than its hint.
		TextView inputTextTv = (TextView) content.findViewById(R.id.inputTextTv);
		if(!TextUtils.isEmpty(title)){
			inputTextTv.setText(title);			
		}
		EditText inputEditEt = (EditText) content.findViewById(R.id.inputEditEt);
		if(!TextUtils.isEmpty(text)){
			inputEditEt.setText(text);			
		}
		return inputEditEt;
	}

    /**
     * 设置具有两个文字的输入行
     */
    protected  void setTextAndText(TableRow content,String firstText,String secondText){
        // For rows from input_row_text_text; each non-empty string replaces one label, while null
        // or empty leaves it unchanged.
        TextView inputText1Tv = (TextView) content.findViewById(R.id.inputText1Tv);
        if(! TextUtils.isEmpty(firstText)){
            inputText1Tv.setText(firstText);
        }

        TextView inputText2Tv = (TextView) content.findViewById(R.id.inputText2Tv);
        if(!TextUtils.isEmpty(secondText)){
            inputText2Tv.setText(secondText);
        }
    }



}
