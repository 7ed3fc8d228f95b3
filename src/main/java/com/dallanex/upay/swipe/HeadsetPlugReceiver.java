/*
 * Reacts to headset plug broadcasts for the audio card reader, but only while this app's task is
 * in front. An unplug sets application.state_device to 1, releases the SwipeCmd device and posts
 * CHECK_UNPLUG. A plug-in sets it to 7, posts CHECK_START and runs HeadsetCheckRunnable on a new
 * thread. All UI work happens through messages on myhandler, which must be set with setMyhandler
 * first. As a PhoneRingListener, a ringing call stops the check, and isStopCheck then suppresses
 * the failure path in deviceCheckFaileDo.
 */
package com.dallanex.upay.swipe;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.util.UmpLog;

import java.util.List;

/**
 * 耳机插入广播接受者
 */
public class HeadsetPlugReceiver extends BroadcastReceiver implements PhoneRingListener{

    private static final String TAG ="HeadsetPlugReceiver";
    /**
     * These values are the what fields that sendMessage posts, so they must stay distinct from
     * each other.
     */
    public static final int CHECK_UNPLUG = 0x11;
    Context context;
    public static final int CHECK_START=0x15;
    public static final int CHECK_SUCCEEDED=0x19;
    public static final int CHECK_FAILED =0x17;
    public static final int CHECK_MERID = 0x1d;
    public static boolean isActivityCreateOk=false;
    public static final int CHECK_MAC = 0x32;
    SwipeCmd swipeCmd;

    boolean isErrorShow=false;//默认没有显示
    private AlertDialog errorDialog;
    byte[] initKey = {0,0,0,0,0,0,0,0};// 占位密钥
    private Handler myhandler;

    /**
     * Set by stopCheck; nothing in this class sets it back to false.
     */
    boolean isStopCheck =false;

    /**
     * Posts CHECK_FAILED and then frees the reader, unless a stop was requested.
     */
    final void deviceCheckFaileDo(){
        if(!isStopCheck){
            showErrorDialog();//弹出设备错误，返回音频设备的框
            releaseDevice();
        }
    }
    private void doDeviceCheck(final int type){
        // 多线程获取终端号
        UmpLog.i("获取终端号");
        // CHECK_START is posted before the thread starts, so the handler hears of the check before
        // any result message.
        sendMessage(CHECK_START, null);
        new Thread(new HeadsetCheckRunnable(this)).start();

    }
    private static HeadsetPlugReceiver instance;

    /**
     * Keeps one shared receiver but replaces its context with the latest caller's context on every
     * call.
     */
    public static synchronized HeadsetPlugReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsetPlugReceiver();
        }
        instance.context = context;
        return instance;
    }
    final void releaseDevice(){
        // Both null checks guard the release, and clearing swipeCmd makes repeated calls do
        // nothing.
        if(swipeCmd!=null&&swipeCmd.getCmdCtrl()!=null){
            swipeCmd.getCmdCtrl().ReleaseDevice();
            swipeCmd=null;

        }

    }
    final void sendMessage(int what, Object object) {

        // Without a handler the message is dropped silently.
        if(myhandler!=null){
            Message msg=myhandler.obtainMessage();
            msg.what = what;
            msg.obj = object;
            myhandler.sendMessage(msg);

        }

    }
    public static AlertDialog showErrorDialog(Context context,String title,String errorMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setTitle(title);
        builder.setMessage(errorMsg);
        builder.setPositiveButton("确定", new DialogDismissListener());

        AlertDialog alertDialog = builder.create();
        // A TYPE_SYSTEM_ALERT window lets the dialog appear over other windows; Android requires
        // the system alert window permission for this.
        alertDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
        //竖屏时宽度为屏幕宽度，横屏时为屏幕的二分之一
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // For example, a 1080x1920 portrait display gives width 1080, and a 1920x1080 landscape
        // display gives 960.
        if (display.getHeight() > display.getWidth()) {
            layoutParams.width = (int) (display.getWidth() * 1.0);
        } else {
            layoutParams.width = (int) (display.getWidth() * 0.5);
        }
        alertDialog.getWindow().setAttributes(layoutParams);
        return alertDialog;
    }
    private void showErrorDialog() {
        sendMessage(CHECK_FAILED, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        isErrorShow=false;//默认没有显示
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is checked; plug events are ignored when its top activity belongs
        // to another package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = tasks.get(0);
        ComponentName topActivity = task.topActivity;
        String pkgName = context.getPackageName();
        String clsName = topActivity.getPackageName();
        if(!pkgName.equals(clsName)){
            return;
        }
        if (intent.hasExtra("state")) {
            // In the standard headset plug broadcast, state 0 means unplugged and 1 means plugged.
            if (intent.getIntExtra("state", 0) == 0) {
                UmpAppliction application=(UmpAppliction) context.getApplicationContext();
                application.state_device=1;
                releaseDevice();
                // 显示音频设备断开提示框
                sendMessage(CHECK_UNPLUG, null);

            } else if (intent.getIntExtra("state", 0) == 1) {
                UmpAppliction application=(UmpAppliction) context.getApplicationContext();
                application.state_device=7;
                //发起终端号：
                UmpLog.i("开始双向校验");
                doDeviceCheck(0);

            }

        }
    }
    @Override
    public void phoneRing(Context context, final Intent intent) {
        stopCheck();
        // The dismiss runs after stopCheck, so the reader is already released when the dialog goes
        // away.
        if(errorDialog!=null&&errorDialog.isShowing()){
            errorDialog.dismiss();
        }
    }
    public void setMyhandler(Handler myhandler) {
        this.myhandler = myhandler;
    }
    public void stopCheck(){
        releaseDevice();
        isStopCheck=true;
    }

}
