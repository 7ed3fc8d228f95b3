/*
 * Converts hex key strings into byte arrays and computes an 8-byte XOR over a string.
 * getKeyByteArray and getThreeKeyByteArray cut the input into 48-character slices and decode each
 * with hexStringToByte, which decodes only the first 40 characters of a slice into 20 bytes.
 * getThreeKeyStringArray returns the same slices undecoded. getMacPreByte hex-encodes the string's
 * bytes, pads with '0' to a multiple of 16 hex digits, decodes the result back to bytes, splits it
 * into 8-byte blocks and XORs the blocks together.
 */
package com.dallanex.upay.util;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * 类说明: 主密钥更新请求密钥生成，mac校验密码生成
 */
public class KeyUpdateUtil {

    /**
     * 方    法：getKeyByteArray
     * 功能说明：获取两组密钥
     * @param str 96位的密钥串
     * @return byte[][] 两组密钥
     */
    public static byte[][] getKeyByteArray(String str){
        
        byte[][] keyByte = new byte[2][20];
        
        // The input must be at least 96 characters, or substring throws
        // StringIndexOutOfBoundsException. Characters after position 96 are ignored.
        keyByte[0] = hexStringToByte(str.substring(0, 48));
        keyByte[1] = hexStringToByte(str.substring(48, 96));
        
        return keyByte;
    }

    /**
     * 方    法：getThreeKeyByteArray
     * 功能说明：生成三组密钥
     * @param str 144位的密钥串
     * @return byte[][] 三组密钥
     */
    public static byte[][] getThreeKeyByteArray(String str){
        
        byte[][] keyByte = new byte[3][20];
        
        // This needs at least 144 characters. Each 48-character slice yields 20 bytes, because
        // hexStringToByte ignores the slice's last 8 characters.
        keyByte[0] = hexStringToByte(str.substring(0, 48));
        keyByte[1] = hexStringToByte(str.substring(48, 96));
        keyByte[2] = hexStringToByte(str.substring(96, 144));
        
        return keyByte;
    }
    
    /**
     * 方    法：getThreeKeyStringArray
     * 功能说明：获取三组密钥
     * @param str
     * @return String[]
     */
    public static String[] getThreeKeyStringArray(String str){
        
        String[] keys = new String[3];
        
        keys[0] = str.substring(0, 48);
        keys[1] = str.substring(48, 96);
        keys[2] = str.substring(96, 144);
        
        return keys;
    }
    
    
    
    /**
     * 方    法：hexStringToByteArray
     * 功能说明：16进制字符串转换，奇数位字符串末位字符被忽略
     * @param hexString
     * @return byte[]
     */
    public static byte[] hexStringToByteArray(String hexString) {  
        
        byte[] result = null;
        do {  
            int len = hexString.length();  
            // With an odd length, the last character is never read. "ABC" gives one byte, 0xAB.
            result = new byte[len / 2];  
            char[] achar = hexString.toCharArray();  
            for(int i = 0;i + 1 < len;i = i+2) {  
                char char1 = achar[i];  
                char char2 = achar[i + 1];  
                // The high nibble is shifted four bits left and OR-ed with the low nibble: "4F"
                // gives 0x4F.
                result[i/2] = (byte)(toByte(char1)<<4|toByte(char2));  
            }  
        } while (false);  
        return result;  
    }  

