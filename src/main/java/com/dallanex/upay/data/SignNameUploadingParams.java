/*
 * Serializable record of the request fields needed to upload one cached signature. The signature
 * cache manager keeps these in its persisted list and sends each field as a named request
 * parameter, while the signature string itself is stored separately under upayTradeNo.
 */
package com.dallanex.upay.data;

import java.io.Serializable;

/**
 * @Description:签名字符串上传时需要的网络请求参数记录影射实体类
 */
public class SignNameUploadingParams implements Serializable{

    private String OSType;
    private String appType;
    private String posId;
    private String posLocation;
    private String traceNo;
    /**
     * Identifies an entry: the manager replaces a listed entry with an equal value and uses it as
     * the preferences key for the signature.
     */
    private String upayTradeNo;
    
    private static final long serialVersionUID = 1L;

    public String getAppType() {
        return appType;
    }

    public String getOSType() {
        return OSType;
    }

    public String getPosId() {
        return posId;
    }

    public String getPosLocation() {
        return posLocation;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public String getUpayTradeNo() {
        return upayTradeNo;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setOSType(String oSType) {
        OSType = oSType;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setPosLocation(String posLocation) {
        this.posLocation = posLocation;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public void setUpayTradeNo(String upayTradeNo) {
        this.upayTradeNo = upayTradeNo;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
