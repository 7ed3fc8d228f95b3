/*
 * Finds out which card reader is attached by trying the reader kinds in turn. onCreate posts a
 * DeviceCheckRunnable. startAudioDeviceCheck resets the check flags and reads the last saved
 * device type: a saved no-password type is tried first, and anything else starts with the password
 * keyboard. Each check method stops the previous reader's session, builds a new reader object into
 * swipeIf and calls detectDevice. The prompt and failure overrides share a set of flags that keeps
 * messages back while a check is running, until both keyboard kinds have been tried.
 */
package com.dallanex.upay;

import android.os.Bundle;
import android.os.Handler;

import com.dallanex.upay.swipe.CardReaderConnector;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

public class SwipeChoseActivity extends SwipeBaseActivity{

    /**
     * The saved device type is stored under this key as a decimal string.
     */
    private static final String KEY_LASTDEVICE = "key_lastdevice";//设备类型保存
    // 设备类型检测：有密码、无密码、蓝牙设备、出现错误
    public static final int DEVICE_TYPE_ERROR = -1;
    public static final int DEVICE_TYPE_UNPLUG = -2;
    public static final int DEVICE_TYPE_WITHPWD = 1;
    public static final int DEVICE_TYPE_WITHOUTPWD = 2;
    public static final int DEVICE_TYPE_BLUETOOTH = 3;
    
    /**
     * Starts true, so prompts raised during the first check are held back.
     */
    public boolean isCheckDeviceing = true;
    boolean isCurrentCheckHasResult = false;
    public DeviceCheckResultListener deviceListener =  new DeviceCheckResultSender(this);
    Handler deviceCheckHandler = new DeviceCheckHandler(this);

    /**
     * The password and no-password checks read this flag so they start no detection once the
     * activity is gone.
     */
    private boolean destroyed = false;//如果activity被销毁了，就不要再执行接下去的操作
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//启动检测
        container.post(new DeviceCheckRunnable(this));
        updateBlePromptText("正在连接设备...");
    }
    @Override
    public void 	 onUswipeFailedDo(String msg){
    	// A message is shown only when no check is running or both keyboard kinds have been tried.
    	// For example, while a check is running with only the password keyboard tried, the message
    	// is just logged.
    	if(!isCheckDeviceing||(isWithNoPwdRequstCheck&&isWithPwdRequstCheck)){//非检测中，或两种键盘都已检测过，才提示
    		super.onUswipeFailedDo(msg);
    	}else{
    		UmpLog.i( "不提示:"+msg);
    	}
    }
	@Override
	protected void onDestroy() {
    	  super.onDestroy();
    	  destroyed = true;
    	}

  @Override
    public void 	 updatePromptText(String msg,int pro){
	    	if(!isCheckDeviceing||(isWithNoPwdRequstCheck&&isWithPwdRequstCheck)){//非检测中，或两种键盘都已检测过，才提示
	    		super.updatePromptText(msg,pro);
	    	}else{
	    		UmpLog.i( "不提示:"+msg);
	    	}
  }
    @Override
    public void 	 updatePromptText(String msg){
    	if(!isCheckDeviceing||(isWithNoPwdRequstCheck&&isWithPwdRequstCheck)){//非检测中，或两种键盘都已检测过，才提示
    		super.updatePromptText(msg);
    	}else{
    		UmpLog.i( "不提示:"+msg);
    	}
    }
  @Override
    protected void showFailedDialog(String msg ){
    	// A failure is not handled while the activity is finishing.
    	if(!this.isFinishing()){
    		 deviceConnectTypeCheckHelp.handleConnectFailure( msg); 
    	}
    }
  @Override 
