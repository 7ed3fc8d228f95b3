/*
 * Wraps one card-reader driver, the static POS thePOS chosen by mode from two audio drivers, an
 * XAudio driver and a Bluetooth driver, behind a singleton that builds command packets, sends them
 * and caches the replies. getInstance(int) picks the driver, and the private constructor loads
 * schema settings from an XML resource, creates a Handler and registers mEvents, so driver
 * callbacks are posted as Messages and passed to the StatusListener on the Handler's thread. Most
 * do* commands share one shape: 7684 without a driver, Packet.CompositionPacket to build, SendData
 * to exchange, then a status parsed from the reply. Getters decode fields cached by an earlier
 * successful do* call, so that call must come first; DestroyMode clears most of these caches but
 * keeps mCardInfo.
 */
package zenmeza.qpos.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import zenmeza.qpos.PosAudio.QposAudio.QPOSFsk;
import zenmeza.qpos.PosAudio.QposAudio.QPOSPsk;
import zenmeza.qpos.PosAudio.XAudio.XPOSAudio;
import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class POSManage{
	
	/**
	 * Mode values accepted by getInstance(int) and changeReader and stored in pos_mode; getPos
	 * maps each one to a driver, and any other value yields no driver.
	 */
	public static final int FSKMODE=  0xa1;
	public static final int PSKMODE=  0xa2;
	public static final int XAUDIOHMODE = 0xa3;
	public static final int BLUETOOTHMODE = 0xb1;
	
	/**
	 * 超时时间
	 */
	public static final int timeout = 8;
	/**
	 * 当前使用的POS驱动
	 */
	public static POS thePOS=null;
	/**
	 * 单例
	 */
	private static POSManage theCardReader=null;
	/**
	 * sdk版本号
	 */
	private static final String mVersion = "1.5";

	/**
	 * Replaced by setCorporationSchema with the active schema's value; getTerminalIDTid reads this
	 * many bytes from data offset 8 of the terminal reply.
	 */
	public static int Tidlength = 10;
	private String mac;
	private String hasScript;

	/**
	 * Static; 0 after DestroyMode, which matches no mode constant, so getPos then accepts any
	 * known mode. getPos rejects a mode equal to this value.
	 */
	private static int pos_mode;
	
	/**
	 * 当前使用的Context
	 */
	private Context mContext;
	/**
	 * 消息监听器
	 */
	private StatusListener mStatusListener;
	/**
	 * 是否是debug模式
	 */
	private static boolean isDebugMode = false;
	/**
	 * Instance field initializers have already run at this point, so mArrConfiguration and mEvents
	 * exist. AnalysisFile runs first so the schema settings are in place before any command is
	 * built.
	 */
	private POSManage()
	{
		AnalysisFile();	
		// Looper.myLooper() is null on a thread that never called Looper.prepare; in that case a
		// worker thread with its own Looper is started to receive events, otherwise the Handler is
		// bound to the constructing thread.
		looper = Looper.myLooper();
        if (looper == null) {
             mSubThreadLooper = new SubThreadLooper();      //子线程Looper处理
             mSubThreadLooper.start();						// 新开子线程并创建子线程Looper
        } else   {
            MainThreadLooper();                               // 在主线程中创建handler
        }
		
		// Passes the static debug flag to the new driver; mContext is still null at this point, so
		// setListener later hands the driver a real Context.
		setDebugMode(isDebugMode);
		if(thePOS!=null)
			thePOS.setListener(mContext, mEvents);
	}

	/**
	 * 销毁
	 */
	private void DestroyMode()
	{
		// Releases the driver and then drops the cached replies, so the matching getters fall back
		// to the 10001 hex value. mCardInfo, mac, hasScript and the writeScript fields are not
		// cleared here.
		if(thePOS!=null)
			thePOS.Destroy();
		mTerminalInfo = null;
		icCardWriteScriptInfo = null;
		mTradeInfo = null;
		mUID = null;
		mCPU0Version = null;
		mCPU1Version = null;
		mSwipeTest = null;
		mIcCardTest = null;
		mReversalInfo = null;
		mReversalFlag = null;
		mIcCardDataPwd = null;
		mIcCardScript = null;
		mIcCardBalance = null;
		mIcCardNum = null;
		// Resetting to 0 lets getPos accept the mode that was active before, which changeReader
		// relies on after Destroy.
		pos_mode = 0;
	}


	
	/**
	 * 获取POSManage单例
	 * @return POSManage 实例
	 */
	public synchronized  static POSManage getInstance()
	{
		// Never creates an instance; it only returns the one that getInstance(int) built.
		return theCardReader;
	}
	
	/**
	 * 获取POSManage单例
	 * @param mode 读卡器模式
	 * @return POSManage 实例
	 */
	public synchronized  static POSManage getInstance(int mode)
	{
		// Only the first successful call builds the instance. Later calls return it unchanged
		// whatever mode they pass, so switching drivers must go through changeReader.
		if(theCardReader==null)
		{
			POS pos = getPos(mode);
			if(pos!=null) {
				// thePOS and pos_mode are set before the constructor runs because the constructor
				// calls setDebugMode and setListener on thePOS.
				thePOS = pos;
				pos_mode = mode;
				theCardReader = new POSManage();
			}
		}
		return theCardReader;
	}
	
	/**
	 * 获取POS实例，模式与当前模式相同时返回null
	 * @param mode 读卡器模式
	 * @return POS实例
	 */
	private static POS getPos(int mode)
	{
		POS pos = null;
		
		// Yields null both for an unknown mode and for a mode equal to pos_mode. For example,
		// after getInstance(0xa1), changeReader(0xa1) gets null here and returns false.
		if(pos_mode != mode){
			if(mode ==  FSKMODE)
			{
				pos = new QPOSFsk();
			}
			else if(mode ==  PSKMODE)
			{
				pos = new QPOSPsk();
			}
			else if(mode ==  XAUDIOHMODE)
			{
				pos = new XPOSAudio();
			}
			else if(mode ==  BLUETOOTHMODE)
			{
				// The Bluetooth driver comes from its own getInstance, while each audio mode gets
				// a new driver object on every call.
				pos = POSBluetooth.getInstance();
			}
		}
		
	return pos;
	}
	
	/**
	 * 编码格式
	 */
	private void setCS(int code )
	{
		// Forwards the encoding setting to the driver and does nothing when no driver is
		// installed; the String overload and setULpara behave the same way.
		if(thePOS!=null)
			thePOS.setCS( code);
	}
	
	/**
	 * 编码格式
	 */
	private void setCS(String code )
	{
		if(thePOS!=null)
			thePOS.setCS( code);
	}
	
	
	private void  setULpara(byte inspos, byte inslen, byte marklen, byte inslineful, byte starDisp, byte intervalDisp)
	{
		if(thePOS!=null)
			thePOS.setULpara( inspos,  inslen,  marklen,  inslineful,  starDisp,	intervalDisp);
	}
	
	/**
	 * 解析配置文件
	 */
	private void AnalysisFile()
	{
		InputStream inStream =null;
		try {
			// Reads the configuration from the class path. Each corporation element with a
			// non-blank schema attribute becomes one Configuration, kept in file order.
			inStream = this.getClass().getResourceAsStream("/assets/QPOS3_0_config.xml");
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xmlParser = factory.newPullParser();
	        xmlParser.setInput(inStream, "UTF-8");
	        int evtType=xmlParser.getEventType();
	        while (evtType!=XmlPullParser.END_DOCUMENT){
	            switch(evtType){
	            case XmlPullParser.START_TAG:
	                    // This inner catch is per element: a conversion that throws, such as
	                    // Integer.valueOf on a missing attribute, skips that element and parsing
	                    // moves on to the next event.
	                    try {
		                    if ("corporation".equals(xmlParser.getName())) {
		                    	String schema  = xmlParser.getAttributeValue(null, "schema");
		                    	String tidLength  = xmlParser.getAttributeValue(null, "Tidlength");
		                    	String isRandom  = xmlParser.getAttributeValue(null, "isRandom");
		                    	String isTradeCent  = xmlParser.getAttributeValue(null, "isTradeCent");
		                    	String extraEncoding = xmlParser.getAttributeValue(null, "ExtraEncoding");
		                    	String pwdLength = xmlParser.getAttributeValue(null, "");

		                    	if(schema!=null&&schema.trim().length()>0)
		                    		mArrConfiguration.add(new Configuration(schema,Integer.valueOf(tidLength), Boolean.valueOf(isRandom), Boolean.valueOf( isTradeCent),
														extraEncoding,  Integer.valueOf(pwdLength)));
		                    }
		                }catch (Exception e) {
							
						}
	                break;
	            }
	            evtType=xmlParser.next();
	        }
	        
	        // The first parsed schema becomes the active one. With no entries, get(0) throws, the
	        // outer catch swallows it, and the field defaults stay: Tidlength 10, isRandom true,
	        // isTradeCent true, Pwdlength 12, extraEncoding ASCII.
	        setCorporationSchema(mArrConfiguration.get(0).getSchema());
	        
	        
		} catch (Exception e) {
    	   
    }finally{
    	// Closes the stream whether parsing succeeded or threw; a failure while closing is
    	// ignored.
    	if(inStream != null){
    		try {
				inStream.close();
			} catch (Exception e) {
				
			}
    	}
    }
	}
	
	 /**
     * 子线程Looper
     */
    private Looper looper = null;      
    /**
     * Non-null only when the constructor ran on a thread without a Looper; Destroy interrupts it
     * and drops the reference.
     */
    private SubThreadLooper mSubThreadLooper;
    
    
	/**
	 * 建立子线程
	 *
	 */
	@SuppressLint("HandlerLeak")
	 class SubThreadLooper extends Thread {
	        @Override
	        public void run() {
	            // Looper.prepare must come before new Handler() here, because a Handler built with
	            // no arguments binds to the current thread's Looper. Looper.loop() then blocks
	            // this thread while it processes messages.
	            super.run();
	            Looper.prepare();    
	            looper = Looper.myLooper();   
	            //开启Handler传递消息
	            handler = new Handler() {
	                /**
	                 * 子线程的消息处理器，将消息转交POSManage
	                 */
	                @Override
	                public void handleMessage(Message msg) {
	                    // Driver events posted through mEvents arrive here on the worker thread.
	                    dispatchEvent(msg);
	                }
	            };
	            Looper.loop();   

	        }
	    }
	    /**
	     * 主线程中创建handler
	     */
	    Handler handler = null;     
	    @SuppressLint("HandlerLeak")
	    private void MainThreadLooper() {
	        // Binds the Handler to the thread that constructed POSManage, whichever thread that
	        // is, so listener callbacks run on it.
	        handler = new Handler() {

	            @Override
	            public void handleMessage(Message msg) {
	                dispatchEvent(msg);
	            }
	        };
	    }
		
		/**
		 * POS事件回调
		 */
		private Event mEvents = new Event()
		{
			@Override
			public void setEvent(int eventId, Object data) {
				// Drivers may raise events from any thread. Each event becomes a Message with the
				// event id in what and the payload in obj. The static eventLock serializes posting
				// across instances.
				synchronized (POSManage.eventLock) {
					Message msg = Message.obtain();
					msg.what = eventId;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}
		};

		/**
		 * Zero-length array used only as a monitor for setEvent.
		 */
		final static byte[] eventLock = new byte[0];
		
		/**
		 * Delivers nothing while no listener is set, so events raised before setListener or after
		 * CancelListener are lost.
		 */
		final void dispatchEvent(Message msg){
			try
			{
				if(mStatusListener != null){				
					switch (msg.what) {
					case POS.POSPlug:
						mStatusListener.onPlug((Boolean) msg.obj);
						break;
					case POS.POSStatus:
						mStatusListener.onStatus((Integer) msg.obj);
						break;
					case POS.POSSendData:
						// Send and receive data, connection timing and communication timing events
						// reach the listener only while isDebugMode is on; otherwise they are
						// dropped.
						if(isDebugMode)
							mStatusListener.onSendData((String)msg.obj);
						break;
					case POS.POSReceiveData:
						if(isDebugMode)
							mStatusListener.onReceiveData((String)msg.obj);						
						break;
					case POS.LocalBTNameChanged:
						mStatusListener.LocalBTNameChanged((String)msg.obj);
						break;
					case POS.RemoteBTDevice:
						mStatusListener.RemoteBTDevice((DeviceBean) msg.obj);						
						break;

					case POS.POSConnTimeConsuming:
						if(isDebugMode)
							mStatusListener.onConnTimeConsuming((Long) msg.obj);							
						break;
					case POS.POSCommTimeConsuming:
						if(isDebugMode)
							mStatusListener.onCommTimeConsuming((Long) msg.obj);						
						break;
					default:
						// Any unlisted event id goes to onStatus with obj cast to Integer; any
						// other payload type throws ClassCastException, which the catch below
						// handles.
						mStatusListener.onStatus((Integer) msg.obj);
						break;
					}
				}
			}
			catch(Exception e )
			{//回调外部接口时发生异常：监听器被置空或者obj向下转型错误
				// Keeps a listener exception or a bad cast from escaping handleMessage and the
				// Looper that called it; the event is logged and discarded.
				L.e("回调发生异常，这种情况只有Event被置空或者obj向下转型错误");
				e.printStackTrace();
			}
		}
		
		

	
	/**
	 * 打开蓝牙
	 */
	public boolean OpenBT()
	{
		
		// The Bluetooth methods below all follow one rule: without a driver they return false,
		// null or an empty list, and otherwise they return whatever the driver returns.
		return thePOS!=null?thePOS.OpenBT():false;
	}
	
	/**
	 * 设置蓝牙地址
	 */
	public boolean SetBlueToothAddress(String mac)
	{
		return thePOS!=null?thePOS.SetBlueToothAddress(mac):false;
	}

	/**
	 * 测试设备连接
	 * @return 状态码
	 */
		public int TestComm(boolean isBody,byte[] content,int mode)
		{
			byte[] packet = null;
			// Stays 9985 when content fails validation: null, empty, or fewer than 2 bytes for
			// modes 2, 3 or 4. For example, mode 3 with content {0x02} returns 9985.
			int result =  9985;
			if(thePOS!=null){
				if(content!=null&&(content.length!=0)&&(mode == 2  || mode == 3 || mode == 4 ? content.length < 2 ? false : true : true)){
					packet = Packet.CompositionPacket(isBody, content,mode);
					// When CompositionPacket returns the same bytes as util.IntToHex(9987), that
					// array is treated as a status and no data is sent; every command below uses
					// the same check.
					if(Arrays.equals(packet, util.IntToHex(9987))){
						result = util.byteArrayToInt(packet);
					}
					else
					{
						// The first two content bytes are the command the reply must carry. Mode 3
						// is passed on to SendData as mode 2, and mode -1 skips the copy, which
						// leaves the expected command as two zero bytes.
						byte[] responseCmd = new  byte[2] ;
						if(mode == 3)
							mode = 2;
						if(mode != -1)
							System.arraycopy(content,0,responseCmd,0,responseCmd.length);
					    byte[] response = thePOS.SendData(packet, 240, responseCmd, mode);
						// A reply shorter than 9 bytes is itself a status code; a longer one is a
						// full packet whose status Packet.getPacketStatus reads. Every command
						// that checks replies uses this rule.
						result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
					}
				}
			}
			else{
				result = 7684;
			}
			return result;
		}
	
	/**
	 * 开始搜索蓝牙设备
	 */
	public boolean startBTDiscovery()
	{
		return thePOS!=null?thePOS.startBTDiscovery():false;
	}
	
	/**
	 * 获取已配对的蓝牙设备列表
	 * @return ArrayList<DeviceBean>
	 */
	public ArrayList getBTBondedDevices(){		
		// Returns a new empty list rather than null when no driver is installed, so callers can
		// iterate without a null check.
		return thePOS!=null?thePOS.getBTBondedDevices():new ArrayList<DeviceBean> ();
	}
	
	/**
	 * 取消搜索
	 */
	public boolean cancelBTDiscovery(){
		return thePOS!=null?thePOS.cancelBTDiscovery():false;
	}
	

	/**
	 * 是否正在搜索
	 */
	public boolean isBTDiscovering(){
		return thePOS!=null?thePOS.isBTDiscovering():false;
	}
	
	/**
	 * 是否开启蓝牙
	 * @return true 开启，false 不开启	 
	 */
	public boolean isBTEnabled(){
		return thePOS!=null?thePOS.isBTEnabled():false;	
	}
	
	/**
	 * 删除所有配对过的设备
	 * @return true 成功，false 失败	 
	 */
	public boolean removeAllBonded(){
		return thePOS!=null?thePOS.removeAllBonded():false;	
	}
	
	/**
	 * 删除指定mac配对过的设备
	 * @param mac
	 * @return true 成功，false 失败	 
	 */
	public boolean removeBonded(String mac){
		return thePOS!=null?thePOS.removeBonded(mac):false;	
	}
	
	/**
	 * 获取本机的蓝牙设备
	 * @return null 失败
	 */
	public DeviceBean getLocalBTDevice(){
		return thePOS!=null?thePOS.getLocalBTDevice():null;	
	}
	
	/**
	 * 关闭已连接的蓝牙连接
	 */
	public boolean closeBT(){
		return thePOS!=null?thePOS.CloseBT():false;	
	}
	
	/**
	 * 设置连接超时时间
	 * @param time 超时时间
	 */
	public boolean setConnectTimer(int time){
		return thePOS!=null?thePOS.setConnectTimer(time):false;	
	}
	
	public String getBTVersion(){
		return thePOS!=null?thePOS.getBTVersion():null;
	}
	
	
	/**
	 * 监听设定
	 * @param context 当前使用的Context
	 * @param listener 状态监听器
	 * @return 是否设置成功
	 */	
	public boolean setListener(Context context,StatusListener listener)
	{
		boolean result = false;
		// The context and listener are stored only when both are non-null. The result is false
		// without a driver even though the listener has been stored.
		if(context != null && listener != null){			
			mContext = context;
			mStatusListener = listener;
			if(thePOS != null){
				result = thePOS.setListener(mContext,mEvents);
			}
		}
		return result;
	}
	
	/**
	 * 取消监听事件
	 */
	public void CancelListener( )
	{		
		// Once the listener is cleared, dispatchEvent drops every later event until setListener
		// runs again.
		if(thePOS!=null)
			thePOS.CancelListener();	
		mContext =null;
		mStatusListener = null;
	
	}
	
	/**
	 * 关闭
	 */
	public void Close( )
	{
		if(thePOS!=null){			
			thePOS.Close();	
			// Marks the driver as not running after closing it; the driver object itself stays
			// installed.
			thePOS.isRunning = false;
		}
	}
	
	/**
	 * 销毁设备与当前实例
	 */
	public void Destroy( )
	{	
		// DestroyMode runs before thePOS is nulled because it still needs the driver. Clearing
		// theCardReader makes the next getInstance(int) build a new instance and reparse the
		// configuration.
		DestroyMode();
		thePOS = null;
		if(mSubThreadLooper!=null){
			mSubThreadLooper.interrupt();//中断线程
			mSubThreadLooper = null;
		}
		theCardReader = null;
	}
	
	/**
	 * 切换读卡器模式
	 * @param mode 读卡器模式
	 * @return true 切换成功
	 */
	public boolean changeReader(int mode)
	{
		System.out.println("mode:" + mode);
		// Obtains the new driver first, so a rejected mode leaves the current driver and its
		// cached replies untouched.
		POS pos = getPos(mode);
		if(pos==null)
			return false;
		// The old driver is destroyed and the caches are cleared only after a replacement exists.
		// The new driver then gets the debug flag, the current Context and mEvents.
		DestroyMode();
		thePOS = pos;
		pos_mode = mode;
		setDebugMode(isDebugMode);
		thePOS.setListener(mContext, mEvents);
		return true;
	}
	
	/**
	 * 设置debug模式
	 */
	public void setDebugMode(boolean debugMode)
	{
		// isDebugMode is static, so it applies to every instance; the L and Lw logging switches
		// follow it. The driver is passed 0 whatever the flag is.
		isDebugMode = debugMode;
		L.setOpen(debugMode);
		Lw.setWrite(debugMode);
		if(thePOS!=null)
			thePOS.setDebugMode(0);
	}
	
	public boolean isConnected()
	{
		// Reports a connection only when a driver is installed and its state equals 8195.
		return thePOS!=null&&thePOS.getState()==8195;
	}
	
	/**
	 * 设备复位操作,退出当前操作。
	 * @return 状态码
	 */
	public int powerOff()
	{	
		// The driver's byte reply is converted to an int status; 7684 is returned without a
		// driver.
		return thePOS != null ? util.byteArrayToInt(thePOS.powerOff()):7684;
	}
	
	/**
	 * 蓝牙设置回连
	 * @param isAccept 是否回连 true 是，false 否
	 */
	public void setBTAccept(boolean isAccept ){
		if(thePOS != null)
			thePOS.setBTAccept(isAccept);
	}
	
	public boolean setDesKey(byte[] key)
	{
		// The key is stored through Packet, not the driver; the driver only has to be present for
		// the call to happen.
		return thePOS!=null?Packet.setDesKey(key):false;
	}

	/**
	 * 获取当前的驱动模式
	 */
	public int getMode(){
		// Returns 0 after DestroyMode or Destroy, and otherwise the mode last installed.
		return pos_mode;
	}

	/**
	 * get SDK version
	 */
	public String getSDKVersion(){
		return mVersion;
	}
	
	public int changeKey(String firstKey, String secondKey, String thirdKey)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// The three key strings are joined and hex-decoded, then sent as command 13/15 with
			// timeout 60. doSignIn sends the same command but truncates each key to 40 characters
			// and uses timeout 8.
			byte[] packet = Packet.CompositionPacket(13, 15, 60, util.HexStringToByteArray(firstKey + secondKey + thirdKey), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 60, new byte[]{13, 15}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int doAgainTrade(String amount, int tradeType, String random, String extraData, int timeout)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] amountBytes = new byte[0];
			if(amount!=null&&!amount.trim().equals("")){
				String value = amount.replaceAll("", "$1");
				if(value.equals("0")||!value.matches(""))
					return 9985;
				// When the schema counts amounts in yuan rather than cents, a point is inserted
				// before the last two digits: "5" becomes "0.05", "12" becomes "0.12" and "1234"
				// becomes "12.34".
				if(!isTradeCent){
					// 以元为单位时转换金额格式
					if(value.length()==1){
						value = "0.0" + value;
					}else if(value.length()==2){
						value = "0." + value;
					}else if(value.length()>2){
						value = value.substring(0, value.length()-2) + "." + value.substring(value.length()-2, value.length());
					}
				}
				amountBytes = value.trim().getBytes();
				// The amount bytes may not exceed 12; a longer amount returns 9985 before any
				// packet is built.
				if(amountBytes.length>12)
					return 9985;
			}
			byte[] randomBytes = new byte[0];
			// The random value is sent only when the schema enables it and it is exactly three
			// digits; otherwise its length byte is 0 and no random bytes follow.
			if(isRandom&&random!=null&&random.trim().matches("^[0-9]{3}$"))
				randomBytes = random.trim().getBytes();
			byte[] extraBytes = new byte[0];
			if(extraData!=null&&!extraData.trim().equals("")&&extraData.length()>0){
				// extraData is hex-decoded only when extraEncoding equals the BCD constant; the
				// ASCII branch and the fallback both send the trimmed text's bytes.
				if(extraEncoding.toString().equals(BCD)){
					extraBytes = util.HexStringToByteArray(extraData.trim());
				}else if(extraEncoding.toString().equals(ASCII)){
					extraBytes = extraData.trim().getBytes();
				}else{
					extraBytes = extraData.trim().getBytes();
				}
			}
			int randomLength = randomBytes.length;
			int amountLength = amountBytes.length;
			int extraLength = extraBytes.length;
			// The layout is tradeType, random length, random bytes, amount length, amount bytes,
			// extra length, extra bytes. For example, random "123", a 4-byte amount and no extra
			// give 3+2+1+4+1+0 = 11 bytes, with the amount length at index 5 and the extra length
			// at index 10.
			int dataLength = randomLength + 2 + 1 + amountLength + 1 + extraLength;
			if(tradeType==1)
				dataLength += 1 + 6;
			byte[] data = new byte[dataLength];
			data[0] = (byte) tradeType;
			data[1] = (byte) randomLength;
			System.arraycopy(randomBytes, 0, data, 2, randomLength);
			data[randomLength + 2] = (byte) amountLength;
			System.arraycopy(amountBytes, 0, data, randomLength + 3, amountLength);
			data[randomLength + 3 + amountLength] = (byte) extraLength;
			System.arraycopy(extraBytes, 0, data, randomLength + 4 + amountLength, extraLength);
			// For tradeType 1, seven more bytes are added: a length byte of 6 at length-7, then
			// six time bytes. In the 11-byte example the total becomes 18, with the 6 at index 11
			// and the time bytes at indexes 12 to 17.
			if(tradeType==1){
				// 末尾附加6字节的当前时间
				SimpleDateFormat format = new SimpleDateFormat("");
				data[data.length - 1 - 6] = 6;
				System.arraycopy(util.HexStringToByteArray(format.format(new Date())), 0, data, data.length - 6, 6);
			}
			int command = -119;
			if(pos_mode==XAUDIOHMODE)
				command = 9;
			// Remembers the command so that waitUser can later wait for a reply carrying the same
			// command.
			waitCommand = new byte[]{2, (byte) command};
			byte[] packet = Packet.CompositionPacket(2, command, timeout, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				int responseCommand = pos_mode==XAUDIOHMODE?9:0;
				// The expected reply command is 0 except on XAudio, where it equals the command
				// sent.
				byte[] response = thePOS.SendData(packet, timeout, new byte[]{2, (byte) responseCommand}, 2, false, true);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0){
						// On XAudio the trade result arrives in this reply, so the driver is
						// stopped and waitUser returns the cached mTradeInfo; other drivers keep
						// this reply in mTerminalInfo and get the result later through waitUser.
						if(pos_mode==XAUDIOHMODE){
							thePOS.Stop();
							mTradeInfo = response;
						}else{
							mTerminalInfo = response;
						}
					}
				}
			}
		}
		return result;
	}
	
	public int doAgainTradeUnit(String amount, int tradeType, String random, String extraData, int timeout)
	{
		// Forwards all arguments unchanged.
		return doAgainTrade(amount, tradeType, random, extraData, timeout);
	}
	
	public int doBankIcCardBalance()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Command 7/4 with timeout 8 and an empty expected command; a zero status caches the
			// reply for getBankIcCardBalance.
			byte[] packet = Packet.CompositionPacket(7, 4, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mIcCardBalance = response;
				}
			}
		}
		return result;
	}
	
	public int doBankIcCardReversalInfo()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Command 7/0, whose reply must carry 7/0; on success it is cached for
			// getBankIcCardReversalInfo.
			byte[] packet = Packet.CompositionPacket(7, 0, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{7, 0}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mReversalInfo = response;
				}
			}
		}
		return result;
	}
	
	public int doBankIcCardScript(String script)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else if(script!=null&&!script.trim().equals("")&&script.length()%2==0){
			byte[] packet = Packet.CompositionPacket(7, 3, 8, util.HexStringToByteArray(script), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mIcCardScript = response;
				}
			}
		}else{
			result = 9985;
		}
		return result;
	}
	
	public int doGetCPU0Version()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Commands 10/1 and 10/2 (in the next method) query the two CPU versions; the replies
			// are cached for getCPU0Version and getCPU1Version.
			byte[] packet = Packet.CompositionPacket(10, 1, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mCPU0Version = response;
				}
			}
		}
		return result;
	}
	
	public int doGetCPU1Version()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] packet = Packet.CompositionPacket(10, 2, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mCPU1Version = response;
				}
			}
		}
		return result;
	}
	
	public int doGetCardNum()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// A 7-byte payload with its first five bytes set and the last two left zero, sent with
			// the doTrade command (-120, or 8 on XAudio) and timeout 60; the reply is cached in
			// mCardInfo for getCardNum.
			byte[] data = new byte[7];
			data[0] = -16;
			data[1] = 3;
			data[2] = 49;
			data[3] = 50;
			data[4] = 51;
			int command = -120;
			if(pos_mode==XAUDIOHMODE)
				command = 8;
			byte[] packet = Packet.CompositionPacket(2, command, 60, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				// Prints the packet as hex to standard output before sending.
				System.out.println(util.byteArray2Hex(packet));
				byte[] response = thePOS.SendData(packet, 60, new byte[]{2, (byte) command}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mCardInfo = response;
				}
			}
		}
		return result;
	}
	
	public int doGetShowBalance(String balance)
	{
		// Starts at 9985, so a balance that fails the checks or is longer than 12 bytes returns
		// 9985 without sending anything.
		int result = 9985;
		if(thePOS==null){
			result = 7684;
		}else if(balance!=null&&!balance.trim().equals("")&&balance.matches("")){
			byte[] balanceBytes = balance.getBytes();
			if(balanceBytes.length<=12){
				byte[] packet = Packet.CompositionPacket(2, 153, 8, balanceBytes, 3);
				if(Arrays.equals(packet, util.IntToHex(9987))){
					result = util.byteArrayToInt(packet);
				}else{
					byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
					result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
				}
			}
		}
		return result;
	}
	
	public int doGetTerminalID()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Command 2/0; the reply is cached in mTerminalInfo, which getTerminalIDPid and
			// getTerminalIDTid decode.
			byte[] packet = Packet.CompositionPacket(2, 0, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{2, 0}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mTerminalInfo = response;
				}
			}
		}
		return result;
	}
	
	public int doGetUID()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Command 10/0, whose reply must carry 10/0; it is cached for getUID.
			byte[] packet = Packet.CompositionPacket(10, 0, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{10, 0}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mUID = response;
				}
			}
		}
		return result;
	}
	
	public int doICCardTest()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// The hardware tests (7/252 to 7/255) pass 2 instead of 3 as the last
			// CompositionPacket argument and use timeout 56; this one caches its reply for
			// getICCardTest.
			byte[] packet = Packet.CompositionPacket(7, 252, 56, null, 2);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 56, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mIcCardTest = response;
				}
			}
		}
		return result;
	}
	
	public int doIcCardDataPwd(String amount, String firstSixDigits, String secondSixDigits)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else if(amount!=null&&!amount.trim().equals("")&&amount.trim().matches("")
				&&firstSixDigits!=null&&!firstSixDigits.trim().equals("")&&firstSixDigits.trim().matches("^[0-9]{6}$")
				&&secondSixDigits!=null&&!secondSixDigits.trim().equals("")&&secondSixDigits.trim().matches("^[0-9]{6}$")){
			// 金额补齐为两位小数
			String value = amount.trim();
			// The amount is padded to two decimals: ".5" becomes "0.5" and then "0.50", "3.5"
			// becomes "3.50", "12" becomes "1200", and "7." takes the else branch and becomes
			// "7.00".
			if(value.lastIndexOf(".")==0)
				value = "0" + value;
			if(value.lastIndexOf(".")!=-1&&value.lastIndexOf(".")!=value.length()-1){
				if(value.lastIndexOf(".")==value.length()-2)
					value = value + "0";
			}else{
				value = value + "00";
			}
			byte[] amountBytes = value.replace(".", "").replaceAll("", "$1").getBytes();
			byte[] firstBytes = util.HexStringToByteArray(firstSixDigits.trim());
			byte[] secondBytes = util.HexStringToByteArray(secondSixDigits.trim());
			int amountLength = amountBytes.length;
			int firstLength = firstBytes.length;
			int secondLength = secondBytes.length;
			// The layout is amount length, amount bytes, one byte holding the combined length of
			// both decoded digit groups, the first group, then the second group.
			byte[] data = new byte[amountLength + 1 + 1 + firstLength + secondLength];
			data[0] = (byte) amountLength;
			System.arraycopy(amountBytes, 0, data, 1, amountLength);
			data[amountLength + 1] = (byte) (firstLength + secondLength);
			System.arraycopy(firstBytes, 0, data, amountLength + 2, firstLength);
			System.arraycopy(secondBytes, 0, data, amountLength + 2 + firstLength, secondLength);
			byte[] packet = Packet.CompositionPacket(7, 2, 8, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				// Sent with timeout 80 although the packet was built with 8; a successful reply is
				// cached for getIcCardDataPwd55 and getIcCardDataPwdPin.
				byte[] response = thePOS.SendData(packet, 80, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mIcCardDataPwd = response;
				}
			}
		}else{
			result = 9985;
		}
		return result;
	}
	
	public int doIcCardNum()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Command 7/5; the reply is cached in mIcCardNum, which getIcCardNum and
			// getIcCardNumNo55 read at different offsets.
			byte[] packet = Packet.CompositionPacket(7, 5, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mIcCardNum = response;
				}
			}
		}
		return result;
	}
	
	public int doKeyboardTest()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Keyboard test; only the status is returned and nothing is cached.
			byte[] packet = Packet.CompositionPacket(7, 254, 56, null, 2);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 56, new byte[]{}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}
		return result;
	}
	
	/**
	 * 按128字节分块下发安全数据，全部下发后查询状态并确认
	 */
	public int doSecurityCommand(byte[] data)
	{
		if(thePOS==null)
			return 7684;
		// The data length must be a positive multiple of 256 and is sent in 128-byte blocks, so
		// 512 bytes go out as 4 blocks.
		if(data==null||data.length==0||data.length%256!=0)
			return 9985;
		int blockCount = data.length / 128;
		int result;
		for(int block = 0; block < blockCount; block++){
			byte[] blockData = new byte[130];
			// Each 130-byte block starts with a two-byte offset of block*8, high byte first; a
			// one-byte IntToHex result goes in the low position with a zero high byte. Block 3
			// therefore carries offset 24.
			byte[] offsetBytes = util.IntToHex(block * 8);
			if(offsetBytes.length>1){
				blockData[0] = offsetBytes[0];
				blockData[1] = offsetBytes[1];
			}else{
				blockData[0] = 0;
				blockData[1] = offsetBytes[0];
			}
			System.arraycopy(data, block * 128, blockData, 2, 128);
			byte[] packet = Packet.CompositionPacket(13, 0, 8, blockData, 3);
			if(Arrays.equals(packet, util.IntToHex(9987)))
				return util.byteArrayToInt(packet);
			byte[] response = thePOS.SendData(packet, 8, new byte[]{13, 0}, 2, false, true);
			if(response.length<9)
				return util.byteArrayToInt(response);
			result = Packet.getPacketStatus(response);
			// Any block with a non-zero status ends the transfer at once, and later blocks are not
			// sent.
			if(result!=0)
				return result;
		}
		// After all blocks are sent, a status query (13/3) runs; only a zero status leads to the
		// confirm command 13/1 with timeout 32, and that command's status becomes the result.
		byte[] statusPacket = Packet.CompositionPacket(13, 3, 8, null, 3);
		if(Arrays.equals(statusPacket, util.IntToHex(9987)))
			return util.byteArrayToInt(statusPacket);
		byte[] statusResponse = thePOS.SendData(statusPacket, 8, new byte[]{}, 2, false, true);
		if(statusResponse.length<9)
			return util.byteArrayToInt(statusResponse);
		result = Packet.getPacketStatus(statusResponse);
		if(result==0){
			byte[] confirmPacket = Packet.CompositionPacket(13, 1, 32, null, 3);
			if(Arrays.equals(confirmPacket, util.IntToHex(9987)))
				return util.byteArrayToInt(confirmPacket);
			byte[] confirmResponse = thePOS.SendData(confirmPacket, 32, new byte[]{}, 2);
			if(confirmResponse.length<9)
				return util.byteArrayToInt(confirmResponse);
			result = Packet.getPacketStatus(confirmResponse);
		}
		return result;
	}
	
	public int doSecurityCommandStatus()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// The same status query that doSecurityCommand sends after its last block, usable on
			// its own.
			byte[] packet = Packet.CompositionPacket(13, 3, 8, null, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}
		return result;
	}
	
	public int doSignIn(String firstKey, String secondKey, String thirdKey)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else if(firstKey!=null&&!firstKey.trim().equals("")&&firstKey.length()==48
				&&secondKey!=null&&!secondKey.trim().equals("")&&secondKey.length()==48
				&&thirdKey!=null&&!thirdKey.trim().equals("")&&thirdKey.length()==48){
			byte[] packet = Packet.CompositionPacket(13, 15, 8,
					util.HexStringToByteArray(firstKey.substring(0, 40) + secondKey.substring(0, 40) + thirdKey.substring(0, 40)), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{13, 15}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}else{
			result = 9985;
		}
		return result;
	}
	
	public int doSwipeTest()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Swipe test; a successful reply is cached for getSwipeTest.
			byte[] packet = Packet.CompositionPacket(7, 255, 56, null, 2);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 56, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mSwipeTest = response;
				}
			}
		}
		return result;
	}
	
	public int doSwitchScreenTest()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// Screen test; only the status is returned.
			byte[] packet = Packet.CompositionPacket(7, 253, 56, null, 2);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 56, new byte[]{}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int doTrade(String tradeData)
	{
		// pinLength is reset to 8 before the exchange and corrected after a successful reply;
		// every mCardInfo getter offsets its reads by it.
		pinLength = 8;
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// The payload hex is "02", the character count of tradeData as two hex digits, the
			// text as ASCII hex, "06", the time string and "0102". For example, tradeData "100"
			// gives length "03".
			String lengthHex = String.format("%02X", tradeData.length());
			String asciiHex = util.StringToAscii(tradeData);
			String time = new SimpleDateFormat("").format(new Date());
			StringBuilder builder = new StringBuilder();
			builder.append("02").append(lengthHex).append(asciiHex).append("06").append(time).append("0102");
			byte[] packet = Packet.CompositionPacket(2, 8, 60, util.HexStringToByteArray(builder.toString()), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 60, new byte[]{2, 8}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0){
						mCardInfo = response;
						// 首字节为00表示没有PIN密文
						if(util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCardInfo, 0, 1)).equals("00")){
							pinLength = 0;
						}else{
							pinLength = 8;
						}
					}
				}
			}
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int doTrade(String amount, int tradeType, String random, String extraData, int timeout)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] amountBytes = new byte[0];
			if(amount!=null&&!amount.trim().equals("")){
				String value = amount.replaceAll("", "$1");
				if(value.equals("0")||!value.matches(""))
					return 9985;
				if(!isTradeCent){
					// 以元为单位时转换金额格式
					if(value.length()==1){
						value = "0.0" + value;
					}else if(value.length()==2){
						value = "0." + value;
					}else if(value.length()>2){
						value = value.substring(0, value.length()-2) + "." + value.substring(value.length()-2, value.length());
					}
				}
				amountBytes = value.trim().getBytes();
				if(amountBytes.length>12)
					return 9985;
			}
			byte[] randomBytes = new byte[0];
			if(isRandom&&random!=null&&random.trim().matches("^[0-9]{3}$"))
				randomBytes = random.trim().getBytes();
			byte[] extraBytes = new byte[0];
			if(extraData!=null&&!extraData.trim().equals("")&&extraData.length()>0){
				if(extraEncoding.toString().equals(BCD)){
					extraBytes = util.HexStringToByteArray(extraData.trim());
				}else if(extraEncoding.toString().equals(ASCII)){
					extraBytes = extraData.trim().getBytes();
				}else{
					extraBytes = extraData.trim().getBytes();
				}
			}
			int randomLength = randomBytes.length;
			int amountLength = amountBytes.length;
			int extraLength = extraBytes.length;
			int dataLength = randomLength + 2 + 1 + amountLength + 1 + extraLength;
			if(tradeType==1)
				dataLength += 1 + 6;
			byte[] data = new byte[dataLength];
			data[0] = (byte) tradeType;
			data[1] = (byte) randomLength;
			System.arraycopy(randomBytes, 0, data, 2, randomLength);
			data[randomLength + 2] = (byte) amountLength;
			System.arraycopy(amountBytes, 0, data, randomLength + 3, amountLength);
			data[randomLength + 3 + amountLength] = (byte) extraLength;
			System.arraycopy(extraBytes, 0, data, randomLength + 4 + amountLength, extraLength);
			if(tradeType==1){
				// 末尾附加6字节的当前时间
				SimpleDateFormat format = new SimpleDateFormat("");
				data[data.length - 1 - 6] = 6;
				System.arraycopy(util.HexStringToByteArray(format.format(new Date())), 0, data, data.length - 6, 6);
			}
			int command = -120;
			if(pos_mode==XAUDIOHMODE)
				command = 8;
			waitCommand = new byte[]{2, (byte) command};
			byte[] packet = Packet.CompositionPacket(2, command, timeout, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				int responseCommand = pos_mode==XAUDIOHMODE?8:0;
				byte[] response = thePOS.SendData(packet, timeout, new byte[]{2, (byte) responseCommand}, 2, false, true);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0){
						if(pos_mode==XAUDIOHMODE){
							thePOS.Stop();
							mTradeInfo = response;
						}else{
							mTerminalInfo = response;
						}
					}
				}
			}
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int doTradeOnly(String tradeData)
	{
		// Unlike doTrade, pinLength is set to 0 no matter what the reply holds, so the card
		// getters read the track fields straight after the first byte.
		pinLength = 0;
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			String lengthHex = String.format("%02X", tradeData.length());
			String asciiHex = util.StringToAscii(tradeData);
			String time = new SimpleDateFormat("").format(new Date());
			StringBuilder builder = new StringBuilder();
			builder.append("").append(lengthHex).append(asciiHex).append("06").append(time).append("0102");
			byte[] packet = Packet.CompositionPacket(2, 8, 60, util.HexStringToByteArray(builder.toString()), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 60, new byte[]{2, 8}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mCardInfo = response;
				}
			}
		}
		return result;
	}
	
	public int doTradeUnit(String amount, int tradeType, String random, String extraData, int timeout)
	{
		return doTrade(amount, tradeType, random, extraData, timeout);
	}
	
	public int doTransferKey(String key)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else if(key!=null&&!key.equals("")&&key.length()==32){
			byte[] packet = Packet.CompositionPacket(136, 9, 8, util.HexStringToByteArray(key), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{-120, 9}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}else{
			result = 9985;
		}
		return result;
	}
	
	public int doWriteKey(String key, String checkValue)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else if(key!=null&&!key.trim().equals("")&&key.length()==32
				&&checkValue!=null&&!checkValue.trim().equals("")&&checkValue.length()==16){
			byte[] packet = Packet.CompositionPacket(136, 4, 8,
					util.HexStringToByteArray(key + checkValue.substring(0, 8)), 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{-120, 4}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}else{
			result = 9985;
		}
		return result;
	}
	
	public int dorw_BankIcCardReversalFlag(boolean flag)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] data = new byte[1];
			// A true flag sends 0 and a false flag sends 1; a successful reply is cached for
			// getrw_BankIcCardReversalFlag.
			if(flag){
				data[0] = 0;
			}else{
				data[0] = 1;
			}
			byte[] packet = Packet.CompositionPacket(7, 1, 8, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0)
						mReversalFlag = response;
				}
			}
		}
		return result;
	}
	
	public String getBankIcCardBalance()
	{
		String result;
		if(mIcCardBalance==null){
			// With no cached reply, or when parsing throws, the getters return the hex form of
			// 10001; a caller cannot tell that string apart from real data of the same hex.
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// Reads a length-prefixed field at the start of the data: the byte at data offset
				// 0 gives the count, and that many bytes follow from offset 1.
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardBalance, 1, Packet.getPacketData(mIcCardBalance, 0)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getBankIcCardReversalInfo()
	{
		String result;
		if(mReversalInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalInfo, 1, Packet.getPacketData(mReversalInfo, 0)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getBankIcCardScript()
	{
		String result;
		if(mIcCardScript==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardScript, 1, Packet.getPacketData(mIcCardScript, 0)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getCPU0Version()
	{
		String result;
		if(mCPU0Version==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// Returns the whole data field from offset 0, sized by getDataFieldLength;
				// getCPU1Version, getUID and getrw_BankIcCardReversalFlag read the same way.
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCPU0Version, 0, Packet.getDataFieldLength(mCPU0Version)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getCPU1Version()
	{
		String result;
		if(mCPU1Version==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCPU1Version, 0, Packet.getDataFieldLength(mCPU1Version)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getCardEncTrackData()
	{
		String result = null;
		if(mCardInfo!=null){
			// mCardInfo starts with a flag byte, then pinLength PIN bytes, then the track length
			// byte. With pinLength 8 the length is at offset 9 and the track starts at 10.
			int trackLength = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1);
			if(trackLength!=0){
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCardInfo, pinLength + 1 + 1, trackLength));
				// A trailing hex "0" character is removed from the track string.
				if(!TextUtils.isEmpty(result)&&result.endsWith("0"))
					result = result.substring(0, result.length() - 1) + "";
			}
		}
		return result;
	}
	
	public String getCardEncTrackDataTest()
	{
		String result = null;
		if(mCardInfo!=null){
			// Same read as getCardEncTrackData but returns the track hex without trimming the
			// trailing character.
			int trackLength = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1);
			if(trackLength!=0){
				byte[] track = Packet.getSkipHEADEROPCODE(mCardInfo, pinLength + 1 + 1, trackLength);
				Packet.getSkipHEADEROPCODEDataLength(mCardInfo, trackLength + (pinLength + 1 + 1), 1);
				result = util.byteArray2Hex(track);
			}
		}
		return result;
	}
	
	public String getCardNum()
	{
		if(mCardInfo==null)
			return null;
		// Uses Packet.getDataLength and getData at offsets 9 and 10 rather than the data-relative
		// getters, then converts the hex to ASCII text.
		int cardNumLength = Packet.getDataLength(mCardInfo, 9, 1);
		return util.hexToAscii(util.byteArray2Hex(Packet.getData(mCardInfo, 10, cardNumLength)));
	}
	
	public String getExpiryDate()
	{
		String result;
		if(mCardInfo==null){
			result = null;
		}else if(Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1)==0){
			// With pinLength 8 and a 100-byte 55 block: the 2-byte length is at 10, the block runs
			// from 12 to 111, the other block's length is at 112, and the expiry length and data
			// follow that block. Only the second half of the expiry hex is returned.
			int data55Length = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1 + 1, 2);
			int noData55Length = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1 + 1 + 2 + data55Length, 1);
			int expiryLength = Packet.getSkipHEADEROPCODEDataLength(mCardInfo,
					pinLength + 1 + 1 + 2 + data55Length + 1 + noData55Length, 1);
			String expiryHex = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCardInfo,
					data55Length + (pinLength + 1 + 1 + 2) + 1 + noData55Length + 1, expiryLength));
			result = expiryHex.substring(expiryHex.length() / 2);
		}else{
			result = "0000";
		}
		return result;
	}
	
	public String getHasScript()
	{
		return hasScript;
	}
	
	public void setHasScript(String hasScript)
	{
		this.hasScript = hasScript;
	}
	
	public String getICCardTest()
	{
		String result;
		if(mIcCardTest==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// The length byte is read from absolute index 9 of the raw reply; the test data
				// starts at data offset 1.
				int length = util.byteArrayToInt(mIcCardTest[9]);
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardTest, 1, length));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getIcCardData55()
	{
		String result = null;
		if(mCardInfo!=null&&Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1)==0){
			int data55Length = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1 + 1, 2);
			// The 55 data follows its two-byte length at pinLength+2, and is returned only when no
			// track was present.
			result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCardInfo, pinLength + 1 + 1 + 2, data55Length));
		}
		return result;
	}
	
	public String getIcCardDataPwd55()
	{
		String result;
		if(mIcCardDataPwd==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardDataPwd, 1, Packet.getPacketData(mIcCardDataPwd, 0)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getIcCardDataPwdPin()
	{
		String result;
		if(mIcCardDataPwd==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// The second field's length byte sits just after the first field (first length +
				// 1), and its data starts one byte later.
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardDataPwd,
						Packet.getPacketData(mIcCardDataPwd, 0) + 2,
						Packet.getPacketData(mIcCardDataPwd, Packet.getPacketData(mIcCardDataPwd, 0) + 1)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getIcCardEncTrack2Data()
	{
		String result = null;
		if(mCardInfo!=null&&Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1)==0){
			byte[] noData55 = getIcCardNoData55();
			// Inside the block returned by getIcCardNoData55: the card number length is at 1, then
			// at card length+4 the serial length, and after the serial and one more byte the track
			// 2 length and data.
			int cardNumLength = Packet.getDataLength(noData55, 1, 1);
			int serialLength = Packet.getDataLength(noData55, cardNumLength + 2 + 2, 1);
			result = util.byteArray2Hex(Packet.getData(noData55, cardNumLength + 2 + 2 + 1 + serialLength + 1 + 1,
					Packet.getDataLength(noData55, cardNumLength + 2 + 2 + 1 + serialLength + 1, 1)));
		}
		return result;
	}
	
	public byte[] getIcCardNoData55()
	{
		byte[] result = null;
		if(mCardInfo!=null&&Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1)==0){
			int data55Length = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1 + 1, 2);
			int noData55Length = Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1 + 1 + 2 + data55Length, 1);
			// Returns the raw bytes between the 55 block and the expiry; null when there is no
			// mCardInfo or a track is present.
			result = Packet.getSkipHEADEROPCODE(mCardInfo, data55Length + (pinLength + 1 + 1 + 2) + 1, noData55Length);
		}
		return result;
	}
	
	public String getIcCardNum()
	{
		String result;
		if(mIcCardNum==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// Reads the length at data offset 2 and the data from offset 3, while
				// getIcCardNumNo55 reads from offsets 0 and 1 of the same reply.
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardNum, 3, Packet.getPacketData(mIcCardNum, 2)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getIcCardNumNo55()
	{
		String result;
		if(mIcCardNum==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardNum, 1, Packet.getPacketData(mIcCardNum, 0)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getIcCardNumber()
	{
		String result = null;
		if(mCardInfo!=null&&Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1)==0){
			byte[] noData55 = getIcCardNoData55();
			// The card number is the field right after its length byte at offset 1 of the block.
			result = util.byteArray2Hex(Packet.getData(noData55, 2, Packet.getDataLength(noData55, 1, 1)));
			if(result.endsWith(""))
				result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	public String getIcCardSerialNum()
	{
		String result = null;
		if(mCardInfo!=null&&Packet.getSkipHEADEROPCODEDataLength(mCardInfo, pinLength + 1, 1)==0){
			byte[] noData55 = getIcCardNoData55();
			int cardNumLength = Packet.getDataLength(noData55, 1, 1);
			// The serial field follows the card number and two more bytes; a "0" character is
			// prefixed to its hex.
			result = "0" + util.byteArray2Hex(Packet.getData(noData55, cardNumLength + 2 + 2 + 1,
					Packet.getDataLength(noData55, cardNumLength + 2 + 2, 1)));
		}
		return result;
	}
	
	public String getIcCardWriteScriptInfo()
	{
		// Filled by toWriteScript from a successful reply and cleared by DestroyMode.
		return icCardWriteScriptInfo;
	}
	
	public void setIcCardWriteScriptInfo(String icCardWriteScriptInfo)
	{
		this.icCardWriteScriptInfo = icCardWriteScriptInfo;
	}
	
	public String getMac()
	{
		return mac;
	}
	
	public void setMac(String mac)
	{
		this.mac = mac;
	}
	
	public int getMacData(String macData)
	{
		// macData is turned into ASCII hex and decoded back to bytes before framing.
		String asciiHex = util.asciiToHex(macData);
		byte[] macBytes = util.HexStringToByteArray(asciiHex);
		int length;
		boolean hasData;
		if(asciiHex!=null&&macBytes.length>0){
			length = macBytes.length;
			hasData = true;
		}else{
			hasData = false;
			length = 0;
		}
		// Framed with a two-byte big-endian length; for example, 300 bytes give 1 and 44.
		byte[] data = new byte[macBytes.length + 2];
		data[0] = (byte) (length / 256);
		data[1] = (byte) (length % 256);
		if(hasData)
			System.arraycopy(macBytes, 0, data, 2, length);
		byte[] packet = Packet.CompositionPacket(2, 10, 8, data, 3);
		byte[] response = thePOS.SendData(packet, 8, new byte[]{2, 10}, 2);
		int status = Packet.getPacketStatus(response);
		if(status==0){
			// The first data byte of the reply gives the MAC length, and that many following bytes
			// are stored in mac as hex.
			mac = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(response, 1,
					util.byteArrayToInt(Packet.getSkipHEADEROPCODE(response, 0, 1))));
			status = Packet.getPacketStatus(response);
		}
		return status;
	}
	
	public String getPBOCTradeMessage()
	{
		String result;
		if(mTradeInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// mTradeInfo carries a card info block (length byte at index 9), then Pwdlength
				// password bytes, then a message with its own length byte. With Pwdlength 12 and
				// card length 20, the offset is 33, the length is at index 42 and the message
				// starts at data offset 34.
				int cardInfoLength = util.byteArrayToInt(mTradeInfo[9]) + 1;
				int offset = Pwdlength + cardInfoLength;
				int messageLength = util.byteArrayToInt(mTradeInfo[offset + 9]);
				byte[] message = null;
				if(messageLength>0)
					message = Packet.getSkipHEADEROPCODE(mTradeInfo, offset + 1, messageLength);
				result = util.byteArray2Hex(message);
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getPBOCTradeNo55()
	{
		String result;
		if(mTradeInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				int cardInfoLength = util.byteArrayToInt(mTradeInfo[9]);
				// Skips the card info, the password and the message, whose length byte is at
				// cardInfoLength + 10 + Pwdlength, to reach the length of the block that follows.
				int offset = cardInfoLength + 1 + Pwdlength + 1
						+ util.byteArrayToInt(mTradeInfo[cardInfoLength + 9 + 1 + Pwdlength]);
				int no55Length = util.byteArrayToInt(mTradeInfo[offset + 9]);
				byte[] no55 = null;
				if(no55Length>0)
					no55 = Packet.getSkipHEADEROPCODE(mTradeInfo, offset + 1, no55Length);
				result = util.byteArray2Hex(no55);
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getPinCipher()
	{
		String result;
		if(mCardInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// Has a side effect: a 00 first byte sets pinLength to 0, which changes the
				// offsets every later mCardInfo getter uses, and the result is null.
				if(util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCardInfo, 0, 1)).equals("00")){
					pinLength = 0;
					result = null;
				}else{
					result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCardInfo, 1, pinLength));
				}
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getSwipeTest()
	{
		String result;
		if(mSwipeTest==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				int length = util.byteArrayToInt(mSwipeTest[9]);
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mSwipeTest, 1, length));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getTerminalIDPid()
	{
		String result;
		try{
			result = mTerminalInfo==null? util.byteArray2Hex(util.IntToHex(10001))
					: util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, 0, 8));
		}catch(Exception e){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}
		return result;
	}
	
	public String getTerminalIDTid()
	{
		String result;
		try{
			result = mTerminalInfo==null? util.byteArray2Hex(util.IntToHex(10001))
					: util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, 8, Tidlength)).substring(8);
		}catch(Exception e){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}
		return result;
	}
	
	public String getTradeResultCardInfo()
	{
		String result;
		if(mTradeInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				int cardInfoLength = util.byteArrayToInt(mTradeInfo[9]);
				// The returned card info includes its own length byte, which is why length+1 bytes
				// are read.
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, 0, cardInfoLength + 1));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getTradeResultCardPwd()
	{
		String result;
		if(mTradeInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				int cardInfoLength = util.byteArrayToInt(mTradeInfo[9]);
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, cardInfoLength + 1, Pwdlength));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getTradeResultMacString()
	{
		String result;
		if(mTradeInfo==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				// Takes the 8 bytes that end 5 bytes before the end of the reply, counted from the
				// data start after 9 bytes.
				int offset = mTradeInfo.length - 9 - 5 - 8;
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, offset, 8));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getUID()
	{
		String result;
		if(mUID==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mUID, 0, Packet.getDataFieldLength(mUID)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public String getWriteScript55()
	{
		return writeScript55;
	}
	
	public void setWriteScript55(String writeScript55)
	{
		this.writeScript55 = writeScript55;
	}
	
	public String getWriteScriptCode()
	{
		return writeScriptCode;
	}
	
	public void setWriteScriptCode(String writeScriptCode)
	{
		this.writeScriptCode = writeScriptCode;
	}
	
	public String getWriteScriptResult()
	{
		return writeScriptResult;
	}
	
	public void setWriteScriptResult(String writeScriptResult)
	{
		this.writeScriptResult = writeScriptResult;
	}
	
	public String getrw_BankIcCardReversalFlag()
	{
		String result;
		if(mReversalFlag==null){
			result = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try{
				result = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalFlag, 0, Packet.getDataFieldLength(mReversalFlag)));
			}catch(Exception e){
				result = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return result;
	}
	
	public int giveup()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] data = new byte[7];
			// Same shape as the doGetCardNum payload but with -1 as the first byte; the packet is
			// sent through write instead of SendData, and write's return value becomes the result.
			data[0] = -1;
			data[1] = 3;
			data[2] = 49;
			data[3] = 50;
			data[4] = 51;
			byte[] packet = Packet.CompositionPacket(2, pos_mode==XAUDIOHMODE?8:-120, 8, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				String packetHex = util.byteArray2Hex(packet);
				// Logs the outgoing packet hex through both Lw and L before writing.
				Lw.WriteLog(mContext, "写入的数据：" + packetHex);
				L.e("" + packetHex);
				result = thePOS.write(packet, 2, 8, true);
			}
		}
		return result;
	}
	
	public int giveupTest()
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] data = new byte[7];
			data[0] = -1;
			data[1] = 3;
			data[2] = 49;
			data[3] = 50;
			data[4] = 51;
			byte[] packet = Packet.CompositionPacket(2, pos_mode==XAUDIOHMODE?8:-120, 8, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				// The same packet as giveup, but sent through SendData so the reply status is
				// returned.
				byte[] response = thePOS.SendData(packet, 8, new byte[]{}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}
		return result;
	}
	
	/**
	 * 发送240字节的测试包，设备原样返回240字节时为成功
	 */
	public int multiplePackageTest()
	{
		if(thePOS==null)
			return 7684;
		// A raw 240-byte frame not built by Packet: four fixed bytes, then values counting from 1
		// starting at index 4; the last byte is replaced by a CRC over bytes 3 to 238.
		byte[] data = new byte[240];
		data[0] = 77;
		data[1] = 0;
		data[2] = -20;
		data[3] = -1;
		int value = 0;
		for(int index = 4; index < data.length; index++){
			value++;
			data[index] = (byte) value;
		}
		byte[] crcData = new byte[236];
		System.arraycopy(data, 3, crcData, 0, crcData.length);
		data[239] = Packet.calCRC(crcData);
		// No expected command and mode -1; success means exactly 240 bytes come back, and any
		// other reply gives 7682.
		byte[] response = thePOS.SendData(data, 8, null, -1);
		if(response!=null&&response.length==240)
			return 0;
		return 7682;
	}
	
	public int setSleepTime(String time)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else if(time!=null&&!time.trim().equals("")&&time.matches("")){
			byte[] timeBytes = util.HexStringToByteArray(time);
			byte[] data = new byte[2];
			// A one-byte value becomes the low byte with a zero high byte; otherwise the first two
			// decoded bytes are sent.
			if(timeBytes.length==1){
				data[0] = 0;
				data[1] = timeBytes[0];
			}else{
				data[0] = timeBytes[0];
				data[1] = timeBytes[1];
			}
			byte[] packet = Packet.CompositionPacket(9, 17, 8, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{9, 17}, 2);
				result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
			}
		}else{
			result = 9985;
		}
		return result;
	}
	
	public String toSplitAid(String aidList)
	{
		// For each '|'-separated entry, the text after the first "9F06" begins with a length byte;
		// that byte plus the length's worth of bytes are kept. For example, "9F0603AABBCCDD"
		// yields "03AABBCC". Entries without "9F06" are skipped.
		String[] items = aidList.split("\\|");
		StringBuilder builder = new StringBuilder();
		for(int index = 0; index < items.length; index++){
			String[] parts = items[index].split("9F06");
			if(parts.length>1){
				int length = util.byteArrayToInt(util.HexStringToByteArray(parts[1].substring(0, 2)));
				builder.append("" + parts[1].substring(0, length * 2 + 2));
			}
		}
		return builder.toString();
	}
	
	public String toSplitRid(String ridList)
	{
		// Same extraction as toSplitAid.
		String[] items = ridList.split("\\|");
		StringBuilder builder = new StringBuilder();
		for(int index = 0; index < items.length; index++){
			String[] parts = items[index].split("9F06");
			if(parts.length>1){
				int length = util.byteArrayToInt(util.HexStringToByteArray(parts[1].substring(0, 2)));
				builder.append("" + parts[1].substring(0, length * 2 + 2));
			}
		}
		return builder.toString();
	}
	
	public int toWriteScript(String script, int scriptType, int scriptPrefix)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			// scriptPrefix is written in decimal and put before the script hex, and the result is
			// decoded as one hex string.
			byte[] scriptBytes = util.HexStringToByteArray(String.valueOf(scriptPrefix) + script);
			int length;
			boolean hasData;
			if(scriptBytes.length>0){
				length = scriptBytes.length;
				hasData = true;
			}else{
				hasData = false;
				length = 0;
			}
			// The layout is 1, a type byte (0, 1, or 2 for any other scriptType), a two-byte
			// length, then the script bytes.
			byte[] data = new byte[scriptBytes.length + 4];
			data[0] = 1;
			if(scriptType==0){
				data[1] = 0;
			}else if(scriptType==1){
				data[1] = 1;
			}else{
				data[1] = 2;
			}
			data[2] = (byte) (length / 256);
			data[3] = (byte) (length % 256);
			if(hasData)
				System.arraycopy(scriptBytes, 0, data, 4, length);
			byte[] packet = Packet.CompositionPacket(2, 11, 8, data, 3);
			if(Arrays.equals(packet, util.IntToHex(9987))){
				result = util.byteArrayToInt(packet);
			}else{
				byte[] response = thePOS.SendData(packet, 8, new byte[]{2, 11}, 2);
				if(response.length<9){
					result = util.byteArrayToInt(response);
				}else{
					result = Packet.getPacketStatus(response);
					if(result==0){
						// A successful reply is split into parts: a length-prefixed info field,
						// hasScript from raw index 10, the code from raw index 11, the result
						// field whose length is at data offset 5, and the 55 script from raw index
						// 12 with info length - 2 bytes.
						int infoLength = util.byteArrayToInt(Packet.getSkipHEADEROPCODE(response, 0, 1));
						icCardWriteScriptInfo = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(response, 1, infoLength));
						byte[] hasScriptByte = new byte[1];
						System.arraycopy(response, 10, hasScriptByte, 0, 1);
						hasScript = util.byteArray2Hex(hasScriptByte);
						byte[] codeByte = new byte[1];
						System.arraycopy(response, 11, codeByte, 0, 1);
						writeScriptCode = util.byteArray2Hex(codeByte);
						writeScriptResult = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(response, 6,
								util.byteArrayToInt(Packet.getSkipHEADEROPCODE(response, 5, 1))));
						byte[] script55 = new byte[infoLength - 2];
						System.arraycopy(response, 12, script55, 0, infoLength - 2);
						writeScript55 = util.byteArray2Hex(script55);
						result = Packet.getPacketStatus(response);
					}
				}
			}
		}
		return result;
	}
	
	public int upDataAID(String aidList)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			String aid = toSplitAid(aidList);
			if(aid!=null&&!aid.trim().equals("")){
				byte[] aidBytes = util.HexStringToByteArray(aid);
				// The extracted AID bytes go out with a two-byte big-endian length as command
				// 136/51, whose reply must carry -120/51.
				byte[] data = new byte[aidBytes.length + 2];
				data[0] = (byte) (aidBytes.length / 256);
				data[1] = (byte) (aidBytes.length % 256);
				System.arraycopy(aidBytes, 0, data, 2, aidBytes.length);
				byte[] packet = Packet.CompositionPacket(136, 51, 8, data, 3);
				if(Arrays.equals(packet, util.IntToHex(9987))){
					result = util.byteArrayToInt(packet);
				}else{
					byte[] response = thePOS.SendData(packet, 8, new byte[]{-120, 51}, 2);
					result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
				}
			}else{
				result = 9985;
			}
		}
		return result;
	}
	
	public int upDataRID(String ridList)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			String rid = toSplitRid(ridList);
			// Returns 9985 when no entry of ridList yields anything after extraction.
			if(rid!=null&&!rid.trim().equals("")){
				byte[] packet = Packet.CompositionPacket(2, 0, 8, null, 3);
				if(Arrays.equals(packet, util.IntToHex(9987))){
					result = util.byteArrayToInt(packet);
				}else{
					byte[] response = thePOS.SendData(packet, 8, new byte[]{2, 0}, 2);
					result = response.length<9? util.byteArrayToInt(response):Packet.getPacketStatus(response);
				}
			}else{
				result = 9985;
			}
		}
		return result;
	}
	
	/**
	 * 等待用户操作完成，取得交易数据
	 */
	public int waitUser(int timeout)
	{
		int result;
		if(thePOS==null){
			result = 7684;
		}else{
			byte[] tradeInfo;
			// On XAudio the result was already cached by doTrade or doAgainTrade, so no exchange
			// happens; other drivers wait for the command saved in waitCommand, so one of those
			// calls must come first.
			if(pos_mode==XAUDIOHMODE){
				// 没有交易数据时同getPBOCTradeMessage一样得10001
				tradeInfo = mTradeInfo!=null? mTradeInfo : util.IntToHex(10001);
			}else{
				tradeInfo = thePOS.SendData(null, timeout, waitCommand, 2);
			}
			if(tradeInfo.length<9){
				result = util.byteArrayToInt(tradeInfo);
			}else{
				result = Packet.getPacketStatus(tradeInfo);
				// A zero status replaces mTradeInfo, which feeds the getPBOCTrade and
				// getTradeResult getters.
				if(result==0)
					mTradeInfo = tradeInfo;
			}
		}
		return result;
	}

	/**
	 * Filled by AnalysisFile; setCorporationSchema searches it to switch schemas.
	 */
	private ArrayList<Configuration> mArrConfiguration = new ArrayList<Configuration>();
	private StringBuilder mSchema = new StringBuilder();
	private StringBuilder extraEncoding = new StringBuilder("ASCII");
	private byte[] mTerminalInfo = null;				//doGetTerminalID获取的数据
	private String icCardWriteScriptInfo = null;		//toWriteScript获取的脚本信息
	private String writeScriptResult = null;
	private String writeScript55 = null;
	private String writeScriptCode = null;
	private byte[] mTradeInfo = null;					//交易结果数据
	private byte[] mCardInfo = null;					//doTrade获取到的卡信息
	private byte[] mUID = null;						//doGetUID获取的数据
	private byte[] mCPU0Version = null;				//CPU0版本
	private byte[] mCPU1Version = null;				//CPU1版本
	private byte[] mSwipeTest = null;					//刷卡测试
	private byte[] mIcCardTest = null;				//IC卡测试
	private byte[] mReversalInfo = null;				//冲正信息
	private byte[] mReversalFlag = null;				//冲正标志
	private byte[] mIcCardDataPwd = null;				//IC卡55域数据与PIN密文
	private byte[] mIcCardScript = null;				//IC卡脚本执行结果
	private byte[] mIcCardBalance = null;				//IC卡余额
	private byte[] mIcCardNum = null;					//IC卡卡号数据
	/**
	 * Base offset for the mCardInfo getters; set by doTrade, doTradeOnly and getPinCipher.
	 */
	private int pinLength = 8;							//PIN密文长度
	
	// PBOC
	private final int Pidlength = 8;
	/**
	 * isRandom, isTradeCent, Pwdlength and extraEncoding are overwritten whenever
	 * setCorporationSchema matches a schema.
	 */
	private boolean isRandom = true; // 是否发送随机数
	private boolean isTradeCent = true; // 交易输入是否是按分为基本单位
	private final String BCD = ""; // 交易输入是bcd编解码
	private final String ASCII = "ASCII"; // 交易输入是ASCII编解码
	private int Pwdlength = 12; // 密码长度
	private final int MAClength = 8; // MAC长度

	/**
	 * Set by doTrade and doAgainTrade and passed by waitUser as the reply command to wait for.
	 */
	private byte[] waitCommand = null; // waitUser等待的响应命令
	
	/**
	 * 获取体制的信息
	 */
	public ArrayList getCorporationList() {
		// Returns the schema names in configuration order, including duplicates if the file
		// repeats them.
		ArrayList arr = new ArrayList();
		int CorporationLen = mArrConfiguration.size();
		for (int i = 0; i < CorporationLen; i++) {
			arr.add(mArrConfiguration.get(i).getSchema());
		}
		return arr;
	}

	/**
	 * 返回当前体制
	 */
	public String getCorporationSchema() {
		return mSchema.toString();
	}

	public boolean setCorporationSchema(String schema) {
		boolean setSchemaSuccess = false;
		// The schema is trimmed and must equal a configured name exactly. On the first match every
		// setting, including the static Tidlength, is copied; with no match it returns false and
		// the previous settings stay.
		if (schema != null && schema.trim().length() > 0) {
			int SchemaLen = mArrConfiguration.size();
			schema = schema.trim();
			for (int i = 0; i < SchemaLen; i++) {
				if (mArrConfiguration.get(i).getSchema().equals(schema)) {
					mSchema.setLength(0);
					mSchema.append(mArrConfiguration.get(i).getSchema());

					Tidlength = mArrConfiguration.get(i).getTidlength();
					isRandom = mArrConfiguration.get(i).isRandom();
					isTradeCent = mArrConfiguration.get(i).isTradeCent();
					Pwdlength = mArrConfiguration.get(i).getPwdlength();
					extraEncoding.setLength(0);
					extraEncoding.append(mArrConfiguration.get(i).getExtraEncoding());

					System.out.println(mSchema.toString() + ":" + Tidlength + ":" + this.isRandom + ":" + this.isTradeCent + ":" + this.extraEncoding.toString() + ":" + this.Pwdlength);
					setSchemaSuccess = true;
					break;
				}
			}
		}
		return setSchemaSuccess;
	}

}
