/*
 * Configures the application's shared Baidu LocationClient and starts swipe-card screens for
 * result. InitLocation sets high-accuracy mode, bd09ll coordinates, a periodic interval from
 * UmpConstants and no address lookup. The static check and prompt helpers read the GPS and network
 * provider state and offer to open location settings. Each startSwipe overload casts the stored
 * Activity to SwipeRegistInfo to register the result callback. It then starts the swipe screen
 * with REQUESTCODE_SWIPE, so these overloads need the constructor that takes an Activity.
 */
package com.dallanex.upay.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.SwipeRegistInfo;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.UmpConstants;

public class GetBaiduLoaction {

	public static final int ERROR_NET = 6345;
	
	static int LogTimes = 0;
	private LocationClient mLocationClient;
	private boolean isStopLocation = false;
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Set to false by startLocation and to true by stopLoaction.
	 */
	private boolean isStoped = false;
	private Activity activity;
	public GetBaiduLoaction(Activity activity) {
		this.activity = activity;
		InitLocation();
	}

	public GetBaiduLoaction() {
		InitLocation();
	}

	/**
	 * The client comes from the application instance, so every construction replaces the options
	 * for all users of that single client.
	 */
	private void InitLocation() {
		mLocationClient = UmpAppliction.getInstance().mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(UmpConstants.intervalMs);
		option.setIsNeedAddress(false);
		mLocationClient.setLocOption(option);
	}
	

