/*
 * Plain holder of eight string fields reached through getters and setters; beyond what
 * ReceiveResult provides, it adds no logic and no checks.
 */
package com.dallanex.upay.data;

public class InitializeReceive extends ReceiveResult{
  /**
   * No field is set at construction, so each getter returns null until its setter has been called,
   * and after that returns the last value set.
   */
  private String newestUmpVer;
  private String newestClientVersion;
  private String newestVersionName;
  private String downloadUrl;     //下载地址    
  private String updateFlag;      //更新标记
  private String accessType;      //接入类型
  private String newestUmpSeq;	
  private String terminalId;      //终端号	
 
  
public String getAccessType() {
    return accessType;
}
public String getDownloadUrl() {
    return downloadUrl;
}
public String getNewestClientVersion() {
    return newestClientVersion;
}
public String getNewestUmpSeq() {
    return newestUmpSeq;
}
public String getNewestUmpVer() {
    return newestUmpVer;
}
public String getNewestVersionName() {
    return newestVersionName;
}
public String getTerminalId() {
    return terminalId;
}
public String getUpdateFlag() {
    return updateFlag;
}
public void setAccessType(String accessType) {
    this.accessType = accessType;
}
public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
}
public void setNewestClientVersion(String newestClientVersion) {
    this.newestClientVersion = newestClientVersion;
}
public void setNewestUmpSeq(String newestUmpSeq) {
    this.newestUmpSeq = newestUmpSeq;
}
public void setNewestUmpVer(String newestUmpVer) {
    this.newestUmpVer = newestUmpVer;
}
public void setNewestVersionName(String newestVersionName) {
    this.newestVersionName = newestVersionName;
}

public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
}
public void setUpdateFlag(String updateFlag) {
    this.updateFlag = updateFlag;
}

}
