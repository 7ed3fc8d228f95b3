package com.dallanex.upay.data;

/**
 * Public fields with no checks. Callers must handle null, since the IC-only fields stay unset for
 * other cards.
 */
public class ZFTSwipeResult {
	public boolean isCancelOp = false;
	
	public String encTrack; //加密磁道串
	public String pin; // pin
	public String icCardData55; //55域，格式请参考：数据格式文档
	public String icEncTrack2; //效验后的磁道2数据  ,只有ic卡才有
	public String icSerialNum; //ic卡序列号数据 ,只有ic卡才有
	
	public ZFTSwipeResult()
	{}
}
