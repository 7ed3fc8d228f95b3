/*
 * Receives the Bluetooth service's messages on the activity's UI thread and drives the print flow
 * through the BluetoothChat fields it shares. Reaching STATE_CONNECTED makes the activity build
 * and send the job. The write of that exact job buffer updates the progress text and schedules
 * MESSAGE_SEND_END two seconds later, which closes progress and shows an alert that finishes the
 * activity. Data read back is logged as hex and as GB18030 text and appended to the conversation
 * list. Any toast message closes progress and ends the activity.
 */
package com.dallanex.upay.printer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

import java.io.UnsupportedEncodingException;

class ChatHandler extends Handler{
	
	final BluetoothChat chat;
	
	ChatHandler(BluetoothChat chat){
		this.chat = chat;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case BluetoothChat.MESSAGE_STATE_CHANGE://处于连接状态更改
			Log.i("BluetoothChat", "MESSAGE_STATE_CHANGE: " + msg.arg1);
			switch (msg.arg1)
			{
			// Once connected, the whole job is built and sent.
			case BluetoothChatService.STATE_CONNECTED: //处理连接成功之后操作
				chat.onConnectedDo();
				break;
			case BluetoothChatService.STATE_CONNECTING://连接中
				chat.ShowProgress("设备连接中...");
				break;
			}
			break;
		case BluetoothChat.MESSAGE_WRITE://数据已发送到打印机
			byte[] sendBuf = (byte[]) msg.obj;
			// Arrays compare by identity, so only the exact printBytes object counts as the
			// finished print job.
			if(sendBuf != null && sendBuf.equals(chat.printBytes)){
				chat.ShowProgress("打印数据发送完成，正在打印...");
			}
			//构造一个新的String
			String sendMessage = null;
			try
			{
				sendMessage = new String(sendBuf,BluetoothChat.CHARSET);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				sendMessage = "";
			}
			UmpLog.i("发送数据 "+sendMessage+" 完毕");
			
			if(sendBuf != null && sendBuf.equals(chat.printBytes))
			{
				// Comes back to this same handler after two seconds, so the completion alert
				// follows the progress text.
				Message sendEnd = chat.mHandler.obtainMessage(BluetoothChat.MESSAGE_SEND_END);
				chat.mHandler.sendMessageDelayed(sendEnd, 2000);
			}
			break;
		case BluetoothChat.MESSAGE_READ://返回信息打印机打印情况
			byte[] readBuf = (byte[]) msg.obj;
			int nibble = 0;
			//将读取到的字符数据转换成16进制序列
			byte[] hexBuf = new byte[1024];
			boolean lowNibble = false;
			// arg1 is the number of valid bytes; each gives two characters, high nibble first, so
			// 0x3A becomes '3' then 'A'.
			for (int i = 0 ; i< msg.arg1*2; i++)
			{
				if(lowNibble){
				nibble = (readBuf[i/2])&0x0F;
				lowNibble = !lowNibble;
				}
				else {
					nibble = ((readBuf[i/2])>>4)&0x0F;
					lowNibble = !lowNibble;
				}
				if(nibble>=0 && nibble<=9){
					nibble += 0x30; 
					hexBuf[i] = (byte) nibble;
				}
				else if(nibble>=0xa && nibble<=0xf){
					// Adding 0x41-0xa maps 10..15 to 'A'..'F': 0xB gives 0x41+1, which is 'B'.
					nibble += 0x41-0xa;
					hexBuf[i] = (byte) nibble;
				}else {
					Toast.makeText(chat, "十六进制解析错误！！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			String readHex = new String(hexBuf, 0, msg.arg1*2);
			UmpLog.i("接收到字符数据16进制格式:"+readHex);
			// falls back to the hex form if decoding fails
			String readGB18030Message = readHex;
			try
			{
				// Only the first arg1 bytes are decoded.
				readGB18030Message = new String(readBuf, 0, msg.arg1,BluetoothChat.CHARSET);
				UmpLog.i("接收到字符数据GB18030格式:"+readGB18030Message);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			String len = String.valueOf(msg.arg1);
			// sendTimes is a static counter shared with BluetoothChat; while it is positive, each
			// line shows it and it drops by one.
			if (BluetoothChat.sendTimes > 0)
			{
				chat.mConversationArrayAdapter.add(chat.mConnectedDeviceName + ":  " + readGB18030Message+"  信息长度： "+ len + "字节 次数："+BluetoothChat.sendTimes);
				BluetoothChat.sendTimes--;
			}
			else {
				chat.mConversationArrayAdapter.add(chat.mConnectedDeviceName + ":  " + readGB18030Message+"  信息长度： "+ len + "字节");
			}
			break;
		case BluetoothChat.MESSAGE_DEVICE_NAME:
			// save the connected device's name
			chat.mConnectedDeviceName = msg.getData().getString(BluetoothChat.DEVICE_NAME);
			Toast.makeText(chat.getApplicationContext(), "已连接到 "
					+ chat.mConnectedDeviceName, Toast.LENGTH_SHORT).show();
			chat.ShowProgress("已连接到" + chat.mConnectedDeviceName);
			break;
		case BluetoothChat.MESSAGE_TOAST://提示信息处理
			Toast.makeText(chat.getApplicationContext(), msg.getData().getString(BluetoothChat.TOAST),
					Toast.LENGTH_SHORT).show();
			// This includes the hex-input error from onHexDataErrorDo, so bad input ends printing.
			chat.closeProgress(true);
			chat.finish();
			break;
		case BluetoothChat.MESSAGE_SEND_END://发送完毕处理
			chat.closeProgress( false);
			GlobalUtil.alertDia(chat, "提示", "打印请求已发送完成",new DialogCloseListener(this));
			break;
		}
	}

}
