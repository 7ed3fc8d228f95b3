/*
 * Builds the HTTP parameter lists for bind, request and IC calls, and writes keys through a
 * SwipeCmd when one was given. sendBindRequest turns the bind fields into 404011 request pairs and
 * lets UmpBindDevice show its binding dialog. Key writes split one work-key string into three
 * keys. A received master key is written with its check value before a new sign-in.
 */
package com.dallanex.upay.swipe;

import com.itron.protol.android.BLECommandController;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.bindmerchant.UmpBindDevice;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.util;

import java.util.ArrayList;

public class SwipeBindController extends DeviceKeyUpdater{
    /**
     * Used as the dialog's host activity in sendBindRequest.
     */
    private SwipeBaseActivity swipeActivity;

    /**
     * Only the SwipeCmd constructor sets cmd; the other two leave it null, so updateWorkKey here
     * relies on that constructor.
     */
    private final SwipeCmd cmd;

    /**
     * The BLE controller and POSManage arguments are not stored here; BleKeyUpdateController keeps
     * its own reference.
     */
    public SwipeBindController(SwipeBaseActivity activity,BLECommandController controller,KeyUpdateCallback callback){
        super(activity, callback);
        swipeActivity=activity;
        cmd=null;
    }
    public SwipeBindController(SwipeBaseActivity activity,SwipeCmd swipeCmd,KeyUpdateCallback callback) {
        super(activity, callback);
        swipeActivity=activity;
        cmd=swipeCmd;
    }
    
    public SwipeBindController(SwipeBaseActivity activity, POSManage mgr, KeyUpdateCallback callback) {
        super(activity, callback);
        swipeActivity=activity;
        cmd=null;
    }

    @Override
    public void updateWorkKey(String workKey){
        byte[][] keys = KeyUpdateUtil.getThreeKeyByteArray(workKey);
        byte[] masterKey = keys[0];
        byte[] pinKey = keys[1];
        byte[] macKey = keys[2];
        int result=cmd.setKeys(masterKey, pinKey, macKey);
        UmpLog.i("密钥写入结果:"+result);
        // Only 0 from setKeys means success; any other value reports failure to the callback.
        if (result==0) {
            callback.onKeyUpdate(true);
        }else {
            callback.onKeyUpdate(false);
        }
    }


    /**
     * 404026 下发的主密钥（前32位）与校验值（其后8位）写进音频刷卡器，写好后重新签到；
     * 蓝牙与支付通刷卡器（cmd为null）由子类处理
     */
    @Override
    protected void onKeyReceived(String tmk) {
        if (cmd == null) {
            return;
        }
        // A 40-char string yields a 16-byte key and a 4-byte check value. Input shorter than 40
        // chars, or a non-zero setKey result, calls notifyKeyUpdateFailed.
        if (tmk.length() >= 40 && cmd.setKey(util.HexStringToByteArray(tmk.substring(0, 32)),
                util.HexStringToByteArray(tmk.substring(32, 40))) == 0) {
            signIn();
        } else {
            notifyKeyUpdateFailed();
        }
    }

    @Override
    public void sendBindRequest(String traceNo, String posId,String posLocation, String mac,UmpBindDevice umpBindDevice){
        ArrayList params = buildBindParams(traceNo, posId, posLocation, mac);
        umpBindDevice.showIsBindingDialog(swipeActivity, traceNo, posId,posLocation,mac, params);
    }

    public static ArrayList buildBindParams(String traceNo, String posId, String posLocation, String mac){
        // This list and buildRequestPairs both add the user's mobile id; only this one takes a
        // caller trace number and a MAC.
        return HttpDataReqUtil.getReqPairs("404011", new String[][]{
                {"posId", posId},
                {"traceNo", traceNo},
                {"OSType","AND"},
                {"appType", "PER"},
                {"posLocation", posLocation},
                {"mac", mac},
                {"mobileId", UserManager.getInstantce().getUserMobile()},
        });
    }

    @Override
    public ArrayList buildRequestPairs(String posId, String requestCode, String posLocation){
        // The caller picks the request code, and each call draws a fresh trace number from
        // GlobalUtil.getPostRpid.
        return HttpDataReqUtil.getReqPairs(requestCode, new String[][]{
                {"posId", posId},
                {"OSType", "AND", },
                {"appType", "PER"},
                {"traceNo", GlobalUtil.getPostRpid()},
                {"posLocation", posLocation },
                {"mobileId", UserManager.getInstantce().getUserMobile()},
        });
    }

    @Override
    public ArrayList buildIcPairs(String posId, String requestCode, String posLocation){
        // Same rows as buildRequestPairs, without mobileId.
        return HttpDataReqUtil.getReqPairs(requestCode, new String[][]{
                {"posId", posId},
                {"OSType", "AND", },
                {"appType", "PER"},
                {"traceNo", GlobalUtil.getPostRpid()},
                {"posLocation", posLocation },
        });
    }

}
