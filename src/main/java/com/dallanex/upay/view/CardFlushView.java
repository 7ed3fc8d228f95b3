/*
 * Shows the swipe/insert-card prompt: a card image layer, an IC-card image layer and a device logo
 * stacked in a FrameLayout above a centered status label. setPromptText drives it. The hint string
 * STRING_HINTCARD vibrates the device, restyles the label and calls showSwipeAnim, while any other
 * text restores the gray style and calls stopSwipeAnim. showSwipeAnim picks an animation by
 * context.deviceType and by whether posId is a printing device; on IC-capable devices the swipe
 * and IC animations hand off to each other in their end listeners. The shared isAnimCancelled flag
 * lets the stop helpers break that chain.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

public class CardFlushView extends DallanexBaseLayout {
	
	/**
	 * The hint that setPromptText compares against with equals; the field is not final, so
	 * whatever value it holds at call time is the one matched.
	 */
	public static String STRING_HINTCARD = "请刷卡/插卡";
	/**
	 * Shared by the prompt style in setPromptText and the invisible spacer label, so the spacer
	 * reserves the same height the blue prompt text needs.
	 */
	private static final float SWIPETEXTSIZE = 22F;//刷卡提示字体大小
	private TextView loadlabel;
	private TextView changeDeviceTextView;
	ImageView cardImage;
	ImageView icCardImage;
    private ImageView logo;
    Animation animationSwipe,animationIc;
    private Animation swipeAnim;
    /**
     * Set by both stop helpers and cleared at the start of showSwipeAnim; both end listeners check
     * it, so a stopped animation does not start the other one.
     */
    boolean isAnimCancelled = false;
    /**
     * Passed to showSwipeAnim by setPromptText; it starts as empty rather than null, so the null
     * check in showSwipeAnim passes even if setPosId was never called.
     */
    private String posId = "";

	final SwipeBaseActivity context;
	public CardFlushView(SwipeBaseActivity context, android.view.View.OnClickListener listener) {
		super(context);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;
		LinearLayout showInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams showInfoLP = Utils.L_FF();
		showInfoLayout.setLayoutParams(showInfoLP);
		showInfoLayout.setOrientation(LinearLayout.VERTICAL);
		showInfoLayout.setBackgroundResource(Utils.getDrawableID(context, "card_flush_bg"));
		showInfoLayout.setGravity(Gravity.CENTER);
		int basePadding = DipPixChange.dip2px(context, 26);//刷卡动画图片的内边距
		showInfoLayout.setPadding(0, basePadding, 0, basePadding);
		
		FrameLayout cardImageLayout = new FrameLayout(context);
		cardImageLayout.setLayoutParams(Utils.L_WW());
		
		cardImage = new ImageView(context);
		LinearLayout.LayoutParams cardLP = Utils.L_WW();
		cardImage.setLayoutParams(cardLP);
		// Both card layers start hidden and are only shown by showSwipeAnim, so the logo is the
		// only visible picture until then.
		cardImage.setVisibility(View.INVISIBLE);
		cardImageLayout.addView(cardImage);
		
		icCardImage = new ImageView(context);
		icCardImage.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams icCardImageLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		icCardImageLP.gravity=Gravity.CENTER_VERTICAL;
		icCardImageLP.topMargin=DipPixChange.dip2px(context,8);//IC插卡动画图片微调
		icCardImage.setLayoutParams(icCardImageLP);
		cardImageLayout.addView(icCardImage,icCardImageLP);
				
		logo = new ImageView(context);
	    logo.setLayoutParams(Utils.L_WW());
	    logo.setBackgroundResource(R.drawable.card_flush_logo);
	    logo.setVisibility(View.VISIBLE);
	    cardImageLayout.addView(logo);
	    showInfoLayout.addView(cardImageLayout);
	    
	    RelativeLayout labelLayout = new RelativeLayout(context);
	    LinearLayout.LayoutParams labelLP = Utils.L_WW();
	    int titleMargin = DipPixChange.dip2px(context, 10);
	    labelLP.setMargins(titleMargin, 0, titleMargin, 0);
	    labelLayout.setLayoutParams(labelLP);
	    labelLayout.setGravity(Gravity.CENTER);
	    
		loadlabel = new TextView(context);
		RelativeLayout.LayoutParams loadParam = Utils.R_WW();
		loadParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadlabel.setLayoutParams(loadParam);
		loadlabel.setId(1);
		loadlabel.setSingleLine(false);
		UmpLog.e("正在准备交易……");
		loadlabel.setText("正在准备交易");
		loadlabel.setTextColor(Color.GRAY);
		loadlabel.setTextSize(18);
		labelLayout.addView(loadlabel);
		//用于进行对称布局的无字TextView
		TextView hideTextView  = new TextView(context);
		hideTextView.setTextSize(SWIPETEXTSIZE);
		hideTextView.setText("无");
		hideTextView.setVisibility(View.INVISIBLE);
		labelLayout.addView(hideTextView);
	    
		showInfoLayout.addView(labelLayout);
		addView(showInfoLayout);
	}
	
	/**
	 * 设置支持IC插卡设备的动画
	 */
	private void setIcAnim()
	{
		// Only IC-capable devices get the insert animation; the swipe end listener checks the same
		// flag before touching animationIc.
		if(context.isSupportIcDevice)
		{
			UmpLog.i("支持IC卡方式的动画");
			animationIc = AnimationUtils.loadAnimation(context, R.anim.swipe_small_ic);
            icCardImage.setImageResource(R.drawable.swipe_small_card_ic3);
            // Hands back to the swipe animation when the insert animation ends, so swipe and
            // insert alternate until a stop sets isAnimCancelled; animationSwipe is already loaded
            // here because showSwipeAnim assigns it before calling this method.
            animationIc.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					if(!isAnimCancelled)
					{
						UmpLog.i("插卡动画播放完成,取消插卡动画，播放刷卡动画");
						icCardImage.setVisibility(View.INVISIBLE);
						cardImage.setVisibility(View.VISIBLE);
						cardImage.setAnimation(animationSwipe);
						animationSwipe.startNow();
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
            });
            // Without fill-after the IC image returns to its resting position once the animation
            // ends.
            animationIc.setFillAfter(false);
		}
		else 
		{
			UmpLog.i("不支持IC卡，不播放IC卡的动画,设置刷卡动画为重复");
		}
	}
	//停止插卡动画
	private void stopPlugCardAnim(){
		icCardImage.setVisibility(View.INVISIBLE);
    	icCardImage.clearAnimation();
    	// Marks the chain as stopped so a later end callback from either listener does not restart
    	// the other animation.
    	isAnimCancelled = true;
		// Resets the logo to the idle picture, replacing the device-specific background that
		// showSwipeAnim set.
		logo.setBackgroundDrawable(getResources().getDrawable(Utils.getDrawableID(context, "card_flush_logo")));
	}
	
	//停止刷卡动画
	private void stopSwipeCardAnim(){
		cardImage.setVisibility(View.INVISIBLE);
    	cardImage.clearAnimation();
    	isAnimCancelled = true;
		logo.setBackgroundDrawable( getResources().getDrawable(Utils.getDrawableID(context, "card_flush_logo")));
	}
	

	public String getPosId() {
		return posId;
	}
	public void setPosId(String posId) {
		this.posId = posId;
	}
	/**
	 * Null text is ignored entirely, leaving the label and any running animation as they were.
	 */
	public void setPromptText(String text) {
		UmpLog.i(CardFlushView.class.getSimpleName(), text);
		if (text != null) {
			if(text.equals(CardFlushView.STRING_HINTCARD))
			{//提示刷卡/插卡时振动并开启刷卡动画
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrator patterns alternate off/on durations: wait 0 ms, buzz 100 ms, pause 200
				// ms, buzz 300 ms; the repeat index -1 plays it once.
				long[] pattern = { 0, 100, 200, 300 }; 
				vibrator.vibrate(pattern, -1);
				loadlabel.setTextColor(Color.parseColor("#0071C6"));
				loadlabel.setTextSize(SWIPETEXTSIZE);
				// Uses the stored posId and the activity's deviceType, so setPosId must come first
				// for the printing-device check to see the real id.
				showSwipeAnim(posId,context.deviceType);
			}
			else {
				loadlabel.setTextColor(Color.GRAY);
				loadlabel.setTextSize(18);
				stopSwipeAnim();
			}
			// Set after either branch, so the label always shows exactly the string passed in.
			loadlabel.setText(text);
		}
	}

	
	/**
	 * 播放刷卡动画
	 * @param posId
	 * @param deviceType
	 */
	public void showSwipeAnim(String posId,String deviceType) {
		if (logo != null && posId != null) {
			// Clearing the flag re-enables the end-listener hand-off that a previous stop
			// disabled.
			isAnimCancelled = false;
			swipeAnim = null;
			// Types 1 and 3 share one path: a printing device (per isCanPrintDevice on posId)
			// animates the logo itself over a static device image; otherwise the card image moves
			// over a small-device logo.
			if ("1".equals(deviceType) || "3".equals(deviceType)) {//音频设备
				if (SwipeBaseActivity.isCanPrintDevice(posId)) {
					logo.setBackgroundResource(R.drawable.swipe_big_pos_card);
					UmpLog.i("播放音频pos刷卡动画");
					swipeAnim = AnimationUtils.loadAnimation(context, R.anim.swipe_big_pos);
					cardImage.setImageResource(R.drawable.swipe_big_pos_device);
					cardImage.setVisibility(View.VISIBLE);
					logo.setAnimation(swipeAnim);
					swipeAnim.startNow();
				} else {
					logo.setBackgroundResource(R.drawable.swipe_small_device);
					UmpLog.i("播放不带打印刷卡动画");
					animationSwipe = AnimationUtils.loadAnimation(context, R.anim.swipe_small);
					// IC-capable devices load swipe_small_norepeat in place of swipe_small; the
					// end listener below is what then starts the insert animation.
					if(context.isSupportIcDevice)
					{
						animationSwipe = AnimationUtils.loadAnimation(context, R.anim.swipe_small_norepeat);
					}
					swipeAnim = animationSwipe;
					cardImage.setImageResource(R.drawable.swipe_small_card);
					cardImage.setVisibility(View.VISIBLE);
					// Must run after animationSwipe is assigned, since the insert listener created
					// there restarts animationSwipe.
					setIcAnim();
					// On an IC device the cycle runs as follows: the swipe ends, the card is
					// hidden, the IC image is shown and animationIc starts; when that ends, the
					// swipe starts again, and so on until a stop.
					animationSwipe.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if(isAnimCancelled)
							{
								UmpLog.i("animationSwipe已经停止了");
							}else if(context.isSupportIcDevice)
							{
								UmpLog.i("刷卡动画播放完成,取消刷卡动画，播放插卡动画");
								cardImage.setVisibility(View.INVISIBLE);
								icCardImage.setVisibility(View.VISIBLE);
								icCardImage.setAnimation(animationIc);
								animationIc.startNow();
							}
						}
					});
					cardImage.setAnimation(animationSwipe);
					animationSwipe.startNow();
				} 
			} else if ("2".equals(deviceType)) {//爱刷APP 动画
				logo.setBackgroundResource(R.drawable.swipe_aishua_device);
				UmpLog.i("播放不带密码键盘刷卡动画");
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.swipe_small);
				swipeAnim = animation;
				cardImage.setImageResource(R.drawable.swipe_small_card);
				cardImage.setVisibility(View.VISIBLE);
				cardImage.setAnimation(animation);
				animation.startNow();
				return;
			}
			// Applies to whichever animation the type 1/3 branch stored in swipeAnim.
			swipeAnim.setFillAfter(false);
			logo.setVisibility(View.VISIBLE);
		}
	}

	//停止刷卡动画
	public void stopSwipeAnim() {
		// swipeAnim is set only once showSwipeAnim has run a device branch, so a stop before any
		// start does nothing; it is not reset here, so later stops still clear the views.
		if (logo != null && swipeAnim != null) {
			UmpLog.i("停止刷卡动画");
			stopSwipeCardAnim();
			// Stops both layers because an IC device may be in either half of the swipe/insert
			// cycle.
			stopPlugCardAnim();
			logo.clearAnimation();
		}
	}
}
