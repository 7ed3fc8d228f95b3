package zenmeza.qpos.Controller;

import android.content.Context;

import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.ArrayList;

/**
 * 底层接口定义。
 * 
 * 阅读本文件，需要对java多线程、同步方法有一定了解。<br>
 * 接口如下：<br>
 * SetListener()设置监听器<br>
 * CancelListener()<br>
 * Start()打开连接并初始化<br>
 * Stop()停止<br>
 * SendData()发送数据<br>
 * Reset()复位<br>
 * 
 */
public abstract class POS {
	/**
	 * Event ids passed to the listener through setEvent; POSConnTimeConsuming and
	 * POSCommTimeConsuming carry elapsed milliseconds as a long.
	 */
	public static final int POSStatus = 0x0c01;
	public static final int POSSendData = 0x0c02;
	public static final int POSReceiveData = 0x0c03;
	public static final int POSPlug = 0x0c04;
	public static final int LocalBTNameChanged = 0x0c05;
	public static final int RemoteBTDevice = 0x0c06;
	public static final int POSConnTimeConsuming = 0x0c07;
	public static final int POSCommTimeConsuming = 0x0c08;

	/**
	 * 轮询间隔
	 */
	public static final int SleepTime = 100;
	/**
	 * 操作是否进行的标志。
	 */
	public volatile boolean isRunning;


	/**
	 * Written by the communications thread and read by SendData after its wait; volatile so the
	 * caller sees the worker's last write.
	 */
	public volatile byte[] response;
	/**
	 * 写入pos的处理结果
	 */
	volatile int result;

	/**
	 * 保存事件监听器
	 */
	Event mEvent;
	/**
	 * 保存上下文，用户记录log
	 */
	Context mContext;

	public POS() {
		isRunning = false;
		// 9990 is the value SendData reads as "no outcome stored yet" when deciding whether the
		// worker ran out of time.
		result =  9990;
	}
	/**
	 * 清除监听器并关闭通道。
	 * 
	 */
	public void Destroy() {
		CancelListener();
		Close();

	}

	/**
	 * 结果成功且不要求停止时复位，否则停止
	 */
	final void setStop(boolean result, boolean isStop) {
		// Only a successful result with isStop false keeps the channel open through Reset; every
		// failure ends in Stop.
		if (result && !isStop) {
			Reset();
		} else {
			Stop();
		}

	}
	protected void Reset() {
	}
	/**
	 * 设置事件监听器
	 */
	public boolean setListener(Context context, Event event) {
		mEvent = event;
		// mEvent is stored even when this returns false; mContext is assigned only when both
		// arguments are non-null, because && stops at the first false.
		return (context != null && event != null && (mContext = context) != null);
	}

	public void setEvent(int eventId, Object data) {
		try {
			// Any exception from the listener, including a null mEvent after CancelListener, is
			// swallowed here.
			mEvent.setEvent(eventId, data);
		} catch (Exception e) {
		}
	}

	/**
	 * 清除监听器。使监听器为null
	 */
	public void CancelListener() {
		mEvent = null;
		mContext = null;
	}
public void setULpara(byte spara1,byte spara2,byte spara3,byte spara5,byte spara6,byte spara7){
	
}
	/**
	 * 打开蓝牙连接 【蓝牙接口】
	 * 
	 */
	public boolean OpenBT() {
		return false;
	}
	/**
	 * 关闭蓝牙连接 【蓝牙接口】
	 */
	public boolean CloseBT() {
		return false;
	}

	/**
	 * 开启搜索蓝牙 【蓝牙接口】
	 */
	public boolean startBTDiscovery() {
		return false;
	}

	/**
	 * 取消搜索蓝牙 【蓝牙接口】
	 */
	public boolean cancelBTDiscovery() {
		return false;
	}

	/**
	 * 判断是否蓝牙有效 【蓝牙接口】
	 */
	public boolean isBTEnabled() {
		return false;
	}

	/**
	 * 判断是否在搜索蓝牙 【蓝牙接口】
	 */
	public boolean isBTDiscovering() {
		return false;
	}

	/**
	 * 返回已绑定设备bean list【蓝牙接口】
	 */
	public ArrayList getBTBondedDevices() {
		return new ArrayList();
	}

	/**
	 * 返回本地蓝牙设备信息 【蓝牙接口】
	 */
	public DeviceBean getLocalBTDevice() {
		return new DeviceBean("", "", 0, 0);
	}

	/**
	 * 删除指定地址设备的绑定。
	 */
	public boolean removeBonded(String address) {
		return false;
	}

	/**
	 * 删除所有蓝牙绑定。
	 */
	public boolean removeAllBonded() {
		return false;
	}

	/**
	 * 是否启用自动连接 【蓝牙接口】
	 */
	public void setBTAccept(boolean enabled) {
	}

	/**
	 * 指定地址连接设备 【蓝牙接口】
	 */
	public boolean SetBlueToothAddress(String address) {
		return false;
	}

	/**
	 * 设置声卡参数【音频接口】
	 */
	public void setCS(int cs) {
	}

	/**
	 * 设置声卡参数【音频接口】
	 */
	public void setCS(String cs) {
	}

	/**
	 * 设置连接超时时间
	 */
	public boolean setConnectTimer(int timer) {
		return false;
	}

	/**
	 * 开启刷卡操作（刷卡后执行用户指令）
	 */
	protected void startSwipeCard() {

	}

	/**
	 * 取消刷卡操作，后退待命
	 */
	protected void cancelSwipeCard() {

	}

