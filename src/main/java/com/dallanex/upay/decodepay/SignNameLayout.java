/*
 * Captures a handwritten signature after a card payment and uploads it, in a landscape screen that
 * stacks a title bar (clear / next), an amount row with a toggle arrow, a trade-info panel covered
 * by the drawing area, and a confirmation row. While the user draws, the latest Gesture is kept.
 * Pressing next renders it to a bitmap on a worker thread, hex-encodes it and posts the string to
 * the handler, which builds request 401010, caches it locally and sends it through httpController.
 * The network callbacks share counter and reqPairs: they resend the same request once, then either
 * forward to PaySwipeResultView on retCode "0000" or warn and forward anyway. The arrow slides the
 * drawing area down to reveal the trade info, and an upward fling on a transparent overlay slides
 * it back.
 */
package com.dallanex.upay.decodepay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.IKeyDownListener;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.data.SignNameImageCacheStrManager;
import com.dallanex.upay.data.SignNameUploadingParams;
import com.dallanex.upay.drawable.Ump_Draw_ArrowDown;
import com.dallanex.upay.drawable.Ump_Draw_ArrowUp;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.values.ColorValues;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.sdk.SignImageLoader;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.Encode;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 电子签名页面
 */
public class SignNameLayout extends DallanexBaseLayout implements IKeyDownListener, NetListener {

	/**
	 * Hosting activity, used to build every view, force landscape, show dialogs and forward to the
	 * result view.
	 */
	final FunctionInActivity context;
	/** 电子签名 写入区域 */
	private GestureOverlayView gView;
	/**
	 * Alias of gView, assigned in initSignGesture; clearing and the Clear button work through this
	 * reference.
	 */
	GestureOverlayView gestures;
	/** 签名区域 */
	FrameLayout signView;
	/**
	 * Exists only after the down animation has finished; it is removed when the area slides back
	 * up.
	 */
	TouchView touchOverlay;
	TextView sign_label_text;
	/** 清除按钮 */
	private Button clear;

	/** 电子签名区域下一步按钮 */
	private Button nextstep;
	
	/** 签名信息和签名窗口区域 */
	RelativeLayout signAreaAndInfoRlayout;
	// 箭头
	private ImageButton arrow;
	/**
	 * Created with this layout as its NetListener, so every upload and resend reports back to
	 * onRequestSuccess or onRequestFailure.
	 */
	UmpHttpController httpController;
	// 暂存笔迹
	Gesture gesture;
	// 图片数据资源
	Bitmap bmp = null;
	// 签名上传次数
	private int counter = 0;

	/**
	 * Sent with the first upload and with every resend.
	 */
	private static final int REQUESTID_SIGN = 2;
	/** 表示签名区域这根线 */
	private View lineUp_signArea;

	/** 签名手势区域ID */
	private static final int id_sign_gestures = 13581;
	/** 上面"订单信息"这一块view ID */
	private static final int id_sign_info = 553303;
	/** 签名区域上面一根标志线ID */
	private static final int id_sign_line_info = 205840;
	/** 显示交易金额 */
	private static final int id_lable_amount = 555350;
	/** 显示收款方 */
	private static final int id_sign_merid = 205961;
	/** 显示终端编号 */
	private static final int id_sign_posid = 205968;
	/** 显示交易日期 */
	private static final int id_sign_tradetime = 205969;
	/** 显示订单号 */
	private static final int id_sign_tradeno = 205970;

	private static final String TAG = "SignNameLayout";

	// 签名区域向上的动画
	private TranslateAnimation upAnim;
	// 签名区域向下的动画
	private TranslateAnimation downAnim;

