/*
 * Defines the string type codes and int status codes shared by the plugin loaders, plus the
 * contract every plugin's FunctionFileInfo class implements.
 */
package com.dallanex.upay.functionload;

public interface IFunctionFileInfo {
    public static final String FUNCTION_TYPE_DEPLOY = "1";
    public static final String FUNCTION_TYPE_LOCAL = "2";

    public static final int FUNCTION_STATUS_NORMAL = 1;// 功能启用
    public static final int FUNCTION_STATUS_PAUSE = 2;// 功能暂停
    public static final int FUNCTION_STATUS_OFFLINE = 3;// 功能下线
    public static final int FUNCTION_STATUS_INSTALL = 4;// 功能未安装
    public static final int FUNCTION_STATUS_UPDATE = 5; // 功能有更新 通过Version来做比较
    public static final int FUNCTION_STATUS_SOON = 6; // 敬请期待
    public static final int FUNCTION_STATUS_UNABLE = 71;

    /**
     * Compared, after widening to float, with the server's version string in initFunctionBean to
     * decide whether an update exists.
     */
    public int getVersion();

    public String getFunctionName();

}
