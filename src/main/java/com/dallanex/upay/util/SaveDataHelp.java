/*
 * Stores app data in one private SharedPreferences file: plain strings by key, a history of up to
 * five POS ids, and Java-serialized objects encoded as uppercase hex text. Each history slot
 * (KEY_UMPPOSID plus 0..4) holds "id,yyMMddHHmm". savePosID uses that timestamp to refresh an
 * existing id or to pick a free or oldest slot, and readLastPosId uses it to find the most recent
 * one. The slot code relies on readData returning "" for a missing key.
 */
package com.dallanex.upay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本地保存工具类
 */
public class SaveDataHelp {
	//设备号
	public static final String KEY_TERMINALID="UmpterminalId";
	//上次打开的设备号:末尾跟上序号
	public static final String KEY_UMPPOSID = "UmpPosId";
	//最新SDK版本
	public static final String KEY_UMPVER="UmpnewestUmpVer";
	//最新SDK版本序列号
	public static final String KEY_UMPSEQ="UmpnewestUmpSeq";
	//最新驱动版本
	public static final String KEY_UPOPVER="UmpnewestUpopVer";
	//最新驱动版本号
	public static final String KEY_UPOPSEQ="UmpnewestUpopSeq";
	//密钥更新时间
	public static final String KEY_TIME_KEYUPDATE="UmpTime";
	//uuid
	public static final String KEY_UMPUUID="umpuuid";
	/**
	 * Every read and write in this class goes to this single preferences file.
	 */
	private final static String FILENAME = "DallanexUswipeConfig";

	/**
	 * 保存数据(string)
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveData(Context context, String key, String value) {
		// commit() writes synchronously, so the value is on disk before this method returns.
		SharedPreferences saveInfo = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saveInfo.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 读取数据(string)
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String readData(Context context, String key) {
		SharedPreferences saveInfo = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// The contains check makes an absent key read as "" rather than null.
		if (saveInfo.contains(key))
			return saveInfo.getString(key, "");
		else
			return "";
	}


	/**
	 * 保存posID
	 * @param context
	 * @param posID
	 */
	public static void savePosID(Context context, String posID) {
		// A null id is ignored and nothing is written.
		if (posID == null)
			return;
		// Slots 0..4 are scanned in order: a slot already holding the id gets its timestamp
		// refreshed in place; otherwise the first empty slot is used, and when none is empty the
		// slot with the smallest timestamp is replaced. The scan stops at the first empty slot.
		long minTime = Long.MAX_VALUE;
		int saveIndex = 0;
		for (int i = 0; i < 5; i++) {
			String key = KEY_UMPPOSID + i;
			String posIDandTime = readData(context, key);
			String filePosID = deleteTimeFromVaule(posIDandTime);
			if (posID.equals(filePosID)) {
				UmpLog.i("SaveDataHelp", "保存设备号" + posID);
				saveData(context, key, addTimeToValue(posID));
				return;
			}

			if (TextUtils.isEmpty(filePosID)) {
				saveIndex = i;
				break;
			} else {
				// yyMMddHHmm values compare as plain numbers in time order, so the smallest value
				// marks the oldest slot.
				long time = Long.parseLong(getTimeFromVaule(posIDandTime));
				if (time < minTime) {
					minTime = time;
					saveIndex = i;
				}
			}
		}
		String key = KEY_UMPPOSID + saveIndex;
		UmpLog.i("SaveDataHelp", "保存设备号" + posID);
		saveData(context, key, addTimeToValue(posID));
	}
	/**
	 * 读取posID
	 * @param context
	 */
	public static String readLastPosId(Context context) {
		// Keeps the slot with the largest timestamp; if no slot has one, slot 0 is used, which
		// strips to "" when it is empty.
		long maxTime = 0;
		//时间最晚的下标
		int lastIndex = 0;
		String[] allPosId = readAllPosIdAndTime(context);
		for (int i = 0; i < allPosId.length; i++) {
			String time = getTimeFromVaule(allPosId[i]);
			if (!TextUtils.isEmpty(time)) {
				long timeValue = Long.parseLong(time);
				if (maxTime < timeValue) {
					maxTime = timeValue;
					lastIndex = i;
				}
			}
		}

		return deleteTimeFromVaule(allPosId[lastIndex]);
	}
	/**
	 * 读取所有设备号
	 * @param context
	 * @return
	 */
	public static String[] readAllPosId(Context context) {
		String[] readPosID = new String[5];
		for (int i = 0; i < readPosID.length; i++) {
			String key = KEY_UMPPOSID + i;
			// Slots that are empty or lack a comma come back as "".
			readPosID[i] = deleteTimeFromVaule(readData(context, key));
		}
		return readPosID;
	}
	/**
	 * 读取所有设备号和时间
	 * @param context
	 * @return
	 */
	public static String[] readAllPosIdAndTime(Context context) {
		String[] readPosID = new String[5];
		for (int i = 0; i < readPosID.length; i++) {
			String key = KEY_UMPPOSID + i;
			readPosID[i] = readData(context, key);
		}
		return readPosID;
	}
	/**
	 * Ids must not contain a comma, since both split helpers cut at the first comma.
	 */
	private static String addTimeToValue(String pos) {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm");
		return pos + "," + format.format(date);

	}