	// Bmp转字符串后的msg接收，执行http请求
	Handler handler = new Handler() {

		// Runs on the thread that created the handler, after the worker thread posts. msg.obj is
		// set only when a gesture existed, so the bmp null check must come first or
		// msg.obj.toString() would be called on null.
		public void handleMessage(android.os.Message msg) {
			if (bmp == null) {
				// 关闭等待窗口
				httpController.closeWaiteDialog();
				GlobalUtil.showToast(context, "请您先签名!");
				return;
			}

			// posId and upayTradeNo are read from dataMap here, not from the same-named fields.
			initSignatureRequest((String) dataMap.get("posId"), (String) dataMap.get("upayTradeNo"), msg.obj
					.toString());
		};
	};

	// arrow默认显示状态是向下
	boolean isArrowDown = true;
	/** 收款方 */
	private String merId = "";
	/** 本地时间 */
	private String tradeTime = "";
	/** 流水号 */
	private String upayTradeNo = "";

	/** 电子签名窗口是否可见 */
	private boolean is_sign_page = true;
	/**
	 * The caller's map. It is changed in the constructor and later handed unchanged to
	 * PaySwipeResultView.
	 */
	Map dataMap;
	/**
	 * 10dp converted to pixels. It is the horizontal padding of the amount row, the trade info
	 * panel and the confirmation row.
	 */
	private int padding;

	/**
	 * The order is required: padding must be set before initView uses it, and initView creates
	 * gView, clear, arrow and signView, which initSignGesture and initSignAreaAnim then
	 * dereference.
	 */
	public SignNameLayout(FunctionInActivity context, Map sourcedataMap) {
		super(context);
		padding=DipPixChange.dip2px(context,10);
		this.context = context;
		this.httpController = new UmpHttpController(context, this);
		this.dataMap = sourcedataMap;
		// Overwrites "amount" with the fee-inclusive amount, so later readers of dataMap see that
		// value.
		dataMap.put("amount", dataMap.get("amountWithFee"));
		initView((String) dataMap.get("amountWithFee"), (String) dataMap.get("cardId"));
		initSignGesture();
		initSignAreaAnim();
	}

	// 显示上半部内容
	private View makeTradeInofView() {
		// Builds the grey panel with four label/value rows. Each row is anchored below the
		// previous row's label id, starting from the divider id id_sign_line_info.
		RelativeLayout rlayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rParams_ff = Utils.R_FW();
		rlayout.setLayoutParams(rParams_ff);
		rlayout.setId(id_sign_info);
		rlayout.setBackgroundColor(Color.argb(255, 248, 248, 248));
		// 交易时间
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm:ss");
		// Date类型的日期一旦新建并初始化，其(year, month, day, hour, minute, second,
		// millisecond)等属性便固定了，所以如果需要修改时间，最简单的办法就是初始化该Date对象。
		Date curDate = new Date();

		// Stored in the field because makeSignInofView shows the same time; initView builds this
		// panel first, so the field is filled before it is read.
		tradeTime = formatter.format(curDate);

		addLineView(rlayout, id_sign_line_info, id_sign_merid, "收款方：", dataMap.get("receMerId") + " "
				+ dataMap.get("receMerName"));
		addLineView(rlayout, id_sign_merid, id_sign_posid, "终端编号：", (String) dataMap.get("posId"));
		addLineView(rlayout, id_sign_posid, id_sign_tradetime, "交易日期：", tradeTime);
		addLineView(rlayout, id_sign_tradetime, id_sign_tradeno, "订单号：", (String) dataMap.get("orderNo"));

		return rlayout;
	}

	/**
	 * The label takes myId and sits BELOW aboveView. The value sits RIGHT_OF and ALIGN_TOP of the
	 * label. Callers pass the previous myId as the next aboveView, which chains the rows
	 * vertically.
	 */
	private void addLineView(RelativeLayout view, int aboveView, int myId, String label, String text) {

		TextView labelView = new TextView(context);
		labelView.setId(myId);
		labelView.setText(label);
		labelView.setTextSize(16);
		labelView.setTextColor(Color.argb(255, 145, 146, 148));
		RelativeLayout.LayoutParams params = Utils.R_WW();
		params.addRule(RelativeLayout.BELOW, aboveView);
		view.addView(labelView, params);
		TextView valueView = new TextView(context);
		valueView.setText(text);
		valueView.setTextSize(16);
		valueView.setTextColor(Color.argb(255, 145, 146, 148));
		params = Utils.R_WW();
		params.addRule(RelativeLayout.RIGHT_OF, myId);
		params.addRule(RelativeLayout.ALIGN_TOP, myId);
		view.addView(valueView, params);

	}

