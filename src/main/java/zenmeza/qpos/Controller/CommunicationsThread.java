/*
 * Worker thread that POS.SendData starts for one exchange with the device. It writes the command,
 * or starts a card swipe when there is none, then polls for a reply if one is expected. It stores
 * the outcome in pos.result and pos.response and chooses between reset and stop through
 * pos.setStop. The caller waits on its own Thread object, so the notifyAll in finally ends that
 * wait on every path, including exceptions.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.Arrays;

/**
 * 通讯线程部分
 * 
 * @see java.lang.Thread#run()
 */
final class CommunicationsThread extends Thread {

	  /**
	   * Monitor on which SendData waits; it is notified once this thread finishes.
	   */
	  private Thread callerThread;
	  private byte[] command;
	  private int timeout;
	  private byte[] verify;
	  private int verifyMode;
	  private boolean isStop;
	  private boolean isResponse;
	final POS pos;

	public CommunicationsThread(POS pos,Thread callerThread, byte[] command, int timeout,
			byte[] verify, int verifyMode, boolean isStop, boolean isResponse) {
		this.pos = pos;
		this.callerThread = callerThread;
		this.command = command;
		this.timeout = timeout;
		this.verify = verify;
		this.verifyMode = verifyMode;
		this.isStop = isStop;
		this.isResponse = isResponse;
	}

	@Override
	public void run() {
		try {// 发送操作
			if (command != null && command.length > 0) {
				String str = util.byteArray2Hex(command);
				
				pos.mEvent.setEvent(POS.POSSendData, str);
				
				Lw.WriteLog(pos.mContext, "写入的数据：" + str);
				L.e("Length:"+str.length()+"~写入的数据:" + str);

				// A write result of 0 means the command was sent; any other value is returned as
				// an error code.
				pos.result = pos.write(command, verifyMode, timeout,false);
				
			} else {
				// With no command to send, the exchange counts as sent and starts a swipe, so the
				// receive phase waits for data from the card.
				pos.result = 0;
				pos.startSwipeCard();
			}
			// 如果发送成功执行接收逻辑
			if (pos.result == 0 && isResponse) {
				// read
				
				pos.response = ReceiveData(timeout, verify, verifyMode);
				
				// A reply of at least 9 bytes with byte 6 equal to 0 counts as success, which
				// resets unless isStop is set; any other reply stops.
				pos.setStop(pos.response.length >= 9
						&& pos.response[6] == 0,
						isStop);
			} else {
				// 成功的0，失败的大于0
				if(pos.result ==  9990){
					//兼容为16进制，方便处理
					pos.response = util.IntToHex(pos.result);
				}else{
					// A write result of 0 without a reply read resets (unless isStop); a non-zero
					// result stops.
					pos.response = util.IntToHex(pos.result);
					pos.setStop(pos.result == 0, isStop);
				}
			}
		} catch (Exception e) {
			// Thread.interrupted also clears the flag; an interrupt, as SendData sends on timeout,
			// gives 9989, and any other exception gives 9986.
			if (Thread.interrupted()) {
				pos.result =  9989;
				pos.response = util.IntToHex(pos.result);
			} else {
				pos.result =  9986;
				pos.response = util.IntToHex(pos.result);
			}
			L.e("发送数据唤醒App子线程异常！");
		} finally {
			// notifyAll requires holding callerThread's monitor, the same one SendData holds while
			// it waits.
			synchronized (callerThread) {
				// 唤醒应用线程
				callerThread.notifyAll();
			}
		}
	}

	/**
	 * 通道验证与接收。
	 */
	private final byte[] ReceiveData(int timeout, byte[] verify, int verifyMode) {
		byte[] reData = null;
		// Each try sleeps SleepTime, 100 ms, so timeout 8 allows 80 retries, about 8 s plus the
		// time spent reading.
		int maxTries = timeout * 10;
		int tries = 0;
		while (reData == null) {
			// 不断的读数据，直到结束
			reData = receiveCommand(verify, verifyMode);
			// Any non-empty result ends the loop, including error codes from receiveCommand; null
			// means keep polling.
			if (reData != null && reData.length > 0) {
				break;
			}
			// 超时，停止当前指令
			if (++tries > maxTries) {
				reData = util.IntToHex(9990);
				L.e("Receive time out");
				break;
			}
			// 如果等待中调用停止，直接返回
			if (!pos.sleep_ms(POS.SleepTime)) {
				reData = util.IntToHex(9989);
				break;
			}
		}
		// The swipe is cancelled after every receive, whether it ended with data, a timeout or a
		// stop.
		pos.cancelSwipeCard();
		String readString = util.byteArray2Hex(reData);
		// 触发读取数据事件
		pos.mEvent.setEvent(POS.POSReceiveData, readString);

		Lw.WriteLog(pos.mContext, "读取的数据：" + readString);
		L.e("读取的数据:" + readString);
		return reData;
	}

	/**
	 * 接收数据包，返回获得的Data数据。
	 * 
	 * @return 没有读到数据或命令不匹配时返回null，否则返回读到的数据或错误码。
	 */
	private final byte[] receiveCommand(byte[] command, int verifyMode) {
		// read returns an empty array or null when nothing is available; both are treated as no
		// data.
		byte[] data = pos.read();
		if (data == null || data.length==0) {
			data = null;
		} else {
			L.e("Verify:"+util.byteArray2Hex(data));
			// verifyMode -1 skips every check and returns the raw bytes.
			if (verifyMode != -1) {
				// A packet with an invalid length becomes 9991, unless it already decodes as 9988.
				if (!Packet.ValidLength(data)) {
					if(util.byteArrayToInt(data) != 9988){
						data = util.IntToHex(9991);
					}
				} else if (data[6] == 0) {
					// 返回的数据包是否执行发送的同一条命令
					if(!Arrays.equals(Packet.Command(data), command)){
						data = null;
					}else{
						// 数据校验
						byte[] verifyResult = Packet.VerifyValid(data, verifyMode);
						// A non-zero verification code replaces the packet; packets whose byte 6
						// is not 0 pass through unchecked.
						if (!Arrays.equals(verifyResult, util.IntToHex(0))) {
							data = verifyResult;
						}
					}
				}
			}
		}
		return data;
	}
}
