/*
 * Sends commands to the reader as PSK-coded audio. The constructor puts the codec in mode 1 and
 * picks a coding scheme for this phone's Build.MODEL from csmap, falling back to scheme 9.
 * Choosing a scheme passes a codingScheme row to the codec and copies parts of it into ulc, the
 * header that each write encodes and plays ahead of the payload.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.content.Context;
import android.os.Build;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.HashMap;

public  final class QPOSPsk extends QPOSAudio {
	private byte[] ulc = {67,85,6,12,0,4,4,0,0,1};
	/**
	 * Twenty schemes, indexed 0 to 19. The first twelve values of each row are setULpara's
	 * arguments in order, and the thirteenth goes to ulc[9].
	 */
	private byte[][] codingScheme = {{4,8,0,1,1,0,0,1,2,6,7,12,0},
			{6,9,0,4,4,0,1,3,18,29,30,50,0},
			{4,8,0,2,2,0,0,1,4,12,13,20,0},
			{4,8,0,2,2,0,0,1,4,12,13,20,1},
			{4,8,0,4,4,0,0,1,8,24,25,40,0},
			{4,8,0,4,4,0,0,1,8,24,25,40,1},
			{6,12,0,2,2,0,0,1,9,18,19,32,0},
			{6,12,0,2,2,0,0,1,9,18,19,32,1},
			{6,12,0,4,4,0,0,1,18,37,38,64,0},
			{6,12,0,4,4,0,0,1,18,37,38,64,1},
			{4,8,0,1,1,0,1,1,2,6,7,12,0},
			{4,8,0,1,1,0,1,1,2,6,7,12,1},
			{4,8,0,2,2,0,1,1,4,12,13,20,0},
			{4,8,0,2,2,0,1,1,4,12,13,20,1},
			{4,8,0,4,4,0,1,1,8,24,25,40,0},
			{4,8,0,4,4,0,1,1,8,24,25,40,1},
			{6,12,0,2,2,0,1,1,9,18,19,32,0},
			{6,12,0,2,2,0,1,1,9,18,19,32,1},
			{6,12,0,4,4,0,1,1,18,37,38,64,0},
			{6,12,0,4,4,0,1,1,18,37,38,64,1}};
	private Context mContext;
	/**
	 * Maps device model names to codingScheme indexes.
	 */
	private HashMap<String, Integer> csmap;


	public QPOSPsk() {
		codec.setMode(1);
		csmap = new HashMap<String, Integer>();
		init_csmap();
		adj_cs();
	}
	private void adj_cs(){
		String device=Build.MODEL;
		if(csmap.containsKey(device)){ 
			int cs=csmap.get(device);
			setCS(cs); 
			L.e(device+" using CS"+cs);
			}	
		else{
			setCS(9);
			L.e(device+" not in db, using CS9");
		}
	}
	private void init_csmap(){
		csmap.put("Lenovo A66t", 17);
		csmap.put("ZTE U970", 17);
		csmap.put("motorola ME865", 17);
		csmap.put("ZTE N880E", 19);
		csmap.put("HUAWEI T8600", 19);
		csmap.put("C8500", 19);
		csmap.put("LG-P970", 9);
		csmap.put("Lenovo A366t",19);
		csmap.put("OMAP_SS",9);
		csmap.put("Coolpad W706", 19);
		csmap.put("LT22i", 1);
	}

	@Override
	public boolean setListener( Context context,
			Event event) {
		super.setListener(context,
				event);	
		// mContext is used only for WriteLog in powerOff, and it is null after CancelListener.
		this.mContext = context;
		return true;

	}

	@Override
	public void CancelListener() {
		mContext=null;
		super.CancelListener();
	}
	
	public void setULpara(byte type,byte group_size,byte carrier_cycle,byte bit_clk,byte carrierType,byte fsk_para2,byte bit_stripe,byte bit_stripe_ratio,byte startbit,byte idlebit,byte stopbit,byte responseEdge) {
		// The codec gets every value except bit_stripe, which only reaches ulc[8].
		codec.java_set_psk_para(type,group_size,carrier_cycle,bit_clk,carrierType,fsk_para2,bit_stripe_ratio,startbit,idlebit,stopbit,responseEdge);
		
		// The byte cast truncates the scaled fields. With scheme 9 (type 6, group_size 12,
		// carrier_cycle 0), ulc[2..8] become 9, 4, 18, 4, 0, 0, 0. A group_size of 9 gives 13.
		ulc[2] = (byte) (1.5 * type);
		ulc[3] = bit_clk;  
		
		ulc[4] = (byte) (1.5 * group_size);
		ulc[5] = carrierType;
		
		ulc[6] =  (byte) (1.5 * carrier_cycle);
		ulc[7] = fsk_para2;
		
		ulc[8] = bit_stripe;
	}
	
	@Override
	public void setCS(int cs) {
		// An index outside 0 to 19 throws ArrayIndexOutOfBoundsException before anything changes.
		setULpara(codingScheme[cs][0], codingScheme[cs][1], codingScheme[cs][2],codingScheme[cs][3], codingScheme[cs][4],codingScheme[cs][5], codingScheme[cs][6], codingScheme[cs][7],codingScheme[cs][8], codingScheme[cs][9],codingScheme[cs][10], codingScheme[cs][11]);	
		ulc[9] = codingScheme[cs][12];
		L.e("CSSTRING:"+getCSString(cs));
	}
	
	@Override
	public void setCS(String str) {
		if(csmap.containsKey(str)){
			int cs=csmap.get(str);
			setCS(cs);
			L.e(str+" using CS"+cs);
		}
			
		else{
			setCS(9);
			L.e(str+"not in db, using CS9 ");
		}
	}
	
	public String getCSString(int cs){	
		// Yields 26 upper-case hex digits, two per row value.
		return util.byteArray2Hex(codingScheme[cs]);
	}
	
	@Override
	public byte[] powerOff(){
		byte[] command=new byte[]{67,'P','0'};
		
		final String hexString = util.byteArray2Hex(command);
			Lw.WriteLog(mContext,"s写入的数据："+hexString);
			L.e("写入的数据:"+hexString);
		
		// write always returns 0 here, so powerOff returns {0x00} from IntToHex.
		int result = write(command,-1,8, false);
		return util.IntToHex(result);
	}
	
	@Override
	public int write(byte[] data, int verifyMode,int timeout, boolean isStop) {
		Start();
		L.e("CS:"+util.byteArray2Hex(ulc));
		// ulc, which carries the fields setCS copied, is encoded and queued ahead of the payload.
		// The codec is reset only after both are queued.
		byte[] pData=codec.encode(ulc);
		player.play(pData);
		 pData=codec.encode(data);
		L.e("开始发送数据");
		player.play(pData);
		codec.reset();
		return 0;
	}
}