	public static String getTimeFromVaule(String posIDandTime) {
		int cut = posIDandTime.indexOf(",");
		if (cut < 0) {
			return "";
		} else {
			return posIDandTime.substring(cut + 1, posIDandTime.length());
		}
	}

	/**
	 * A stored value with no comma reads as "", so savePosID treats it as an empty slot.
	 */
	public static String deleteTimeFromVaule(String posIDandTime) {
		int cut = posIDandTime.indexOf(",");
		if (cut < 0) {
			return "";
		} else {
			return posIDandTime.substring(0, cut);
		}
	}

	/**
	 * 将字节数组转换成十六进制字符串
	 * 
	 * @param arr
	 *            字节数组
	 * @return 16进制字符串
	 */
	public static String bytesToHexString(byte[] arr) {
		// Null gives null and an empty array gives "". Every other byte becomes two uppercase hex
		// characters, e.g. 10 becomes "0A" and -1 becomes "FF".
		if (arr == null)
			return null;

		if (arr.length == 0)
			return "";

		StringBuffer sb = new StringBuffer(arr.length);
		String temp;
		int i;

		for (i = 0; i < arr.length; i++) {
			// The mask stops sign extension: (byte)0xF0 alone gives "fffffff0", masked it gives
			// "f0".
			temp = Integer.toHexString(0xFF & arr[i]);
			if (temp.length() < 2)
				sb.append(0);
			sb.append(temp.toUpperCase());

		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转化成byte数组形式
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] StringToBytes(String str) {
		// Case and surrounding spaces are ignored; an odd length or any non-hex character returns
		// null, e.g. "0a1F" gives {0x0A, 0x1F} and "ABC" gives null.
		str = str.toUpperCase().trim();
		int mid = str.length() % 2;
		if (mid != 0) {
			return null;
		}

		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i++) {
			int tmpres = 0;

			int b0 = str.charAt(i);
			if (b0 >= '0' && b0 <= '9') {
				tmpres += (b0 - '0') * 16;
			} else if (b0 >= 'A' && b0 <= 'F') {
				tmpres += (b0 - 'A' + 10) * 16;
			} else {
				return null;
			}

			// The pre-increment takes the second character of the pair, so the loop moves two
			// characters per byte; i is then odd, and i / 2 maps 1 to 0, 3 to 1, and so on.
			b0 = str.charAt(++i);
			if (b0 >= '0' && b0 <= '9') {
				tmpres += (b0 - '0');
			} else if (b0 >= 'A' && b0 <= 'F') {
				tmpres += (b0 - 'A' + 10);
			} else {
				return null;
			}

			result[(i / 2)] = (byte) tmpres;

		}
		return result;
	}

	/**
	 * 保存对象
	 * 
	 * @param context
	 * @param key
	 * @param obj
	 */
	public static void saveObject(Context context, String key, Object obj) {
		// obj must be Serializable; otherwise writeObject throws an IOException, which is logged,
		// and nothing is stored.
		try {
			SharedPreferences saveInfo = context.getSharedPreferences(FILENAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = saveInfo.edit();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Hex encoding lets the binary stream go into a string preference, at twice the byte
			// count.
			String objStr = bytesToHexString(baos.toByteArray());
			editor.putString(key, objStr);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("", "保存obj失败");
		}
	}

	/**
	 * 读取对象
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static Object readObject(Context context, String key) {
		// Null is returned when the key is absent, its value is empty, or deserialization throws
		// one of the caught exceptions.
		Object obj = null;
		try {
			SharedPreferences readInfo = context.getSharedPreferences(FILENAME,
					Context.MODE_PRIVATE);
			if (readInfo.contains(key)) {
				String objStr = readInfo.getString(key, "");
				if (!TextUtils.isEmpty(objStr)) {
					byte[] objByte = StringToBytes(objStr);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							objByte);

					ObjectInputStream ois = new ObjectInputStream(bais);
					obj = ois.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
