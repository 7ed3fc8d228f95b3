/*
 * Builds the form fields sent with an encrypted request. Each public overload first turns its
 * input into a plaintext string: the object's toString, a map's key=value pairs joined with &, or
 * a two-column array joined the same way. The private overload then produces four name/value pairs
 * in order: funCode, rpid from RpidUtil, secretKey (the DES key from DESEncode.getDesKey passed
 * through Encode.enCoder with Constants.RSAKEY) and secretData (the DES-encrypted, hex-encoded
 * plaintext). A failure while building or encrypting the plaintext returns null instead of a list.
 */
package com.dallanex.upay.util;

import android.util.Log;

import com.dallanex.upay.data.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * 类说明: 请求参数拼装类
 */
public class HttpDataReqUtil {
    /**
     * 方    法：getReqPairs
     * 功能说明：将请求消息拼成键对值对象
     * @param funCode	请求类型
     * @param req	消息对象
     * @return ArrayList<BasicNameValuePair>  
     */
    public static ArrayList getReqPairs(String funCode, Object req){
        // The plaintext is whatever req.toString returns. It is logged before it is encrypted.
        UmpLog.i("HttpDataReqUtil", new StringBuilder().append("request---->").append(req.toString()).toString());
        return getReqPairs(funCode,req.toString());
     }

    
    /**
     * 方    法：getReqPairs
     * 功能说明：将请求消息拼成键对值对象
     * @param funCode	请求类型
     * @param plaint  明文
     * @return ArrayList  
     */
    private static ArrayList getReqPairs(String funCode, String plaint){
        ArrayList nameValuePairs = new ArrayList();
        BasicNameValuePair funCodePair = new BasicNameValuePair("funCode",funCode);
        UmpLog.i("funCode:" + funCode);
        nameValuePairs.add(funCodePair);
        String rpid = RpidUtil.getRpid();
        BasicNameValuePair rpidPair = new BasicNameValuePair("rpid", rpid);
        UmpLog.i("rpid:" + rpid);
        nameValuePairs.add(rpidPair);
        // The same desKey string is both sent in encrypted form and used to encrypt the data, so
        // the server can recover it to decrypt secretData.
        String desKey = DESEncode.getDesKey();
        String encryptKey = Encode.enCoder(desKey, Constants.RSAKEY);
        BasicNameValuePair desKeyPair = new BasicNameValuePair("secretKey", encryptKey);
        nameValuePairs.add(desKeyPair);
        String secretData;
        try {
            // The plaintext is encoded as GBK. The key bytes use the platform default charset.
            secretData = DESEncode.byte2hex(DESEncode.encrypt(plaint.getBytes("GBK"), desKey.getBytes()));
        } catch (Exception e) {
            Log.e("HttpPairUtil", "请求参数加密明文错误:" + plaint);
            e.printStackTrace();
            return null;
        }
        BasicNameValuePair secretDataPair = new BasicNameValuePair("secretData", secretData);
        nameValuePairs.add(secretDataPair);
        return nameValuePairs;
    }
    
    /**
     * 方    法：getReqPairs
     * 功能说明：将请求消息拼成键对值对象
     * @param funCode	请求类型
     * @param paraMap    请求参数
     * @return ArrayList ArrayList  
     */
    public static ArrayList getReqPairs(String funCode,Map paraMap){
        StringBuilder buffer = new StringBuilder();
        try {
            Set entrySet = paraMap.entrySet();
            for(Iterator iter = entrySet.iterator(); iter.hasNext();){
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                // A key or value that is not a String throws ClassCastException. It is caught, and
                // null is returned.
                String value = (String) entry.getValue();
                buffer.append(key).append("=").append(value).append("&");
            }
        } catch (Exception e) {
            Log.e("HttpDataReqUtil", "请求参数组装明文错误:"+paraMap);
            e.printStackTrace();
            return null;
        }
        // This drops the trailing &, so {a=1, b=2} becomes "a=1&b=2" in the map's iteration order.
        String plaint = buffer.substring(0,buffer.length() - 1);
        return getReqPairs(funCode,plaint);
     }


    
    /**
     * 方    法：getReqPairs
     * 功能说明：将请求消息拼成键对值对象
     * @param funCode	请求类型
     * @param params 请求参数，每项为键和值
     * @return ArrayList ArrayList
     */

    public static ArrayList getReqPairs(String funCode,String[][] params){
        ArrayList nameValuePairs = null;
        StringBuilder buffer = new StringBuilder();
        if (params != null) {
            try {
                //输出明文
                for (String[] paras : params) {
                    // Null values are replaced with "" inside the caller's own array, so the
                    // change is visible after the call returns.
                    if (paras[1] == null) {
                        paras[1] = "";
                    }
                    UmpLog.i("requestPlaint", paras[0] + ":" + paras[1]);
                }
                for (String[] paras : params) {
                    // A row with more than two items returns null. A row with fewer than two has
                    // already thrown in the logging loop above and returns null from the catch.
                    if(paras.length != 2){
                        return nameValuePairs;
                    }
                    buffer.append(paras[0]).append("=");
                    buffer.append(paras[1]).append("&");
                }
            } catch (Exception e) {
                Log.e("HttpDataReqUtil", "请求参数组装明文错误:");
                e.printStackTrace();
                return nameValuePairs;
            }
            String plaint = buffer.substring(0, buffer.length() - 1);
            nameValuePairs = getReqPairs(funCode,plaint);
        }
        // A null params array returns null without building any pairs.
        return nameValuePairs;
     }
}