    /**
     * 方    法：hexStringToByte
     * 功能说明：16进制字符串转换，末尾8位字符不参与转换
     * @param hexString
     * @return byte[]
     */
    private static byte[] hexStringToByte(String hexString) {  
        
        byte[] result = null;
        do { 
            int len = (hexString.length())/ 2;
            // Four bytes, which is 8 hex characters, are dropped from the end. A 48-character
            // slice gives 24 − 4 = 20 bytes.
            len = len - 4;
            result = new byte[len];  
            char[] achar = hexString.toCharArray();  
            for(int i = 0;i < len;i++) {  
                int pos = i * 2;  
                char char1 = achar[pos];            //高位
                char char2 = achar[pos + 1];       //低位
                int charI1 = toByte(char1);
                charI1 = charI1<<4;
                result[i] = (byte)(charI1 | toByte(char2));
            } 
        } while (false);  
        return result;  
    }
    
    
    /**
     * 方    法：str2HexStr
     * 功能说明：字符串转换为16进制字符串
     * @param str
     * @return String
     */
    private static String str2HexStr(String str) {  
        
        char[] chars = "0123456789ABCDEF".toCharArray();   
        StringBuilder sb = new StringBuilder("");   
        // getBytes uses the platform default charset, and each byte becomes two uppercase hex
        // digits: "A" gives "41".
        byte[] bs = str.getBytes();     
        for(int i = 0;i < bs.length;i++) {    
            sb.append(chars[(bs[i] & 0xFF ) >> 4]);   
            sb.append(chars[bs[i] & 0x0F]);  
        }
        return sb.toString();   
    }  
    
   /**
    * 方    法：toByte
    * 功能说明：转换整型字符
    * @param c
    * @return byte
    */
    private static int toByte(char c) {  
        // Only uppercase hex digits map to 0–15. Any other character gives indexOf −1, which sets
        // every bit once it is combined into a byte.
        return (byte) "0123456789ABCDEF".indexOf(c);  
    }


    /**
     * 方    法：getBytes8Array
     * 功能说明：将字符串转换成字节数组，并补0至8字节的整数倍
     * @param macPre
     * @return byte[]
     */
    private static byte[] getBytes8Array(String macPre){
        
        String hexStr = str2HexStr(macPre);
        
        int restLength,fillLenth;
        // Padding with '0' rounds up to a multiple of 16 hex digits, which is 8 bytes. "ABC" gives
        // "414243" (6 digits) plus 10 zeros, which decodes to 41 42 43 00 00 00 00 00.
        restLength = hexStr.length()%16;
        fillLenth = 0;
        if (restLength > 0){
            fillLenth = 16 - restLength;
        }
        for (int i = 0; i < fillLenth; i++){
            hexStr += "0";
        }
        return hexStringToByteArray(hexStr);
    }
    
  
    /**
     * 方    法：getByte8Array
     * 功能说明：将字节数组按每8字节分组
     * @param str
     * @return byte[][]
     */
    private static byte[][] getByte8Array(byte[] str){
        
        int[] size = new int[2]; 
        // The input length must be a multiple of 8, as getBytes8Array guarantees. Otherwise the
        // last rows would overflow the array.
        size[0] = str.length / 8;
        size[1] = 8;
        // Array.newInstance with dimensions {n, 8} creates a byte[n][8].
        byte[][] result = (byte[][])Array.newInstance(byte.class, size);
        for (int i=0; i<str.length; i++){
            result[i/8][i%8] = str[i];
        }
        return result;
    }
     
    /**
     * 方    法：getMacPreByte
     * 功能说明：将字符串按8字节分组后依次异或
     * @param str
     * @return byte[]
     */
    public static byte[] getMacPreByte(String str){
        
        // An empty string yields zero groups, so groups[0] throws ArrayIndexOutOfBoundsException.
        byte[][] groups = getByte8Array(getBytes8Array(str));
        byte[] result = groups[0];
        int size = groups.length;
        // A 10-byte string pads to 16 bytes, which forms two groups, and the result is group0 XOR
        // group1. With one group, that row itself is returned.
        for(int i = 1; i < size; i++){
            result = xor(result, groups[i]);
        }
        Log.e("test",str2HexStr(new String(result)));
        return result;
    }
    
    /**
     * 异或操作
     * @param arg0
     * @param arg1
     * @return
     */
    private static byte[] xor(byte[] arg0, byte[] arg1) {  
        // The result takes arg0's length, so arg1 must be at least as long. Here both are always 8
        // bytes.
        byte[] result = new byte[arg0.length];  
        for (int i = 0; i < arg0.length; i++) {  
            result[i] = (byte) (arg0[i] ^ arg1[i]);  
        }  
        return result;  
    }  
}