    /**
	 * 如:alterHelp(activity,"请在设置中打开GPS和网络功能");<br>
	 * :点击“确定”后,跳转到设置界面,用户可去设置打开gps和网络功能.<br>
	 * :点击“取消”则取消操作 .<br>
	 * @param activity
	 * @param gpsAlertmsg 提示语
	 */
	public static void alterHelp(final Activity activity,String gpsAlertmsg){
		// Confirming closes the dialog and opens the location settings. Cancelling only closes the
		// dialog.
		GlobalUtil.alertDia(activity, "提示", gpsAlertmsg,
				new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						SwipeBaseActivity.openLocation_Source_Settings(activity);
					}
		}, 
		new OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		},
		true
		);
		
	
	}
	/**
	 * 如:alterHelp(activity,"请在设置中打开GPS和网络功能", mOnClickListener); 
	 * <br>:点击“确定”后,跳转到设置界面,用户可去设置打开gps和网络功能.(设置UmpConstants.ischeckGPSAgain
	 * 为true,用于再次检测).<br>
	 * :点击“取消”则执行mOnClickListener的点击事件. <br> 
	 * @param activity
	 * @param gpsAlertmsg 提示语
	 * @param mOnClickListener “取消”按钮的点击事件
	 */
	public static void alterHelp(final Activity activity,String gpsAlertmsg,OnClickListener mOnClickListener){
		// Unlike the two-argument version, confirming also sets UmpConstants.ischeckGPSAgain, and
		// cancelling runs the caller's listener.
		GlobalUtil.alertDia(activity, "提示", gpsAlertmsg,
				new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						UmpConstants.ischeckGPSAgain=true;
						SwipeBaseActivity.openLocation_Source_Settings(activity);
					}
		}, mOnClickListener,false
		);
	}
	/**
	 * 根据GlobalUtil.getGPSAndNetworkProviderState(activity)的结果检测定位开关：
	 * <br>case 1、2、3：使用alterHelp弹出提示框,提示用户在设置界面打开GPS或网络定位功能.
	 * <br>case 4和default：直接返回true,进行下一操作.
	 * @return true/false,true则进行下一操作.false则不进行.
	 */
	public static boolean checkGpsDo(Activity activity){
		// Stays false whenever a prompt is shown. State 1, for example, shows the GPS prompt and
		// returns false, while 4 or any unlisted value returns true so the caller may go on.
		boolean checkfinish=false;
		switch (GlobalUtil.getGPSAndNetworkProviderState(activity)) {
		case 1:
			alterHelp(activity,"请在设置中打开GPS开关");
			break;
		case 2:
			alterHelp(activity,"请在设置中打开网络定位功能");
			break;
		case 3:
			alterHelp(activity,"请在设置中打开GPS和网络定位功能");
			break;
		case 4:
			checkfinish=true;
			break;

		default:
			checkfinish=true;
			break;
		}
		return checkfinish;
	}
	
	/**
	 * 根据GlobalUtil.getGPSAndNetworkProviderState(activity)的结果检测定位开关：
	 * <br>case 1、2、3：使用alterHelp弹出提示框,“取消”时执行cancelListener.
	 * <br>case 4和default：直接返回true,进行下一操作.
	 * @return true/false,true则进行下一操作.false则不进行.
	 */
	public static boolean checkGpsDo(Activity activity,OnClickListener cancelListener){
		// Same states as above, but "取消" runs cancelListener instead of only closing the prompt.
		boolean checkfinish=false;
		switch (GlobalUtil.getGPSAndNetworkProviderState(activity)) {
		case 1:
			alterHelp(activity,"请在设置中打开GPS功能", cancelListener);
			break;
		case 2:
			alterHelp(activity,"请在设置中打开无线网络功能", cancelListener);
			break;
		case 3:
			alterHelp(activity,"请在设置中打开GPS和无线网络功能", cancelListener);
			break;
		// State 4 is handled the same as any unlisted value.
		case 4:
			checkfinish=true;
			
			break;

		default:
			checkfinish=true;
			break;
		
	}
		return checkfinish;
		
	}
	
	/**
	 * Treats the swipe as a balance query (true). startLocationAndSwipe(info, amt) goes through
	 * here with swipeType 80. The amount's bytes are passed as given, without yuan-to-fen
	 * conversion.
	 */
	private void startSwipe(SwipeResultInfo infoResult,String amt,int swipeType) {
		startSwipe(infoResult,amt,swipeType,true);
	}


	public void startLocation(UmpAppliction umpAppliction) {
		// The client is started before requestLocation is issued, and isStoped is cleared to mark
		// it running.
		mLocationClient.start();
	    isStoped=false;
		UmpLog.i("开始定位");
	    mLocationClient.requestLocation();
	}

	public void startLocationAndSwipe(SwipeResultInfo infoResult,String amt) {
		startSwipe(infoResult,amt,80);
	}
	public void startLocationAndSwipe(SwipeResultInfo infoResult,String amt,int swipeType) {
		startSwipe(infoResult,amt,swipeType);

	}

	public void startSwipe(SwipeResultInfo infoResult,String amt,int swipeType,String encodeTrack){
		((SwipeRegistInfo)activity).registOnActivityResult(infoResult);
		// The amount is converted from yuan to fen before its bytes are sent, and this overload
		// uses the Itron swipe intent.
		Intent intent = SwipeBaseActivity.getItronSwipePayIntent(GlobalUtil.convertYuanTofen(amt).getBytes(),swipeType,activity);
		intent.putExtra("encodeTrack", encodeTrack);
		// Every swipe start here uses request code REQUESTCODE_SWIPE, and the result handling must match it.
		activity.startActivityForResult(intent,ViewManageActivity.REQUESTCODE_SWIPE);
	}

    public void startSwipe(SwipeResultInfo infoResult,String amt,int swipeType,String aid,String capkct){
		((SwipeRegistInfo)activity).registOnActivityResult(infoResult);
		// The card-balance flag is fixed at true here.
		Intent intent = SwipeBaseActivity.getSwipePayIntent(GlobalUtil.convertYuanTofen(amt).getBytes(),swipeType,activity,true);
		activity.startActivityForResult(intent,ViewManageActivity.REQUESTCODE_SWIPE);
	}

	/**
	 * 统一刷卡开启接口
	 *
	 * @param infoResult
	 *            接口回调信息
	 * @param data
	 *            刷卡数据
	 * @param swipeUsetype
	 *            刷卡类型
	 * @param isCardBalance 本次刷卡是否是查询余额
	 */
	public void startSwipe(SwipeResultInfo infoResult,String data,int swipeUsetype,boolean isCardBalance){
		// 刷卡前开始定位，交易上送的位置（posLocation）由定位结果得来
		UmpAppliction.getInstance().startLocation();
		((SwipeRegistInfo)activity).registOnActivityResult(infoResult);
		// Location is started first so the transaction can carry a position. data is sent exactly
		// as given.
		Intent intent = SwipeBaseActivity.getSwipePayIntent(data.getBytes(),swipeUsetype,activity,isCardBalance);
		activity.startActivityForResult(intent,ViewManageActivity.REQUESTCODE_SWIPE);		
	}
	
	/**
	 * 统一刷卡开启接口
	 *
	 * @param infoResult
	 *            接口回调信息
	 * @param amt
	 *            刷卡数据
	 * @param mac
	 *            刷卡设备信息
	 *            
	 * @param swipeType
	 *            刷卡类型
	 * @param isCardBalance 本次刷卡是否是查询余额
	 */
	public void startSwipe(SwipeResultInfo infoResult,String amt,String mac,int swipeType,boolean isCardBalance) {
		((SwipeRegistInfo)activity).registOnActivityResult(infoResult);
		// Like the overload above, the amount's bytes are sent unconverted. The device value
		// travels as the "mac" extra.
		Intent intent = SwipeBaseActivity.getSwipePayIntent(amt.getBytes(),swipeType,activity,isCardBalance);
		intent.putExtra("mac", mac);
		activity.startActivityForResult(intent, ViewManageActivity.REQUESTCODE_SWIPE);

	}


	/**
	 * 關閉百度定位
	 */
	public void stopLoaction() {
		UmpLog.i("停止定位已节省电量");
		// Stopping affects the application's shared client, so location also ends for every other
		// holder of it.
		isStoped = true;
		mLocationClient.stop();
	}


}