public void startAudioDeviceCheck() {
    	  // The flags are reset so that a previous cycle's both-tried state cannot let prompts
    	  // through during the new check.
    	  isCheckDeviceing = true;//开始设备检测
    	  isCurrentCheckHasResult = false;
    	  isWithNoPwdRequstCheck = false;
    	  isWithPwdRequstCheck = false;
    	  // Calling super directly bypasses the prompt gate, so this text always shows.
    	  super.updatePromptText("正在检查设备...");
  		  
    	  String lastDevice = SaveDataHelp.readData(this, KEY_LASTDEVICE);
    	  UmpLog.i( "最后一次使用设备类型"+lastDevice);
    	  int lastDeviceInt;
    	  // A missing stored value makes Integer.parseInt throw NumberFormatException, just as
    	  // non-numeric text does, so both fall back to -1.
    	  try {
			lastDeviceInt = Integer.parseInt(lastDevice);
		} catch (NumberFormatException e) {
			lastDeviceInt = -1;
		}
    	  // Only a saved 2 starts with the no-password keyboard; 1, 3 and -1 all start with the
    	  // password keyboard.
    	  if(DEVICE_TYPE_WITHOUTPWD == lastDeviceInt){
    		  checkWithNoPwd();
    	  }
    	  else{
    		  checkWithPwd();}
		}

  public void onConnectFailedDo() {
	  onUswipeFailedDo("设备连接失败!");
  }

	public void checkDevice() {
	}
	
	@Override
	public void changeDeviceType() {
		//切换键盘
		deviceConnectTypeCheckHelp.connectOrChooseDevice(false);
		
	}
	
	private  SwipeCmdHandler swipePayPwd;
	private SwipeDevice currentSwipeDeviceIf;

    boolean thrun = false;
    boolean isWithPwdRequstCheck = false;
    boolean isWithNoPwdRequstCheck = false;
    /**
     * 启动检测！
     */
    final void startDeviceCheck() {
        // The connector is stored in deviceConnectTypeCheckHelp, which showFailedDialog,
        // changeDeviceType and checkBluetooth read afterwards.
        deviceConnectTypeCheckHelp = new CardReaderConnector(this, new LastDeviceTypeListener(this), this );
        deviceConnectTypeCheckHelp.reconnectLastDevice();
    }
    final void checkWithNoPwd(){
        if(!destroyed){
            UmpLog.i( "准备检测不带密码键盘");
            releaseLastDeviceIfNeed();
            UmpLog.i( "开始检测不带密码键盘");
            isCurrentCheckHasResult = false;
            swipeIf = new CSwiperHandler(this);
            // The flag is set before detectDevice, so a failure reported during detection already
            // counts this kind as tried.
            isWithNoPwdRequstCheck = true;
            swipeIf.detectDevice();
        }else{
            UmpLog.i( "activity已销毁");
        }
    }
	/**
	* 带密码键盘
	*/
	final void  checkWithPwd() {
		if(!destroyed){
			UmpLog.i( "检测带密码键盘");
            releaseLastDeviceIfNeed();
			//初始对象
			isCurrentCheckHasResult = false;
			swipeIf = new SwipeCmdHandler(this);
			isWithPwdRequstCheck = true;
			swipeIf.detectDevice();
		}else{
			UmpLog.i( "activity已销毁");
		}
	}
	/*
	 * 蓝牙设备检测
	 */
	final void checkBluetooth() {
		UmpLog.i( "检测蓝牙设备");
        releaseLastDeviceIfNeed();
		//初始对象
		isCurrentCheckHasResult = false;
		// Device type 0 creates BleSwipeDevice and 1 creates PosSwipeDevice. Other values leave no
		// reader, so the previous one is not read again.
		if ( deviceConnectTypeCheckHelp.getDeviceType() == 0) {//爱创
			UmpLog.i( "当前连接是艾创的蓝牙设备");
			swipeIf = new BleSwipeDevice(this);
		} else if(1 == deviceConnectTypeCheckHelp.getDeviceType()){//支付通
			UmpLog.i( "当前连接是支付通的蓝牙设备");
			swipeIf = new PosSwipeDevice(this);
		}else{
			UmpLog.i( "当前连接的既不是艾创的蓝牙设备，也不是支付通的蓝牙设备！");
			swipeIf = null;
		}
		// A Bluetooth attempt sets only the password-keyboard flag.
		isWithPwdRequstCheck = true;
		if(  swipeIf == null){
			UmpLog.i( "初始化蓝牙控制器失败！");
			// The failure goes through onUswipeFailedDo, so the flag gate there decides whether it
			// is shown.
			onConnectFailedDo();
		}else{
			swipeIf.detectDevice();
		}
	}
	// 释放掉上一个使用的设备
    public boolean releaseLastDeviceIfNeed(){
    	boolean released = false;
    	// The session is stopped but swipeIf is not cleared, so the next check replaces it when it
    	// assigns a new reader.
    	if(swipeIf != null){
            swipeIf.stopSession();
            released = true;
    	}
		return released;
	}
	 
	/**
	 * Bypasses the prompt gate, so Bluetooth status text always shows.
	 */
	public void updateBlePromptText(String msg) {
		super.updatePromptText(msg);
	}
	final void setAndSaveDevice(int dev) {
	        // Only types 1, 2 and 3 are saved; -1 and -2 leave the last good type in storage.
	        if( dev == DEVICE_TYPE_BLUETOOTH ||  dev ==DEVICE_TYPE_WITHOUTPWD ||
	                        dev == DEVICE_TYPE_WITHPWD ){
	                SaveDataHelp.saveData(this, KEY_LASTDEVICE, String.valueOf(dev));
	        }
	        
	}

	/**
	 * Both calls go to super and skip the gate, so the prompt and the failure show at once, even
	 * in the middle of a check.
	 */
	public void updatePromptTextAndFaileDialogNow(String msg) {
		super.updatePromptText(msg);
    	super.onUswipeFailedDo(msg);
	}

	
}