	/**
	 * [支付金额]点击事件，向上，向下显示动画处理事件
	 */
	private void initSignAreaAnim() {

		// signView was already built by initView. The click toggles on isArrowDown: true plays the
		// down slide, false the up slide, and each play method flips the flag.
		if (signView != null) {

			upAnim = new TranslateAnimation(-20, 300, -20, 300);
			upAnim.setDuration(600);

			arrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isArrowDown) {

						playUpAnim();
					} else {

						playDownAnim();
					}

				}
			});
		}
	}

	/** 清除 */
	final void clearSign(GestureOverlayView v) {

		// The fade offset is dropped to 10 ms so clear(true) fades the strokes out at once, then
		// restored so new strokes stay. Resetting gesture and bmp makes the next "next step" press
		// end in the "please sign first" toast.
		if (v != null) {
			v.setFadeOffset(10);
			v.clear(true);
			v.setFadeOffset(1000 * 1000);

			gesture = null;
			bmp = null;
		}

	}

	/**
	 * 电子签名手势及清除按钮初始化
	 */
	private void initSignGesture() {

		// gView comes from makeSignArea, which must already have run. The fade offset below is
		// 1,000,000 ms, roughly 16.7 minutes, so strokes effectively never fade on their own.
		gestures = gView;
		// 关闭自动隐藏笔迹
		gestures.setFadeOffset(1000 * 1000);
		gestures.addOnGestureListener(new GestureOverlayView.OnGestureListener() {

			public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

			}

			public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

			}

			public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

			}

			// Called repeatedly while drawing. With the multiple-stroke type the overlay's gesture
			// keeps every stroke, so the last stored value holds the whole signature.
			public void onGesture(GestureOverlayView overlay, MotionEvent event) {
				gesture = overlay.getGesture();

			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				clearSign(gestures);
			}
		});
	}

	// ClickListener 事件初始化
	private void initNextStepButton() {

		// Shows a non-cancelable progress dialog, then does the rendering and hex encoding off the
		// UI thread. The result goes back through the handler, which does the HTTP work.
		nextstep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpController.showProgress("正在上传签名请稍候...", false);// 业务逻辑耗时请务必使用子线程
				  new Thread(new Runnable() {
		               public void run() {
		            	   
		                      // 子线程发送数据到handler
		          			Message msg = handler.obtainMessage();
		          			// renderGesture fills bmp on this worker thread; handleMessage later
		          			// reads that same field.
		          			if (gesture != null) {
		          				renderGesture(gesture);
		          				// 签名图片转为十六进制字符串
		          				String s = Encode.bytesToHexStr(Encode.BmpToBytes(bmp));
		          				msg.what = 1;
		          				msg.obj = s;
		          			}
		          			// Sent even when no gesture exists, with obj left null, so the handler
		          			// can close the dialog and show the toast.
		          			handler.sendMessage(msg);
		              }
			     }).start();
			}

		});
	}

	/**
	 * 上传电子签名请求参数，发起http请求
	 * 
	 * @param sign
	 *            电子签名串
	 */
	final void initSignatureRequest(final String posId, final String upayTradeNo, String sign) {

		// 位置信息
		final String posLocation = ((UmpAppliction) context.getApplicationContext()).getFormatLocation();
		// 短流水
		final String traceNo = GlobalUtil.getPostRpid();
		// 签名上传第一次
		reqPairs = HttpDataReqUtil.getReqPairs("401010", new String[][] { { "posLocation", posLocation },
				{ "traceNo", traceNo }, { "posId", posId }, { "OSType", "AND" }, { "appType", "PER" },
				{ "signature", sign }, { "upayTradeNo", upayTradeNo }, });
		// Counts attempts. The first upload makes it 1. A failure then resends (1 < 2) and makes
		// it 2. A second failure fails the check 2 < 2 and calls upLoadFailueTwoTimeDo.
		counter++;
		/*
		 * 本地添加保存电子签名数据
		 */
		SignNameImageCacheStrManager manager = SignNameImageCacheStrManager.getInstance(context);
		// Holds the same values as the request. The signature string is passed separately to the
		// manager, and this cache entry is deleted only after a "0000" response.
		SignNameUploadingParams params = new SignNameUploadingParams();
		params.setPosLocation(posLocation);
		params.setTraceNo(traceNo);
		params.setPosId(posId);
		params.setOSType("AND");
		params.setAppType("PER");
		params.setUpayTradeNo(upayTradeNo);
		// A missing manager is only logged; the upload still goes out below.
		if (manager != null) {
			manager.saveSignNameStrAndRequestParams(manager, params, sign);
		} else {
			UmpLog.i(TAG, "签名缓存管理器manager为null");
		}

		httpController.httpRequest(REQUESTID_SIGN, reqPairs);
	}

	/**
	 * Kept so resendSignature can send the identical request, including the same traceNo, without
	 * re-rendering the signature.
	 */
	private ArrayList reqPairs;

	/**
	 * Builds the amount row. amountFen goes through ConfirmView.convertFenToYuan and
	 * GlobalUtil.FormatYuan before "元" is appended. The card number is read from dataMap, and the
	 * arrow created here must exist before initSignAreaAnim runs.
	 */
	private RelativeLayout getAmountView(String amountFen, String cardId) {
		RelativeLayout myAmountLayout = new RelativeLayout(context);
		
		
		myAmountLayout.setBackgroundColor(Color.argb(255, 250, 249, 249));
		TextView myAmountLabel = new TextView(context);
		myAmountLabel.setId(id_lable_amount);
		myAmountLabel.setText("金额：");
		myAmountLabel.setTextSize(18);
		myAmountLabel.setTextColor(Color.BLACK);
		myAmountLayout.addView(myAmountLabel);

		TextView myAmountValue = new TextView(context);
		myAmountValue.setText(GlobalUtil.FormatYuan("" + ConfirmView.convertFenToYuan(amountFen))
				+ "元");
		
		myAmountValue.setTextSize(18);
		myAmountValue.setTextColor(Color.argb(255, 255, 114, 0));
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.RIGHT_OF, id_lable_amount);
		myAmountValue.setLayoutParams(rp);
		myAmountLayout.addView(myAmountValue);

		TextView myCardLabel = new TextView(context);
		myCardLabel.setText("交易卡号：" + GlobalUtil.getFormateCardNo((String) dataMap.get("cardId")));
		myCardLabel.setTextSize(16);
		myCardLabel.setTextColor(Color.argb(255, 145, 146, 148));
		RelativeLayout.LayoutParams rpCard = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rpCard.addRule(RelativeLayout.BELOW, id_lable_amount);
		myCardLabel.setLayoutParams(rpCard);
		myAmountLayout.addView(myCardLabel);

		// 向下
		arrow = new ImageButton(context);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the arrow to the right edge, centered vertically, with a 10dp right margin.
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowParams.rightMargin = DipPixChange.dip2px(context, 10);
		arrow.setBackgroundColor(Color.TRANSPARENT);
		arrow.setLayoutParams(arrowParams);
		arrow.setImageDrawable(new Ump_Draw_ArrowDown(context).getDrawable());
		myAmountLayout.addView(arrow);

		return myAmountLayout;
	}

	/**
	 * Adds children in this order: title bar, amount row, divider, combined trade-info/signature
	 * area, divider, confirmation row. The title bar's left button is repurposed as Clear and its
	 * right button as Next.
	 */
	private void initView(String amountFen, String cardId) {
		this.setBackgroundColor(Color.TRANSPARENT);

		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横向显示

		/* 电子签名标题栏 */
		View signTitleLayout = getTopTitleView(context, "交易签名");
		/* 左侧标签 */
		clear = (Button) signTitleLayout.findViewById(Utils.getIdID(context, "backBtnBt"));
		clear.setText("清除");
		clear.setVisibility(View.VISIBLE);

		/* 右侧标签 */
		nextstep = (Button) signTitleLayout.findViewById(Utils.getIdID(context, "rightBtnBt"));
		nextstep.setText("下一步");
		nextstep.setVisibility(View.VISIBLE);
		// Must run after nextstep is looked up above.
		initNextStepButton();

		this.addView(signTitleLayout);
		View amountView = getAmountView(amountFen, cardId);
		amountView.setPadding(padding, 0, padding, 0);
		this.addView(amountView);
		// Given the id that the trade info rows use as their first anchor.
		View dline = getDivideLine("umpsdk_line_sgin_info", context);
		dline.setId(id_sign_line_info);
		this.addView(dline);
		// Builds the trade info before makeSignInofView below, so tradeTime is already set when
		// the confirmation row reads it.
		this.addView(makeSignView());
		View dline2 = getDivideLine("umpsdk_line_sgin_info", context);
		dline.setId(id_sign_line_info);
		this.addView(dline2);
		View v = makeSignInofView();
		v.setPadding(padding,0,padding,0);
		this.addView(v);

	}

	/**
	 * Puts the confirmation sentence on the left and tradeTime on the right. The time view fills
	 * the remaining width with right gravity.
	 */
	private View makeSignInofView() {
		LinearLayout infoRow = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams lp = Utils.L_FW();
		lp.weight = 0;
		infoRow.setLayoutParams(lp);
		infoRow.setBackgroundColor(Color.argb(255, 249, 248, 248));
		TextView tmptv = new TextView(context);
		android.widget.LinearLayout.LayoutParams tmpRP = Utils.L_WW();
		tmptv.setText("本人确认以上交易，同意将其计入本卡账户。");
		tmptv.setTextSize(16);
		tmptv.setTextColor(Color.argb(255, 145, 146, 148));
		infoRow.addView(tmptv, tmpRP);

		tmptv = new TextView(context);
		android.widget.LinearLayout.LayoutParams tmpLP = Utils.L_FW();
		tmptv.setGravity(Gravity.RIGHT);
		tmptv.setText(tradeTime);

		tmptv.setTextSize(16);
		tmptv.setTextColor(Color.argb(255, 145, 146, 148));
		infoRow.addView(tmptv, tmpLP);
		return infoRow;
	}

	/**
	 * The trade info panel and the signature area share one RelativeLayout. The signature area is
	 * added second and fills the parent, so it covers the panel until the down slide moves it by
	 * the panel's height.
	 */
	private RelativeLayout makeSignView() {

		signAreaAndInfoRlayout = new RelativeLayout(context);
		android.widget.LinearLayout.LayoutParams lp = Utils.L_FF();
		lp.weight = 1;
		signAreaAndInfoRlayout.setLayoutParams(lp);
		View tradeInfoView = makeTradeInofView();
		tradeInfoView.setPadding(padding, 0, padding, 0);
		signAreaAndInfoRlayout.addView(tradeInfoView);
		View signArea = makeSignArea();
		signAreaAndInfoRlayout.addView(signArea);
		return signAreaAndInfoRlayout;
	}

	/**
	 * A white FrameLayout holds a vertical LinearLayout (hidden top divider, drawing overlay,
	 * bottom divider) with the large "签名区" hint stacked on top.
	 */
	private View makeSignArea() {
		/* 页面大布局的下半部分，显示电子签名区 */
		signView = new FrameLayout(context);
		android.widget.RelativeLayout.LayoutParams l = Utils.R_FF();
		signView.setLayoutParams(l);
		signView.setBackgroundColor((ColorValues.ump_color_white));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		/* 签名区上方的分隔线，默认隐藏 */
		lineUp_signArea = getDivideLine("umpsdk_line_sgin_info", context);
		lineUp_signArea.setVisibility(View.GONE);
		ll.addView(lineUp_signArea);
		/* 把电子签名区内容添加到电子签名页面的下半部分布局去 */
		gView = new GestureOverlayView(context);
		android.widget.FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		gView.setLayoutParams(fl);
		gView.setId(id_sign_gestures);
		gView.setGestureColor(Color.argb(255, 0, 0, 0));// 颜色
		// An empty Gesture to start with. The zero thresholds below mean any stroke, however short
		// or straight, is accepted, and multiple strokes build one gesture.
		gView.setGesture(new Gesture());
		gView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);// 多笔画
		gView.setGestureStrokeAngleThreshold(0.0f);
		gView.setGestureStrokeSquarenessTreshold(0f);
		gView.setGestureStrokeLengthThreshold(0f);
		ll.addView(gView);
		ll.addView(getDivideLine("umpsdk_line_sgin", context));
		signView.addView(ll);

		/* 电子签名画布中央的文字“签名区” */
		sign_label_text = new TextView(context);
		sign_label_text.setText("签名区");
		sign_label_text.setTextSize(60);
		sign_label_text.setTextColor(Color.argb(255, 233, 233, 233));
		android.widget.FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		sign_label_text.setLayoutParams(lpp);
		sign_label_text.setGravity(Gravity.CENTER);
		signView.addView(sign_label_text);
		/* 触摸时隐藏提示文字 */
		sign_label_text.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sign_label_text.setVisibility(View.GONE);
				return false;
			}
		});
		return signView;
	}

	/**
	 * Renders the gesture into a 100x40 px black-stroked bitmap with zero inset. A null gesture
	 * leaves bmp unchanged.
	 */
	final void renderGesture(Gesture paramGesture) {
		if (paramGesture != null) {
			bmp = paramGesture.toBitmap(100, 40, 0, Color.BLACK);

		}
	}

	/* 签名区下拉动画 */
	final void playDownAnim() {

		// Slides signView from Y 0 to the trade panel's height over 1000 ms and shows the top
		// divider. For a 200 px panel the area moves down 200 px. The arrow switches to its up
		// icon.
		lineUp_signArea.setVisibility(View.VISIBLE);

		arrow.setImageDrawable(new Ump_Draw_ArrowUp(context).getDrawable());

		View tradeInfoView = findViewById(id_sign_info);
		int tradeInfoViewHeight = tradeInfoView.getHeight();
		float fromX = 0;
		float toX = 0;
		float fromY = 0;
		float toY = tradeInfoViewHeight;

		downAnim = new TranslateAnimation(fromX, toX, fromY, toY);

		// 设置动画播放时间
		setDownAnimation(tradeInfoViewHeight, downAnim);
		signView.startAnimation(downAnim);

		isArrowDown = false;// 向上状态改变
	}

	/* 签名区上拉动画 */
	final void playUpAnim() {

		arrow.setImageDrawable(new Ump_Draw_ArrowDown(context).getDrawable());

		View tradeInfoView = findViewById(id_sign_info);
		int tradeInfoViewHeight = tradeInfoView.getHeight();
		float fromX = 0;
		float toX = 0;
		float fromY = tradeInfoViewHeight;
		float toY = 0;
		upAnim = new TranslateAnimation(fromX, toX, fromY, toY);
		// 设置动画播放时间
		setUpAnimation(tradeInfoViewHeight, upAnim);
		// Drops the fill-after down translation before the up animation starts from the same
		// offset.
		signView.clearAnimation();
		signView.startAnimation(upAnim);
		// The overlay is removed here, and removed and nulled again when the up animation starts.
		if (touchOverlay != null) {
			signAreaAndInfoRlayout.removeView(touchOverlay);
		}
		isArrowDown = true;// 向下状态改变
		lineUp_signArea.setVisibility(View.GONE);// 签名区上方分隔线隐藏
	}

	/* 签名区上拉动画 */
	private void setUpAnimation(int tradeInfoViewHeight, TranslateAnimation upAnim) {
		// fillAfter keeps the end frame, and the end listener then clears the animation. Because
		// the end offset is 0, the view simply stays at its layout position.
		upAnim.setDuration(600);
		upAnim.setFillAfter(true);// 动画保持在完成状态

		upAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 隐藏区域执行
				if (touchOverlay != null) {
					signAreaAndInfoRlayout.removeView(touchOverlay);
					touchOverlay = null;
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (signView != null) {
					if (signAreaAndInfoRlayout != null) {
						signView.clearAnimation();
					}
				}

			}

		});
	}

	/* 签名区下拉动画 */
	private void setDownAnimation(int tradeInfoViewHeight, TranslateAnimation downAnim) {
		// The down slide takes 1000 ms. fillAfter keeps signView displaced, because the animation
		// moves only its drawing, not its layout.
		downAnim.setDuration(1000);
		downAnim.setFillAfter(true);// 动画保持在完成状态
		downAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (signView != null) {
					if (signAreaAndInfoRlayout != null) {
						// 隐藏签名区域
						UmpLog.i("隐藏签名区域");
						// Added only once the slide ends, as a full-size transparent layer on top.
						// Flings made during the 1000 ms slide are not caught.
						touchOverlay = new TouchView(context);
						android.widget.RelativeLayout.LayoutParams lp = Utils.R_FF();
						touchOverlay.setLayoutParams(lp);
						touchOverlay.postInvalidate();
						touchOverlay.setBackgroundColor(Color.TRANSPARENT);
						signAreaAndInfoRlayout.addView(touchOverlay);
					}
				}
			}

		});
	}

	/**
	 * 定义一个手势监听类,过滤长按事件和双击事件
	 * 
	 * 
	 */
	private class FlingUpListener extends SimpleOnGestureListener {
		/**
		 * 按下的瞬间
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down is needed for GestureDetector to go on delivering the rest of
			// the gesture, including onFling.
			return true;
		}

		/**
		 * 双击手势
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		/**
		 * 长按
		 */
		@Override
		public void onLongPress(MotionEvent e) {

		}

		/**
		 * 滚动
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		public void onShowPress(MotionEvent e) {
			return;
		}

		/**
		 * Despite their names, x1 and x2 are raw Y positions. Pressing at 500 and lifting at 300
		 * gives -200, which plays the up slide; a downward fling does nothing.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// 使用触屏时，这是按下的位置，每一条坐标为纵向或横向的屏幕像素点位置。
			float x1 = e1.getRawY();

			// 手离开屏幕时的位置，如上。
			float x2 = e2.getRawY();

			UmpLog.i("DEBUG", "onFling+e1.getRawY()=" + x1 + "e2.getRawY()" + x2);
			// 向上滑动时收起
			if (x2 - x1 < 0) {
				playUpAnim();
			}

			return true;
		}
	}

	/**
	 * 重写该类，来响应触屏事件
	 * 
	 * 
	 */
	private class TouchView extends View {

		/**
		 * Gets every touch on the overlay. Since onDown returns true, touches are consumed here
		 * while the overlay is present.
		 */
		private GestureDetector mGestureDetector;

		/**
		 * 构造方法
		 * 
		 * @param context
		 */
		public TouchView(Context context) {
			super(context);
			mGestureDetector = new GestureDetector(context, new FlingUpListener());
		}

		/**
		 * 触摸事件处理方法
		 */
		public boolean onTouchEvent(MotionEvent event) {
			// 调用GestureListener中的onTouchEvent()来处理该触屏事件
			return mGestureDetector.onTouchEvent(event);
		}

	}

	/**
	 * Runs after the second failed attempt, unless the activity is finishing. It sets the
	 * uploading key to an empty string and keeps the cached signature. A non-cancelable alert says
	 * the payment succeeded, and OK forwards to the result view with the scaled bitmap.
	 */
	private void upLoadFailueTwoTimeDo() {

		if (!context.isFinishing()) {

			SignNameImageCacheStrManager manager = SignNameImageCacheStrManager.getInstance(context);
			if (manager != null) {
				manager.setIsUploadingKey("");
			} else {
				UmpLog.i("签名缓存管理器manager为null");
			}

			GlobalUtil.alertDia(context, "提示", "交易成功，电子签名因网络不稳定失败",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Bitmap scaleBitmap = SignImageLoader.scaleBitmap(context,bmp);
							PaySwipeResultView fview = new PaySwipeResultView(context, scaleBitmap,dataMap);
							context.ForwardView(fview);

						}
					}).setCancelable(false);
		}
	}

	/**
	 * Resends the stored request unchanged and counts the attempt. Nothing is sent if the activity
	 * is finishing.
	 */
	private void resendSignature() {

		if (!context.isFinishing()) {

			if (reqPairs != null) {
				counter++;
				httpController.httpRequest(REQUESTID_SIGN, reqPairs);
			} else {
				UmpLog.e("封装签名上传请求参数的对象为null");
			}
		}

	}

	/**
	 * Shows a non-cancelable alert asking the user to sign again; OK clears the drawing through
	 * clearSign.
	 */
	private void upLoadFailueOneTimeDo() {

		if (!context.isFinishing()) {

			GlobalUtil.alertDia(context, "提示", "签名上传失败，请再次签名", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					clearSign(gestures);
				}
			}).setCancelable(false);
		}
	}

	/**
	 * Returning false leaves every key event unhandled by this layout.
	 */
	@Override
	public boolean KeyDownCallback(int i, KeyEvent e) {

		return false;
	}

	/**
	 * Closes the wait dialog, then retries while counter is below 2; otherwise it takes the
	 * final-failure path.
	 */
	@Override
	public void onRequestFailure(QueuedRequest req) {
		UmpLog.e("签名上传失败……");
		httpController.closeWaiteDialog();
		if (counter < 2) {
			resendSignature();
		} else {
			upLoadFailueTwoTimeDo();
		}
	}

	@Override
	public void onRequestSuccess(QueuedRequest req) {

		// Responses arriving after the activity starts finishing are ignored.
		if (!context.isFinishing()) {
			httpController.closeWaiteDialog();

			Map resultMap = null;
			try {
				// A response that cannot be parsed counts as a failed attempt and follows the same
				// retry/final-failure rule.
				resultMap = HttpDataRecUtil.xmlDataToMap(req.result.toString());
			} catch (Exception e) {
				if (counter < 2) {
					resendSignature();
				} else {
					upLoadFailueTwoTimeDo();
				}
				e.printStackTrace();
				return;
			}

			String retCode = (String) resultMap.get("retCode");
			UmpLog.i("SignedNameView", resultMap.toString());
			// Only "0000" is success. It deletes the cached signature and request params, then
			// forwards with the scaled bitmap; any other code retries or ends as a failure.
			if ("0000".equals(retCode)) {

				/*
				 * 判断manager是否存在，删除里面相关数据内容
				 */
				SignNameImageCacheStrManager manager = SignNameImageCacheStrManager.getInstance(context);
				if (manager != null) {
					manager.removeSignNameStrAndParams(manager);
				} else {
					UmpLog.i("签名缓存管理器manager为null");
				}

				Bitmap scaleBitmap = SignImageLoader.scaleBitmap(context,bmp);
				
				PaySwipeResultView fview = new PaySwipeResultView(context, scaleBitmap,dataMap);
				context.ForwardView(fview);
				return;
			} else {

				if (counter < 2) {
					resendSignature();
				} else {
					upLoadFailueTwoTimeDo();
				}
			}
		}
	}

}
