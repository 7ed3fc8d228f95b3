/*
 * Keeps the logged-in merchant's session in one process-wide instance: merchant ID, mobile number,
 * selected machine ID and login flag. Of these, only the merchant ID goes to local storage,
 * through the context given to makeUserManagerAlive. That call must therefore come before setMerId
 * or getMerId can reach storage, while the other fields live in memory only.
 */
package com.dallanex.upay.data;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.upay.util.SaveDataHelp;

/**
 * 保存用户信息的全局单例是哟关键信息有：商户号，手机号，当前所选的机器号等
 */
public class UserManager {

	private static  UserManager user = null;
	private static final String MERID="merId";
	private static final String MERNAME="merName";
	private boolean isLogin; //用户是否已经登陆

	private String merId = null; //联动给每个商户指定了一个唯一代号
	private String userMobile = ""; //商户的手机号码
	private String currentPosId = null; //当前所管理的机器代号
	
	private UserManager(){
	}
	
	/**
	 *获取用户信息保存实体类 
	 */
	public static synchronized UserManager getInstantce()
	{
		// Creation and lookup both hold the class lock, so concurrent first calls still yield a
		// single instance.
		if(user == null)
		{
			user = new UserManager();
		}
		return user;
	}
	
	/**
	 * 设置当前所选的机器号
	 * 
	 * @param posId当前所选的机器号
	 */
	public void setCurrentPosId(String posId) {
		this.currentPosId = posId;
	}

	/**
	 * 清除用户信息.
	 */
	public void clearUserInfo(){
		merId = null;
		currentPosId = null;
		// Stored values are overwritten with an empty string, not removed; getMerId treats that as
		// empty, so after clearing it returns null.
		if(context != null)
		{
			SaveDataHelp.saveData(context, MERID, "");
			SaveDataHelp.saveData(context, MERNAME, "");
			isLogin = false;
		}
	}
	/**
	 * 获取当前所选的机器号
	 * 
	 * @return 当前所选的机器号
	 */
	public String getCurrentPosId() {
		return currentPosId;
	}

	/**
	 * 获取用户所持有的商户号
	 * 内存中没有时从本地存储读取
	 * @return 商户号
	 */
	public String getMerId() {
	    // A non-empty in-memory value wins; otherwise storage is read, and an empty stored value
	    // leaves merId as it was.
	    if(TextUtils.isEmpty(merId))
	    {
            String  stored = SaveDataHelp.readData(context, MERID);
            if(!TextUtils.isEmpty(stored))
            {
                merId = stored;
                return merId;
            }
	    }
		return merId;
	}

	/**
	 * 获取用户的手机号
	 * 
	 * @return 用户手机号
	 */
	public String getUserMobile() {
		return userMobile;
	}
    /**
     * 表示用户是否登陆
     */
	public boolean isLogin() {
		return isLogin;
	}
	
	private Context context;
	public void makeUserManagerAlive(Context context)
	{
		this.context = context;
	}
	

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * 设置商户号
	 * 
	 * @param merId 
	 * 
	 */
	public void setMerId(String merId) {
		this.merId = merId;
		SaveDataHelp.saveData(context, MERID, merId);
		
	}

	/**
	 * 设置用户手机号
	 *  
	 * @param userMobile
	 * 
	 */
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	
}
