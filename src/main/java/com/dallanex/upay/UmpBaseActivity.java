package com.dallanex.upay;

import android.app.Activity;

/**
 * 首页Activity的基类。UpayActivity 只用到 Activity 本身的方法，这里不再增加成员。
 */
public class UmpBaseActivity extends Activity {
}
