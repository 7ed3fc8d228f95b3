/*
 * Manages deploy-type function plugins stored as code files in the app's private "codeFile"
 * directory. initFunctionBean opens the local file with a DexClassLoader, reads the version from
 * its FunctionFileInfo class and sets the bean's status to update or not-installed.
 * downLoadFuction then either starts FunctionInActivity with the package name and file path or
 * shows a maintenance toast, depending on that status. CallShowHanldler turns install result
 * messages into status changes and refreshes the item view through IFunctionViewUpdate.
 */
package com.dallanex.upay.functionload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.data.FunctionBean;
import com.dallanex.upay.util.GlobalUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

public class FunctionDownloadHelp {

    private String IconCachePath;
    private String codeFileCachePath;
    IFunctionViewUpdate viewUpdate;
    Activity activity;

    public FunctionDownloadHelp(Activity activity, IFunctionViewUpdate viewUpdate) {
        this.activity = activity;
        this.viewUpdate = viewUpdate;
        // getDir creates the private directory if it does not yet exist, so both paths are ready
        // to use as soon as the constructor returns.
        codeFileCachePath = activity.getDir("codeFile", Context.MODE_PRIVATE).getAbsolutePath();
        IconCachePath = activity.getDir("iconFile", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * 打开部署类型的功能插件，不可用时提示维护中
     * @param v 功能对应的view
     * @param functionBean 功能插件信息bean
     */
    public void downLoadFuction(View v, final FunctionBean functionBean) {
        // Only deploy-type functions are handled here; any other type returns without doing
        // anything.
        if (IFunctionFileInfo.FUNCTION_TYPE_DEPLOY.equals(functionBean.getType())) {
            final int functionStatus = functionBean.getStatus();
            String codeFileName = functionBean.getCodeFileName();
            String codeFilePath = codeFileCachePath + "/" + codeFileName;
            switch (functionStatus) {
                case IFunctionFileInfo.FUNCTION_STATUS_NORMAL:
                case IFunctionFileInfo.FUNCTION_STATUS_INSTALL:
                case IFunctionFileInfo.FUNCTION_STATUS_UPDATE:
                    // The package name is the file name with its last extension removed, for
                    // example "a.b.c.apk" becomes "a.b.c". The file name must therefore contain a
                    // dot, or substring is called with an end of -1 and throws.
                    String packageName = codeFileName.substring(0, codeFileName.lastIndexOf("."));
                    Intent intent = new Intent(activity, FunctionInActivity.class);
                    // The extra keys must match exactly on the receiving side, including the
                    // spelling "packgeName".
                    intent.putExtra("packgeName", packageName);
                    intent.putExtra("codeFilePath", codeFilePath);
                    intent.putExtra("functionType", functionBean.getType());
                    activity.startActivity(intent);
                    break;
                // Every other status, such as paused, offline or coming soon, only shows the
                // maintenance toast and starts nothing.
                default:
                    Toast.makeText(activity, "该功能正在维护，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 根据本地插件文件设置功能状态：文件不存在或加载失败为未安装，本地版本较低为有更新
     * @param functionBean 功能插件信息bean
     */
    public void initFunctionBean(FunctionBean functionBean) {
        // 获取本地功能插件类包
        String codeFileName = functionBean.getCodeFileName();
        // The path is built the same way as in downLoadFuction, so both methods work on the same
        // file.
        String functionPath = codeFileCachePath + "/" + codeFileName;
        File codeFile = new File(functionPath);
        if (codeFile.exists()) {// 本地存在文件
            IFunctionFileInfo fileInfo;
            try {
                // The host's class loader is passed as the parent. The plugin's class therefore
                // resolves IFunctionFileInfo to the host's copy, which the cast below needs in
                // order to succeed.
                DexClassLoader dexClassLoader = new DexClassLoader(codeFile.getAbsolutePath(),
                        activity.getCacheDir().getAbsolutePath(), null, activity.getClassLoader());
                // Example: "a.b.c.apk" loads "a.b.c.FunctionFileInfo". newInstance requires that
                // class to have an accessible constructor with no arguments.
                Class<?> fileInfoClass = dexClassLoader.loadClass(codeFileName.substring(0,
                        codeFileName.lastIndexOf("."))
                        + ".FunctionFileInfo");
                fileInfo = (IFunctionFileInfo) fileInfoClass.newInstance();
                int localVersion = fileInfo.getVersion();
                // The int local version is widened to float for the comparison. For example, local
                // 3 against server "3.5" gives 3.0 < 3.5 and sets update, while server "3" leaves
                // the status unchanged. A server version that is not numeric throws
                // NumberFormatException, which the catch below handles.
                float serverVersion = Float.valueOf(functionBean.getVersion());
                if (localVersion < serverVersion) {
                    functionBean.setStatus(IFunctionFileInfo.FUNCTION_STATUS_UPDATE);
                    // The cached icon is named after the function id plus ".png". Deleting it on
                    // update means the old icon is no longer found at that path.
                    File iconFile = new File(IconCachePath + "/" + functionBean.getId() + ".png");
                    if (iconFile.exists()) {
                        iconFile.delete();
                    }
                }

            } catch (Exception e) {
                // Any failure (missing class, wrong type, bad version string) marks the function
                // as not installed. The file is deleted so that the next check takes the
                // missing-file branch.
                functionBean.setStatus(IFunctionFileInfo.FUNCTION_STATUS_INSTALL);
                // 删除加载失败的插件文件
                codeFile.delete();
                Log.e("loadFunction", "load index view error");
                e.printStackTrace();
            }

        } else {
            functionBean.setStatus(IFunctionFileInfo.FUNCTION_STATUS_INSTALL);
        }
    }

    /**
     * Created with Handler's no-argument constructor, so it must be built on a thread that has a
     * Looper, and handleMessage runs on that thread.
     */
    class CallShowHanldler extends Handler {
        private FunctionBean function;
        private final View view;

        public CallShowHanldler(FunctionBean function, View v) {
            this.function = function;
            this.view = v;
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 means install failed and what 1 means install succeeded; any other value is
            // ignored. Both handled cases clear the loading flag before updateItemView, so the
            // refreshed view shows that loading has finished.
            switch (msg.what) {
                case 0:
                    function.setLoadingFile(false);
                    viewUpdate.updateItemView(view, function);
                    GlobalUtil.showToast(activity, "安装失败，请重试");
                    break;
                case 1:
                    GlobalUtil.showToast(activity, "安装成功");
                    function.setStatus(IFunctionFileInfo.FUNCTION_STATUS_NORMAL);
                    function.setLoadingFile(false);
                    viewUpdate.updateItemView(view, function);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
