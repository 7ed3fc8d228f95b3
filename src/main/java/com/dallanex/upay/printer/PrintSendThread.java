/*
 * Background thread that turns a user string into bytes and hands them to the chat service. Hex
 * input is parsed with PrinterByteUtils.hexToBytes, and other input is encoded as GB18030. A
 * failed hex parse is reported through onHexDataErrorDo instead of writing.
 */
package com.dallanex.upay.printer;

import com.dallanex.upay.printer.command.PrinterByteUtils;
import com.dallanex.upay.util.UmpLog;

import java.io.UnsupportedEncodingException;

class PrintSendThread extends Thread{
	final BluetoothChat chat;
	final String data;
	final boolean hex;
	
	PrintSendThread(BluetoothChat chat,String data,boolean hex){
		this.chat = chat;
		this.data = data;
		this.hex = hex;
	}
	@Override
	public void run()
	{
		if (data.length() > 0)
		{
			UmpLog.i("将数据发送到打印机");
			byte[] send;//发送数据
			byte[] recv;//返回数据
			// send uses the platform default charset, unlike the GB18030 payload, and goes as the
			// second argument of every write.
			send = data.getBytes();
			recv = data.substring(data.length()/2).getBytes();
			Boolean odd = false;
			for(int i = 0;i<data.length()/2;i++ )
			{
				recv[i] = (byte)0;
			}
			if(hex){
			//将读取的字符串转换为16进制序列发送
			byte[] hexGather = PrinterByteUtils.hexToBytes(data);
			if(hexGather==null)chat.onHexDataErrorDo();
			else
			{
				UmpLog.i("发送16进制数据:"+new String(hexGather));
				chat.mChatService.write(hexGather, send);
			}
			}
			else{
				//直接字符串形式发送
				try
				{
					UmpLog.i("直接以字符串形式发送"+data.getBytes(BluetoothChat.CHARSET));
					recv = data.getBytes(BluetoothChat.CHARSET);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				chat.mChatService.write(recv, send);
			}
		}
	}

}
