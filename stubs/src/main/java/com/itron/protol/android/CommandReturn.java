/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.CommandReturn（刷卡器命令的返回数据），本工程自写。
 * 字段为应用读取的全部字段；未用到的字段保持 null/0。
 */
package com.itron.protol.android;

/**
 * 刷卡器命令返回
 */
public class CommandReturn {
	/** 结果码：0 成功，0x0A 用户取消，其它为失败 */
	public byte Return_Result;
	public String Return_Version;
	public int Return_Order;
	public byte[] Return_RecvData;
	public byte[] Return_CheckValue;
	/** PSAM 号/KSN（终端号 ASCII） */
	public byte[] Return_PSAMNo;
	public byte[] Return_PSAMRandom;
	/** PIN 密文（8 字节），未输密码为 12 字节 0xFF */
	public byte[] Return_PSAMPIN;
	/** MAC（4 字节） */
	public byte[] Return_PSAMMAC;
	/** 磁道密文 */
	public byte[] Return_PSAMTrack;
	public byte[] Return_Vendor;
	/** 终端号（ASCII） */
	public byte[] Return_TerID;
	public byte[] Return_ENCCardNo;
	public byte[] Return_CardNo;
	public byte[] Return_Track2;
	public byte[] Return_Track3;
	public byte[] Return_TerSerialNo;
	public byte[] Return_PAN;
	public byte[] Return_Cmd;
	public byte[] Return_TerVersion;
	public byte[] Return_Userinput;
	public byte[] Return_Cash;
	public byte[] Return_ThroughDate;
	public byte[] Return_DataEnc;
	/** 发卡行脚本执行结果 */
	public byte[] resuiltScriptIC;
	/** 脚本执行后卡片返回的数据 */
	public byte[] resuiltDataIC;
	/** 脚本执行：0 成功 */
	public int resultIC;
	/** 卡类型：0 磁条，1 IC */
	public int CardType;
	/** 卡片序列号 */
	public byte[] CardSerial;
	public byte[] CVM;
	/** IC 卡 55 域 */
	public byte[] emvDataInfo;
	/** 55 域十六进制 */
	public String emvinfo;
}
