package com.dallanex.upay.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 本类负责加载电签二进制数据转换成相应的对象
 * @FileName SignImageLoader.java
 */
public class SignImageLoader {
	private final Activity activity;

	public SignImageLoader(Activity activity) {
		this.activity = activity;
	}

	/**
	 * hdpi以上的机型需要对bitmap进行合适的设置，不然显示的图片像素块很大
	 * @param context 上下文
	 * @param bmp 需要压缩的图片
	 * @return
	 */
	public static Bitmap scaleBitmap(Context context, Bitmap bmp) {
		return scaleForDensity(context, bmp);
	}

	/**
	 * 从指定路径加载，并生成bitmap，并按照具体机型dpi生成相应大小的图片
	 * @param context
	 * @param path
	 * @return Bitmap对象
	 */
	public static Bitmap loadScaledBitmap(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return scaleForDensity(context, bitmap);
	}

	/**
	 * 解析Base64编码的图片二进制流
	 * @param strBitmap base64字串
	 * @return bitmap对象
	 */
	private static Bitmap decodeBase64(String strBitmap) {
		Bitmap ret = null;
		// A null or empty string returns null without decoding.
		if(!TextUtils.isEmpty(strBitmap)){
			byte[] bs = Base64.decode(strBitmap);
			ByteArrayInputStream bais = new ByteArrayInputStream(bs);
			ret = BitmapFactory.decodeStream(bais);
		}else {
			ret = null;
		}
	    return ret;
	}
	/**
	 * hdpi以上的图片压缩处理
	 * @param context
	 * @param bmp
	 * @return bitmap对象
	 */
	private static Bitmap scaleForDensity(Context context, Bitmap bmp) {
		Bitmap newBmp = null;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.density;
        UmpLog.i("DPI:" + scale);
        // Below a density of 1.5, or with no bitmap, the bitmap is returned unchanged. Otherwise it is
        // enlarged by the density, so 200x100 at 2.0 becomes 400x200.
        if(scale < 1.5 || bmp == null){//使用原图
        	return bmp;
        }else{//压缩为目标大小
        	Matrix matrix = new Matrix();
        	matrix.postScale(scale, scale); //长和宽放大缩小的比例
        	 newBmp = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(),bmp.getHeight(),matrix,true);
			return newBmp;
        }
           
	}
	/**
	 * 解析二进制流生成图片
	 * 电签二进制编码图片解析：根据具体机型生成合适大小的图片
	 * @param context 上下文
	 * @param sign base64编码的二进制流字串
	 * @return bitmap对象
	 */
	public static Bitmap decodeSignature(Context context,String sign){
		// Decoding comes first, then density scaling.
		Bitmap signBitmap = decodeBase64(sign);
		signBitmap = scaleForDensity(context, signBitmap);
		return signBitmap;
	}
	
	/**
	 * 发送签名请求
	 * @param upayTradeNo 优付交易号
	 * @param listener 网络请求响应监听类
	 */
	public void requestSignImage(String upayTradeNo,NetListener listener,String posId,String merId) {
		
		// Each request gets its own controller; the response arrives at the listener under request
		// id 87.
		UmpHttpController imageController = new UmpHttpController(activity, listener);
		String traceNo = GlobalUtil.getPostRpid();
		String OSType = "AND";
		// posId here is the terminal id that the query screen passes in.
		String[][] array = {
				{ "posLocation", ((UmpAppliction)activity.getApplication()).getFormatLocation() },
				{ "traceNo", traceNo },
				{ "posId", posId },
				{ "OSType", OSType },
				{ "appType", "PER" },
				{ "upayTradeNo", upayTradeNo },};
		ArrayList reqdata = HttpDataReqUtil.getReqPairs(
				"401011", array);
		imageController.httpRequest(87, reqdata);
	}

}