	/**
	 * 返回蓝牙版本信息
	 */
	public String getBTVersion() {
		return "no";
	}

	/**
	 * 设置debug模式
	 */
	public void setDebugMode(int debugMode) {
	}

	/**
	 * 返回POS状态
	 */
	public int getState() {
		return 8192;
	}

	/**
	 * 发送关机命令
	 */
	public byte[] powerOff() {
		byte[] data = Packet.CompositionPacket(10, 3, 10, null, 3);
		String info = util.byteArray2Hex(data);
		
		Lw.WriteLog(mContext, "写入的数据：" + info);
		L.e("写入的数据:" + info);
		// Expects the reply to match command bytes {10, 3} within 8 seconds; isStop true stops the
		// channel after the reply.
		return SendData(data, 8, new byte[] {
				10, 3
		}, 3, true, false);
	}

	/**
	 * 同步发送数据操作
	 * 
	 * @param command
	 *            发送的命令
	 * @param timeout
	 *            超时时间
	 * @param verify
	 *            验证数据
	 * @param verifyMode
	 *            验证方式
	 * @return byte[] 返回响应码
	 */
	public final byte[] SendData(final byte[] command, final int timeout,
			final byte[] verify, int verifyMode) {
		return SendData(command, timeout, verify, verifyMode, true);
	}
	public final byte[] SendData(final byte[] command, final int timeout,
			final byte[] verify, int verifyMode, boolean isStop) {
		return SendData(command, timeout, verify, verifyMode, isStop, true);
	}
	/**
	 * Blocks the caller for up to timeout seconds while a worker thread writes and reads. A call
	 * made while isRunning is set returns IntToHex(7681) without touching the device.
	 */
	public final byte[] SendData(final byte[] command, final int timeout,
			final byte[] verify, int verifyMode, boolean isStop, boolean isResponse) {
		// 避免误操作
		if (isRunning) {
			return util.IntToHex(7681);
		} else {
			isRunning = true;
		}
		CommunicationsThread thread = null;
		try {
			long connTime = System.nanoTime();
			// 打开设备，同步操作
			int startResult = Start();
			// mEvent must be set before calling; a null listener throws here and the call ends in
			// the catch branch with 7682.
			mEvent.setEvent(POSConnTimeConsuming,
					(System.nanoTime() - connTime) / 1000000);

			// Start reports success only as 0x2003; any other value is stopped and returned to the
			// caller as the response bytes.
			if (startResult != 0x2003) {
				Stop();
				isRunning = false;
				return util.IntToHex(startResult);
			} else {
				// Reset to the sentinel so an earlier call's outcome is not mistaken for this
				// call's: a wait that ends before the worker stores a response returns 9990.
				this.result =  9990;
				response = util.IntToHex(9990);
			}
			long commTime = System.nanoTime();
			// 建立通讯子线程
			thread = new CommunicationsThread(this,
					Thread.currentThread(), command, timeout, verify,
					verifyMode, isStop, isResponse);

			// The worker calls notifyAll on this same thread object in its finally block, which
			// ends the wait early. Example: timeout 8 waits at most 8000 ms. It is started while
			// the lock is held, so a worker that ends at once cannot notify before the wait.
			synchronized (Thread.currentThread()) {
				thread.start();
				Thread.currentThread().wait(timeout * 1000);
			}
			mEvent.setEvent(POSCommTimeConsuming,
					(System.nanoTime() - commTime) / 1000000);
			if(thread != null){
				//寻找子线程是否在运行，如果是则运行断开
				if (this.result ==  9990 && thread.isAlive()) {
					Close();
					thread.interrupt();
					L.e("通讯超时");
				}
				thread = null;
			}
			isRunning = false;
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			if (thread!=null&&this.result ==  9990&& thread.isAlive()) {
				Close();
				thread.interrupt();
			}
			Stop();
			isRunning = false;
			return util.IntToHex(7682);
		}
	}

	/**
	 * 线程sleep. 被打断时返回false
	 * 
	 * @return 如果睡眠时被用户停止，则返回false
	 */
	protected final boolean sleep_ms(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			return false;
		}
		// After a full sleep this returns isRunning, so clearing it elsewhere stops a polling loop
		// at its next tick.
		return isRunning;
	}

	/**
	 * 执行打开连接，并初始化。
	 * 
	 * @return 返回0x2003表示连接成功，其它值表示连接失败
	 */
	protected int Start() {
		// The default reports a successful connection, so subclasses without a connect step can
		// still communicate.
		return 0x2003;
	}

	/**
	 * 【责任：全局，可反复调用。停止阻塞，停止数据读写】
	 */
	public void Stop() {

	}

	/**
	 * 【责任：全局，可反复调用。释放所有资源】
	 */
	public void Close() {

	}

	/**
	 * 字节数组写入操作
	 * 
	 * @param write
	 *            字节数组
	 * @param verifyMode
	 *            验证模式
	 * @param timeout
	 *            超时时间，单位秒
	 * @return result：0表示发送成功，其它值表示失败
	 */
	protected int write(byte[] write, int verifyMode, int timeout, boolean isStop) {
		// The default returns non-zero, which the worker treats as a failed write.
		return 9986;
	}

	/**
	 * 字节数组读取操作
	 * 
	 * @return 0数组或者null数组。不能抛异常
	 */

	protected byte[] read() {
		// An empty array means nothing has arrived yet; the receive loop keeps polling.
		return new byte[0];
	}
}
