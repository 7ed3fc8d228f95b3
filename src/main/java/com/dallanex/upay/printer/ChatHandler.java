package com.dallanex.upay.printer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

import java.io.UnsupportedEncodingException;

/**
 * Dispatches service events to the activity on the UI thread.
 */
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
			// 3 is connected, so the whole job is built and sent. 2 is connecting.
			case 3: //处理连接成功之后操作
				chat.onConnectedDo();
				break;
			case 2://连接中
				chat.ShowProgress("设备连接中...");
				break;
			}
			break;
		case BluetoothChat.MESSAGE_WRITE://数据已发送到打印机
			byte[] sendBuf = (byte[]) msg.obj;
			// Arrays compare by identity, so only the exact printeBytes object counts as the
			// finished print job.
			if(sendBuf != null && sendBuf.equals(chat.printeBytes)){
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
			
			if(sendBuf != null && sendBuf.equals(chat.printeBytes))
			{
				Message sendEnd = chat.mHandler.obtainMessage(BluetoothChat.MESSAGE_SEND_END);
				// Waits 2000 ms before reporting completion, and this happens only for the main
				// print job.
				chat.mHandler.sendMessageDelayed(sendEnd, 2000);
			}
			break;
		case BluetoothChat.MESSAGE_READ://返回信息打印机打印情况
			byte[] readBuf = (byte[]) msg.obj;
			int testInt = 0;
			//将读取到的字符数据转换成16进制序列
			byte[] hexBuf = new byte[1024];
			Boolean flag = false;
			// Each byte becomes two ASCII hex digits, high nibble first. For example, 0x3A gives
			// '3' (0x33) then 'A' (0x41). hexBuf holds 1024 digits, so at most 512 bytes fit.
			for (int i = 0 ; i< msg.arg1*2; i++)
			{
				if(flag){
				testInt = (readBuf[i/2])&0x0F;
				flag = !flag;
				}
				else {
					testInt = ((readBuf[i/2])>>4)&0x0F;
					flag = !flag;
				}
				if(testInt>=0 && testInt<=9){
					testInt += 0x30; 
					hexBuf[i] = (byte) testInt;
				}
				else if(testInt>=0xa && testInt<=0xf){
					testInt += 0x41-0xa;
					hexBuf[i] = (byte)(char)testInt;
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
				readGB18030Message = new String(readBuf, 0, msg.arg1,BluetoothChat.CHARSET);
				UmpLog.i("接收到字符数据GB18030格式:"+readGB18030Message);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			String len = String.valueOf(msg.arg1);
			// The static counter shows a remaining count on replies while it is positive, and each
			// reply lowers it by one.
			if (BluetoothChat.sendTimes > 0)
			{
				String sendT = String.valueOf(BluetoothChat.sendTimes);
				chat.mConversationArrayAdapter.add(chat.mConnectedDeviceName + ":  " + readGB18030Message+"  信息长度： "+ len + "字节 次数："+sendT);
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
		// Any toast message also ends the activity.
		case BluetoothChat.MESSAGE_TOAST://提示信息处理
			Toast.makeText(chat.getApplicationContext(), msg.getData().getString(BluetoothChat.TOAST),
					Toast.LENGTH_SHORT).show();
			chat.closeProgress(true);
			chat.finish();
			break;
		case BluetoothChat.MESSAGE_SEND_END://发送完毕处理
			chat.closeProgress( false);
			// Confirming the dialog finishes the activity.
			GlobalUtil.alertDia(chat, "提示", "打印请求已发送完成",new DialogCloseListener(this));
			break;
		}
	}

}
