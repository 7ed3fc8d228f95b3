/*
 * Static Android helpers for a payment client: conversions between fen strings and formatted yuan,
 * form checks that report problems through toasts, builders for dialogs, popups, drawables and
 * simple views, and queries of device, network and package state. The form checks share one flow:
 * each uses matchingText or isNumber for the format test and calls showToast with a message on
 * failure before returning false. The only shared mutable state is the pair of static fields used
 * by the three-argument showToast, which keeps one current toast and replaces it on each call.
 * Most methods need a live Context or Activity and, since they build views or dialogs, must run on
 * the UI thread.
 */
package com.dallanex.upay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallanex.upay.data.UmpConstants;
import com.dallanex.upay.layout.values.ColorValues;
import com.dallanex.upay.layout.values.DimenValues;
import com.dallanex.upay.personal.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * 通用工具类
 */
public final class GlobalUtil {
	/**
	 * 日志
	 */
	private static final String TAG = "GlobalUtil";

	/**
	 * Set to the context of the latest call to the three-argument showToast, alongside the shared
	 * toast.
	 */
	private static Context lastContext = null;
	/**
	 * The one toast shown by showToast(Context, String, int); holding it lets each new message
	 * cancel the one still on screen instead of queuing behind it.
	 */
	private static Toast toast = null;
	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private GlobalUtil() {
	}

	/**
	 * 分转元，2位小数位
	 * @param fen
	 * @return
	 */
	public static String Cent2Dollar(String fen) {
		// Cent2Dollar parses the fen string as a long and inserts a decimal point two digits from
		// the right. Any parse failure returns "", including null and the empty string, because
		// the NullPointerException or StringIndexOutOfBoundsException from charAt is caught along
		// with NumberFormatException.
		long amount;
		try {
			if (fen.charAt(0) == '+') {
				fen = fen.substring(1);
			}
			amount = Long.parseLong(fen);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// The sign is taken off first so the padding below works on digits only, and the minus is
		// added back in front of the result.
		boolean bNegtive = false;
		if (amount < 0) {
			amount = Math.abs(amount);
			bNegtive = true;
		}
		// Padding by digit count: "5" gives "0.05", "-45" gives "-0.45", and "12345" gives
		// "123.45".
		String str = Long.toString(amount);
		if (str.length() == 1) {
			if (bNegtive) {
				str = "-0.0" + str;
			} else {
				str = "0.0" + str;
			}
		} else if (str.length() == 2) {
			if (bNegtive) {
				str = "-0." + str;
			} else {
				str = "0." + str;
			}
		} else {
			if (bNegtive) {
				str = "-" + str.substring(0, str.length() - 2) + '.'
						+ str.substring(str.length() - 2);
			} else {
				str = str.substring(0, str.length() - 2) + '.'
						+ str.substring(str.length() - 2);
			}
		}
		return str;
	}

	/**
	 * "." alone is treated as zero, giving "0.00". Empty or null gives "". Anything else goes
	 * through Double.parseDouble, so a non-numeric string throws NumberFormatException here;
	 * "12.5" gives "12.50".
	 */
	public static String FormatYuan(String sample) {
		String re = "";
		if (".".equals(sample)) {
			re = "0.00";
		} else if (TextUtils.isEmpty(sample)) {
			re = "";
		} else {
			double a = Double.parseDouble(sample);
			DecimalFormat df = new DecimalFormat("0.00");
			re = df.format(a);
		}
		return re;
	}

	/**
     * 判断密码是否符合
     *
     * @param paw
     * @return
     */
    public static boolean IsPassword(String paw) {
    	boolean valid = false;
    	// matches() tests the whole string, so the password must be 6 to 20 characters of ASCII
    	// letters and digits only; "abc12" (5 chars) and "abc 123" both fail.
    	if (!TextUtils.isEmpty(paw) && paw.matches("[A-Za-z0-9]{6,20}")) {
    		valid = true;
    	}
        return valid;
    }

	/**
	 * Returns null and shows nothing when datas is null. Otherwise it hides the keyboard, drops
	 * null or empty entries, and shows the list below the anchor view. The caller gets the window
	 * back to dismiss it from the item listener.
	 */
	public static PopupWindow PopListWindow(Activity activity, String[] datas,
			View view, AdapterView.OnItemClickListener listener) {
		ArrayList<String> dataList = new ArrayList<String>();
		ListView listView = null;
		if (datas == null) {
			return null;
		} else {
			GlobalUtil.hideSoftInputByWindow(activity);
			for (int i = 0; i < datas.length; i++) {
				if (!TextUtils.isEmpty(datas[i])) {
					dataList.add(datas[i]);
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					R.layout.ump_list_item, dataList);
			listView = new ListView(activity);
			listView.setCacheColorHint(0);
			listView.setAdapter(adapter);
			listView.setVerticalScrollBarEnabled(false);
			listView.setLayoutParams(Utils.L_FW());
			listView.setDivider(activity.getResources().getDrawable(
					R.drawable.list_line2));
			listView.setOnItemClickListener(listener);

			LinearLayout mainView = new LinearLayout(activity);

			DisplayMetrics dm = activity.getResources()
					.getDisplayMetrics();
			// The popup is 60% of the screen width, e.g. 648 px on a 1080 px wide screen; its
			// height wraps the list.
			int width = dm.widthPixels;
			mainView.addView(listView);
			mainView.setBackgroundResource(Utils.getDrawableID(activity,
					"drop_bg"));
			PopupWindow inputPop = new PopupWindow(mainView,
					(int) (width * 0.6), LayoutParams.WRAP_CONTENT, true);
			inputPop.setFocusable(true);
			inputPop.setTouchable(true);
			inputPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			inputPop.setOutsideTouchable(false);
			inputPop.setBackgroundDrawable(new BitmapDrawable());
			inputPop.showAsDropDown(view);
			return inputPop;
		}
	}

	/**
	 * 缓存商户信息
	 */
	public static void SaveMerinfo(Context context, String merinfo,
			String mertype) {
		// Both values go into the "merinfo" preferences file and replace any earlier ones; commit
		// writes synchronously before returning.
		SharedPreferences sp = context.getSharedPreferences("merinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("merinfo", merinfo);
		editor.putString("mertype", mertype);
		editor.commit();
	}

	/**
	 * 获取图片上写字
	 */
	public static Drawable addTextOnDrawable(Context context, int bgResId,
			String text) {
		// The decoded resource is copied onto a new ARGB_8888 bitmap of the same size so text can
		// be drawn on a mutable copy. Semi-transparent black bold-italic serif text at 18 px is
		// placed 15% in from the left and 85% down, e.g. at (30, 85) on a 200x100 image.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				bgResId);
		int textWidth = icon.getWidth();
		int textHeight = icon.getHeight();
		Bitmap iconText = Bitmap.createBitmap(textWidth, textHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(iconText);
		canvas.drawBitmap(icon, 0, 0, null);
		Paint paint = new Paint();// 创建画笔
		Typeface font = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
		paint.setColor(Color.BLACK);
		paint.setTypeface(font);
		paint.setAlpha(127);
		paint.setTextSize(18f);

		float x = textWidth * 0.15f, y = textHeight * 0.85f;
		canvas.drawText(text, x, y, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return new BitmapDrawable(iconText);
	}

	/**
	 * 是否显示提示框
	 *{@link AlertDialog}
	 */
	public static final AlertDialog alertDia(final Activity activity,String title, String msg,
			OnClickListener listener, OnKeyListener keyListener) {
		// Returns null without showing anything when the activity is finishing, so callers must
		// handle a null dialog. Otherwise show() builds and displays the dialog it returns.
		if (activity.isFinishing()) {
			return null;
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", listener);
		builder.setOnKeyListener(keyListener);
		builder.create();
		return builder.show();
	}
	/**
	 * @param title 对话框的标题 
	 * @param msg 对话框的内容 
	 * @param listener 对话框的确定按钮的事件
	 * @return {@link AlertDialog}
	 */
	public static final AlertDialog alertDia(Context context, String title, String msg,
			OnClickListener listener) {
    	// Unlike the Activity overloads, this one does not check whether the activity is finishing
    	// before showing.
    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("确定", listener);
        AlertDialog create = builder.create();
        // 返回的就是显示的那个对话框，调用方对它setCancelable才有效
        create.show();
        return create;
	}

	
	/**
	 * 是否显示提示框
	 * @param activity
	 * @param listener
	 * @param cancelListener
	 * @param errMsg
	 * @param cancelable
	 * 
	 */
	public static final void alertDia(Activity activity,
			OnClickListener listener, final OnClickListener cancelListener,
			String errMsg, boolean cancelable) {

		// Retry dialog with a caller-supplied message. cancelListener must not be null, because
		// the back key calls it directly with which set to 0.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);

		builder.setTitle("提示");
		builder.setMessage(errMsg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("重试", listener);
		builder.setNegativeButton("取消", cancelListener);
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelListener.onClick(dialog, 0);
				}
				// Returning false leaves the back key to the dialog, so it still cancels or stays
				// open according to cancelable after cancelListener has run.
				return false;
			}
		};
		builder.setOnKeyListener(keyListener);
		builder.create();
		// The dialog is shown only while the activity is not finishing.
		if (!activity.isFinishing()) {
			builder.show();
		}
	}

	/**
	 * 是否显示提示框
	 * @param activity
	 * @param listener
	 * @param cancelListener
	 * @param cancelable
	 * 
	 */
	public static final void alertDia(Activity activity,
			OnClickListener listener, final OnClickListener cancelListener,
			boolean cancelable) {
		// Same as the overload above, with a fixed network-error message; the back key again calls
		// cancelListener, which must not be null.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		builder.setTitle("提示");
		builder.setMessage("网络异常,请重试");
		builder.setCancelable(cancelable);
		builder.setPositiveButton("重试", listener);
		builder.setNegativeButton("取消", cancelListener);
		OnKeyListener keyListener = new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelListener.onClick(dialog, 0);
				}
				return false;
			}
		};
		builder.setOnKeyListener(keyListener);
		builder.create();
		if (!activity.isFinishing()) {
			builder.show();
		}
	}

	/**
	 * 是否显示提示框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param listener
	 * @param cancelListener
	 * @param cancelable
	 * 
	 */
	public static final void alertDia(Activity activity, String title,
			String msg, OnClickListener listener,
			final OnClickListener cancelListener, boolean cancelable) {
		// Confirm/cancel dialog with caller text. The back key calls cancelListener (which must
		// not be null), and the dialog is shown only if the activity is not finishing.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", cancelListener);
		OnKeyListener keyListener = new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelListener.onClick(dialog, 0);
				}
				return false;
			}
		};
		builder.setOnKeyListener(keyListener);
		builder.create();
		if (!activity.isFinishing()) {
			builder.show();
		}
	}
	
	/**
	 * 是否显示提示框
	 * @param activity
	 * @param title
	 * @param msg
	 * @param closeActivity 是否关闭Activity
	 * 
	 */
	public static final void alertDia(final Activity activity, String title,
			String msg, final boolean closeActivity) {
		// The positive button cancels instead of dismissing, so the button and the back key both
		// reach the OnCancelListener. That listener is the single place that finishes the activity
		// when closeActivity is true.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);

		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton("确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeActivity) {
					activity.finish();
				}
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * 弹出对话框
	 * 
	 */
	public static final void alertDia(Context context, String title, String msg) {
		// The button only dismisses, and no listeners are attached, so the caller gets no
		// callback.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton("确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * 提示网络链接出错
	 * 
	 */
	public static final void alertHttpRequestFailure(Context context) {
		// Uses the plain three-argument overload, so the dialog has no callback.
		alertDia(context, "提示", "网络错误，请稍后再试");
	}

	/**
	 * 金额格式化为0.00元
	 * @param amount
	 * @return
	 */
	public static String amount2Str(String amount) { 
		// Empty or null gives "". Otherwise the amount is formatted to two decimals with the yuan
		// suffix, e.g. "3" gives "3.00元". Non-numeric input throws NumberFormatException.
		if(TextUtils.isEmpty(amount)) return ""; 
		DecimalFormat df = new DecimalFormat("0.00"); 
		String amountStr = df.format(Double.parseDouble(amount));
		return amountStr + "元";
	}

	/**
	 * 校验卡号
	 * @param context
	 * @param cardNum
	 * @return
	 */
	public static boolean checkCardNumber(Context context, String cardNum) {
		// Spaces are removed before the digit and length checks, so "6222 0212" is tested as
		// "62220212". At least 4 digits are required; there is no upper bound or checksum test.
		boolean retVal = true;
		if (TextUtils.isEmpty(cardNum)) {
			showToast(context, "请输入卡号");
			retVal = false;
		} else {
			cardNum = cardNum.replace(" ", "");
			if (!isNumber(cardNum) || cardNum.length() < 4) {
				showToast(context, "请输入正确的卡号");
				retVal = false;
			}
		}

		return retVal;
	}

	/**
	 * 校验安全码
	 * @param context
	 * @param cvv2
	 * @return
	 */
	public static boolean checkCvv2(Context context, String cvv2) {
		// Exactly three digits; each failure shows its own toast.
		boolean retVal = true;
		if (TextUtils.isEmpty(cvv2)) {
			showToast(context, "请输入安全码");
			retVal = false;
		} else if (cvv2.length() != 3 || !isNumber(cvv2)) {
			showToast(context, "请输入正确的安全码");
			retVal = false;
		}

		return retVal;
	}

	/**
	 * 校验身份证号
	 * 
	 */
	public static boolean checkIdentity(Context context, String id) {
		// The pattern requires at least one character, all digits except an optional final X or x.
		// It sets no length, so "X" or "123" pass as well as an 18-character number.
		boolean retVal = true;
		if (TextUtils.isEmpty(id)) {
			showToast(context, "请输入身份证号码");
			retVal = false;
		} else if (!matchingText("[0-9]*[0-9Xx]", id)) {
			showToast(context, "请输入正确的身份证号码");
			retVal = false;
		}

		return retVal;
	}

	/**
	 * 校验名字
	 * 
	 */
	public static boolean checkName(Context context, String name) {
		boolean retVal = true;
		if (TextUtils.isEmpty(name)) {
			showToast(context, "请输入姓名");
			retVal = false;
		}

		return retVal;
	}

	/**
	 * 校验密码
	 */
	public static boolean checkSecret(Context context, String secret) {
		// Exactly six digits are required.
		boolean retVal = true;
		if (TextUtils.isEmpty(secret)) {
			showToast(context, "请输入密码");
			retVal = false;
		} else if (secret.length() != 6 || !isNumber(secret)) {
			showToast(context, "请输入正确的密码");
			retVal = false;
		}

		return retVal;
	}

	/**
	 * 校验有效期（MM/YY）
	 * 
	 */
	public static boolean checkValidity(Context context, String validity) {
		// Format is MM/YY. Only the two-digit year and then the month are compared with the
		// current date, so a card expiring in the current month still passes.
		boolean retVal = true;
		if (TextUtils.isEmpty(validity)) {
			showToast(context, "请选择有效期");
			retVal = false;
		} else {
			// The pattern does not range-check the month, so a value such as "13/99" is accepted.
			if (!matchingText("[0-9]{2}[/]{1}[0-9]{2}", validity)) {
				showToast(context, "请输入正确的有效期");
				retVal = false;
			} else {
				validity = validity.replace("/", "");
				Calendar calendar = Calendar.getInstance();// 获取一个日历实例。
				int y2 = Integer.parseInt(validity.substring(2,
						validity.length()));
				// 获取年份的后两位。
				int y1 = calendar.get(Calendar.YEAR) - 2000;
				// With y1 the current two-digit year and m1 the current month, "05/y1" passes
				// while m1 is 5 or less and fails once m1 is 6.
				if (y2 - y1 > 0) {
					retVal = true;
				} else if (y2 - y1 == 0) {
					int m2 = Integer.parseInt(validity.substring(0, 2));
					int m1 = calendar.get(Calendar.MONTH) + 1;
					if (m2 - m1 < 0) {
						retVal = false;
						showToast(context, "输入的有效期已过期");
					}
				} else {
					retVal = false;
					showToast(context, "输入的有效期已过期");
				}
			}
		}
		return retVal;
	}

	/**
	 * Runs the system chmod as a separate process. It neither waits for the process nor reads its
	 * result, and an IOException is only printed.
	 */
	public static void chmod(String authority, String path) {
		try {
			String command = "chmod " + authority + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分转元 精确到0.00
	 * @param number
	 * @return
	 */
	public static String convertFenToYuan(String number) {
		// Cent2Dollar inserts the decimal point, then DecimalFormat normalises it, e.g. "1234"
		// gives "12.34" and "-5" gives "-0.05". If Cent2Dollar returns "" for an unparsable value,
		// parseDouble("") throws NumberFormatException here.
		String retStr;
		if (TextUtils.isEmpty(number)) {
			retStr = "";
		} else {
			number = Cent2Dollar(number);
			DecimalFormat df = new DecimalFormat("0.00");
			double r = Double.parseDouble(number);
			retStr = df.format(r);

		}
		return retStr;
	}

	/**
	 * 元转分
	 */
	public static String convertYuanTofen(String s) {
		// Converts by string surgery, not arithmetic: currency marks are stripped, and the cents
		// part is padded or truncated to two digits. Empty or null gives "0", and "12" without a
		// point gives "1200".
		String retStr;
		if (TextUtils.isEmpty(s)) {
			retStr = "0";
		} else {
			s = s.replaceAll("￥", "").replaceAll("元", "");
			int k = s.indexOf(".");
			if (k == -1) {
				retStr = s + "00";
			} else {
				String qian = s.substring(0, k);
				if (qian == null) {
					qian = "";
				}
				// Examples: "12.5" gives "1250", "1.999" truncates to "199", and ".5" makes qian
				// "0", so the result is just "50". "0.05" gives "05", because a zero integer part
				// is dropped. A non-numeric integer part throws from Integer.parseInt.
				if (qian.length() <= 0) {
					qian = "0";
				}

				String jiao = s.substring(k + 1, s.length());
				if (jiao == null) {
					jiao = "";
				}
				if (jiao.length() <= 0) {
					jiao = "00";
				}
				if (jiao.length() == 1) {
					jiao = jiao + "0";
				}
				if (jiao.length() > 2) {
					jiao = jiao.substring(0, 2);
				}
				retStr = "";
				if (Integer.parseInt(qian) > 0) {
					retStr = qian + "";
				}
				retStr += jiao;
			}
		}
		return retStr;
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	public static String formatIdString(String name) {
		// Upper-cases the value and turns every asterisk into X; null throws NullPointerException.
		return name.toUpperCase().replace("*", "X");
	}

	/**
	 * 格式化有效期
	 * 
	 */
	public static String formatValidate(int year, int month) {
		// Keeps the last two digits of the year and zero-pads the month, e.g. year 123 and month 4
		// give "04/23". A year with fewer than two digits makes subSequence throw.
		String y = String.valueOf(year);
		y = y.subSequence(y.length() - 2, y.length()).toString();
		return String.format("%02d", month) + "/" + y;
	}

	/**
	 * 时间转换 1008113202 ---10/08 11:32:02
	 */
	public static String formateDateTime(String time) {
		// Null becomes "", and anything shorter than 10 characters is returned unchanged.
		// Separators go in before indices 2, 4, 6 and 8, and any characters past the tenth are
		// appended with no separator.
		if (time == null) {
			time = "";
		}
		if (time.length() < 10) {

		} else {
			char[] ca = time.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ca.length; i++) {
				switch (i) {
				case 2:
					sb.append("/");
					break;
				case 4:
					sb.append(" ");
					break;
				case 6:
					sb.append(":");
					break;
				case 8:
					sb.append(":");
					break;

				default:
					break;
				}
				sb.append(ca[i]);
			}
			time = sb.toString();
		}
		return time;
	}

	/**
	 * 格式化pos上获KSN
	 * @param ksn
	 * @return
	 */
	public static String formateKsn(String ksn) {
		// Keeps only the characters at odd indices, e.g. "a1b2c3" gives "123"; null or empty gives
		// "".
		if (TextUtils.isEmpty(ksn)) {
			ksn = "";
		} else {
			char[] ca = ksn.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ca.length; i++) {
				if (i % 2 != 0) {
					sb.append(ca[i]);
				}
			}
			ksn = sb.toString();
		}
		return ksn;
	}

	/**
	 * 一致对齐
	 * @param text 文本
	 * @param begin 起点
	 * @param end 终点 
	 * @return 格式话后的文字
	 */
	public static SpannableString getAlignText(String text, int begin, int end) {
		// Inserts a placeholder character at each index from begin to end, giving end - begin + 1
		// padding characters, and colours them transparent so they take space without being seen.
		// For "AB", begin 1 and end 2, the text becomes "A占占B" with the span covering indices 1 to
		// 2. Null text or a negative begin gives null.
		if (text == null || begin < 0)
			return null;
		StringBuffer sb = new StringBuffer(text);
		for (int i = begin; i <= end; i++)
			sb.insert(i, "占");
		SpannableString spannable = new SpannableString(sb.toString());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.TRANSPARENT);
		spannable.setSpan(colorSpan, begin, end + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 将图片添充到动画集合中
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static AnimationDrawable getAnimationDrawable(Context context,
			String drawableName, int num) {
		// Frames come from drawables named drawableName1 up to drawableNameN, 200 ms each, and the
		// animation loops. num 0 gives an empty animation.
		AnimationDrawable anim = new AnimationDrawable();
		for (int i = 1; i <= num; i++) {
			Drawable dr = context.getResources().getDrawable(
					Utils.getDrawableID(context, drawableName + i));
			anim.addFrame(dr, 200);
		}
		anim.setOneShot(false);
		return anim;
	}

	/**
	 * 创建输入框
	 * @param hint
	 * @return
	 */
	public static EditText getEditView(String hint, Context context, int id) {
		// Text size and colour come from the shared dimension and colour values, so every field
		// built here looks the same.
		EditText ed = new EditText(context);
		ed.setId(id);
		ed.setHint(hint);
		ed.setTextSize(DimenValues.Dallanex_size_content);
		ed.setTextColor(ColorValues.Dallanex_color_content);
		return ed;
	}

	/**
	 * 格式化为两位数字 如：1->01
	 * 
	 */
	public static String getFormatNumberString(int num) {
		// Zero-pads to at least two digits: 1 gives "01", 123 stays "123".
		return String.format("%02d", num);
	}

	/**
	 * 格式化显示卡号
	 */
	public static String getFormateCardNo(String cardno) {
		// Keeps the first six and last four characters and masks the rest, e.g. "1234567890123456"
		// gives "123456******3456". Exactly 10 characters gives no asterisks, and shorter values
		// are returned unmasked.
		if (TextUtils.isEmpty(cardno)) {
			cardno = "";
		} else if (cardno.length() >= 10) {
			String tem = "";
			for (int i = 0; i < cardno.length() - 10; i++) {
				tem += "*";
			}
			cardno = cardno.substring(0, 6) + tem
					+ cardno.substring(cardno.length() - 4);
		}
		return cardno;
	}

	/**
	 * 格式证件验证码
	 * 
	 */
	public static String getFormateIdentity(String identity) {
		// Keeps the first nine and last three characters, so an 18-character number gets six
		// asterisks; fewer than 12 characters are returned unmasked.
		if (TextUtils.isEmpty(identity)) {
			identity = "";
		} else if (identity.length() >= 12) {
			String tem = "";
			for (int i = 0; i < identity.length() - 12; i++) {
				tem += "*";
			}
			identity = identity.substring(0, 9) + tem
					+ identity.substring(identity.length() - 3);
		}
		return identity;
	}

	/**
	 * 获取GPS服务打开状态，GPS未打开时返回1，打开时返回4
	 * 
	 * @param context
	 * @return
	 */
	public static int getGPSAndNetworkProviderState(Context context) {

		// The result depends only on the GPS provider: 1 when it is off, 4 when it is on. The
		// network flag is fixed at true and only appears in the log line.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean network = true;
		int state = -1;
		UmpLog.i("定位服务打开情况,GPS:" + gps + "网络定位:" + network);
		if (!gps) {
			state = 1;
		}
		else {
			state = 4;
		}

		return state;
	}

	/**
	 * 获取IMEI号（手机串号）
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		// Returns whatever TelephonyManager reports for the device id, which the platform gates
		// behind the phone-state permission.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取IMSI号（SIM串号）
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * 获取imei 或 uuid
	 * @param context
	 * @param imei
	 * @return
	 */
	public static String getImeiOrUUID(Context context, String imei) {
		// Reads the stored id first. When imei is null or empty and nothing is stored yet, it
		// generates an id and saves it so later calls reuse it.
		String uuid;
		if (imei == null || "".equals(imei)) {
			// 已存过的就沿用，没有时才新生成并保存
			uuid = SaveDataHelp.readData(context, SaveDataHelp.KEY_UMPUUID);
			if ("".equals(uuid)) {
				uuid = getMyUUID(context);
				SaveDataHelp.saveData(context, SaveDataHelp.KEY_UMPUUID, uuid);
			}
		} else {
			// When imei is given, the stored id is still read, and a generated fallback is
			// returned without being saved.
			uuid = SaveDataHelp.readData(context, SaveDataHelp.KEY_UMPUUID);
			if (uuid == null || uuid == "") {
				uuid = getMyUUID(context);
			}
		}

		return uuid;
	}
	/**
	 * 创建Lable
	 * @param lable
	 * @return
	 */
	public static TextView getLableView(String lable, Context context) {
		// Label counterpart of getEditView, styled from the shared label size and colour.
		TextView tv = new TextView(context);
		tv.setText(lable);
		tv.setTextSize(DimenValues.Dallanex_size_lable);
		tv.setTextColor(ColorValues.Dallanex_color_lable);
		return tv;
	}

	/**
	 * 获取uuid 函数说明
	 * @return
	 */
	public static String getMyUUID(Context context) {
		// Prefers the device IMEI. Without one it returns a random UUID with its hyphens removed
		// (32 hex characters), which differs on every call, so callers that need a stable id must
		// persist it.
		String string = DeviceUtil.getIMEI(context);
		if (TextUtils.isEmpty(string)) {
			UUID uuid = UUID.randomUUID();
			string = uuid.toString().replaceAll("-", "");
		}
		return string;
	}

	/**
	 * @param context
	 * @return
	 */
	public static Button getNextStepButton(Context context) {

		// Padding is 10 dp at the sides and 20 dp top and bottom. The full-width layout params add
		// a 20 dp top margin and a 15 dp bottom margin, the latter computed as 1.5 times the
		// padding in pixels.
		Button btn = new Button(context);
		btn.setText("下一步");
		btn.setTextSize(18f);
		btn.setTextColor(context.getResources().getColor(R.color.ump_white));
		int padding = DipPixChange.dip2px(context, 10);// 10dp
		btn.setPadding(padding, 2 * padding, padding, 2 * padding);
		btn.setBackgroundResource(Utils.getDrawableID(context, "btn"));
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pa.setMargins(0, DipPixChange.dip2px(context, 20), 0,
				(int) (padding * 1.5));

		btn.setLayoutParams(pa);
		return btn;
	}

	/**
	 * 根据当前时间生成rpid
	 * @return
	 */
	public static String getPostRpid() {
		// The id is the current time as HHmmss, so calls in the same second give the same value
		// and values repeat every day.
		Calendar instance = Calendar.getInstance();

		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");

		return formatter.format(instance.getTime());
	}

	/***
	 * 获取rsa 公钥
	 */
	public static String getPublicKey(Context context) {
		// Extracts the RSA modulus from the text of the app's first signing certificate's public
		// key. Two toString layouts are handled: "modulus=" up to the first comma, or "modulus: "
		// up to the following newline. Certificate or package lookup failures return null.
		String result = null;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			CertificateFactory cf = null;
			cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(
							packageInfo.signatures[0].toByteArray()));
			result = cert.getPublicKey().toString();
			if (result.indexOf("modulus: ") < 0) {
				result = result.substring(result.indexOf("modulus=") + 8,
						result.indexOf(","));
			} else {
				result = result.substring(result.indexOf("modulus: ") + 9,
						result.indexOf("\n", result.indexOf("modulus:")));
			}

		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置背景
	 */
	public static BitmapDrawable getRepeatImage(Context context,
			String backdround) {
		// The bitmap is tiled in both directions and dithered, for use as a repeating background.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				Utils.getDrawableID(context, backdround));

		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		return bd;
	}

	/**
	 * 设置按钮点击显示
	 * @param context
	 * @param popForNor 普通显示
	 * @param popForSel 点击时显示
	 * @return {@link StateListDrawable}
	 */
	public static StateListDrawable getSelector(Context context,
			String popForNor, String popForSel) {
		// StateListDrawable uses the first state set that matches, so the pressed entry must come
		// before the enabled one. In the other order an enabled button would never show the
		// pressed image.
		StateListDrawable states = new StateListDrawable();
		Drawable nor = context.getResources().getDrawable(
				Utils.getDrawableID(context, popForNor));
		Drawable sel = context.getResources().getDrawable(
				Utils.getDrawableID(context, popForSel));
		states.addState(new int[] {android.R.attr.state_pressed }, sel);
		states.addState(new int[] {android.R.attr.state_enabled }, nor);

		return states;
	}

	/**
	 * 根据资源ID获取字符串
	 */
	public static String getStringFromR(Context context, int id) {
		// Throws Resources.NotFoundException for an unknown id.
		return context.getResources().getString(id);
	}

	public static TelephonyManager getTelephonyManager(Context mContext) {
		// The service is fetched from the application context, so the manager does not hold on to
		// the caller's context.
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		return telephonyManager;
	}

	public static TextWatcher getTextWatcher(final int length,
			final Activity activity) {
		// Caps input at length characters: when an edit leaves the text longer, the character at
		// index length is deleted and the keyboard is hidden. With length 6, typing a seventh
		// character removes it. The delete triggers afterTextChanged again, and that pass finds
		// the text within the limit.
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > length) {
					s.delete(length, length + 1);


					hideSoftInput(activity);
				}
			}
		};
	}

	/***
	 * 获取VersionCode
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Returns 0 if the package cannot be found.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}
	/**
	 * 获取VersionName
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Returns "" if the package cannot be found.
		String versionName = "";
		try {
			// 获取软件版本名，对应AndroidManifest.xml下android:versionName
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 2.2
	 * @return
	 */
	public static boolean hasFroyo() {
		// True on API level 8 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * 2.3
	 * @return
	 */
	public static boolean hasGingerbread() {
		// True on API level 9 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		// True on API level 11 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		// True on API level 12 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	/**
	 * 4.1
	 * @return
	 */
	public static boolean hasJellyBean() {
		// True on API level 16 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitKat() {
		// True on API level 19 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasMoreThanOneConnection(Context ctx) {
		// Counts networks currently connected and returns true only for two or more, e.g. Wi-Fi
		// and mobile together. A missing connectivity service gives false.
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			NetworkInfo[] networkInfoArray = connMgr.getAllNetworkInfo();
			int nConnectedCount = 0;
			for (int i = 0; i < networkInfoArray.length; i++) {
				if (networkInfoArray[i].isConnected()) {
					nConnectedCount++;
				}
			}

			return nConnectedCount > 1;
		} else {
			return false;
		}
	}

	/**
	 * 强制隐藏输入法键盘
	 * @param activity {@link Activity}
	 */
	public static void hideSoftInput(Activity activity) {
		// Uses the focused view's token. With no focused view, getCurrentFocus returns null, the
		// exception is caught and printed, and the keyboard stays up.
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按当前窗体隐藏输入法键盘
	 * @param activity {@link Activity}
	 */
	public static void hideSoftInputByWindow(Activity activity) {
		// The decor view's token is available even when no view has focus, which is why
		// PopListWindow uses this variant.
		try {
			UmpLog.i("关闭键盘");
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏输入法键盘
	 * @param activity
	 * @param token
	 */
	public static void hideSoftInput(Activity activity, IBinder token) {
		// For callers that already hold a window token, e.g. from a specific EditText.
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否为数字
	 * @param str
	 * @return
	 */
	public static boolean isFloatNumber(String str) {
		// The first character must be a digit, and the rest may be digits, commas, apostrophes or
		// dots in any order, so "1,2.3.4" passes while ".5" fails.
		boolean retValue = false;

		if (!TextUtils.isEmpty(str) && matchingText("[0-9]{1}[0-9,'.']*", str)) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetAvailable(Context context) {
		// Checks only that an active network exists and reports itself available.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断当前网络是否可用
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {

		// Wi-Fi counts as usable. Any other type counts as usable only when no default proxy host
		// is set, so a mobile connection behind a proxy gives false.
		String netType = "";
		ConnectivityManager mgrConn;
		mgrConn = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgrConn.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {

			netType = info.getTypeName();
			if ("WIFI".equals(netType)) {
				// 注意:这里是wifi网络
				return true;
			} else {
				// 2G或3G网络
				String proxyHost = Proxy.getDefaultHost();
				if (proxyHost != null) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * 判断字符串是否为数字
	 * 
	 * 
	 */
	public static boolean isNumber(String str) {
		// The pattern allows zero digits, so "" returns true and null returns false; callers that
		// need a length check it themselves.
		return matchingText("[0-9]*", str);
	}

	/**
	 * 字符串是由数字和字符组成
	 * @param str
	 * @return
	 */
	public static boolean isNumberOrChar(String str) {
		// Like isNumber, "" returns true and null returns false.
		return matchingText("[0-9a-zA-Z]*", str);
	}

	/**
	 * 判断日期的合法性
	 * 
	 */
	public static boolean isValidDate(Context context, int year, int m,
			int year2, int m2) {

		// The end date (year2, m2) must not be before the start date (year, m), and m2 must lie in
		// 1 to 12; the start month is not range-checked. Every failure shows the same toast.
		boolean retVal = true;

		if (year2 < year) {
			retVal = false;
			showToast(context, "有效期错误");

		} else if (year2 == year && m2 < m) {
			retVal = false;
			showToast(context, "有效期错误");
		} else if (m2 <= 12 && m2 >= 1) {
		} else {
			retVal = false;
			showToast(context, "有效期错误");
		}

		return retVal;
	}

	/**
	 * 校验金额是否在合理范围内
	 */
	public static boolean isValideAmount(String number) {
		// Accepts an optional leading plus, up to 12 integer digits, and an optional point with up
		// to two decimals: "123.45" passes, "1.234" fails, and "." or "+" alone also match.
		return (TextUtils.isEmpty(number)) ? false : matchingText(
				"^[+]?\\d{0,12}([.]\\d{0,2})?$", number);
	}

	/**
	 * 检查wifi是否打开
	 * @param context
	 * @return
	 */
	public static boolean isWifiActive(Context context) {
		// True only when the active network is connected and is Wi-Fi.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断当前网络是否可用
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	/**
	 * @param tag 标签
	 * @param msg 数据内容
	 * 打印长日志
	 */
	public static final void logLongMsg(String tag, String msg) {
		// Prints the message in chunks. Each call to UmpLog.i returns how many characters it
		// printed, and the loop advances by that count, so that count must be positive for the
		// loop to end.
		int i = 0;
		int len = msg.length();
		int len_print = 0;
		while (i < len) {
			len_print = UmpLog.i(tag, msg.substring(i, len));
			i += len_print;
		}
	}

	/**
	 * 正则表达式匹配字符串
	 * @param regex
	 * @param text
	 * @return
	 */
	public static boolean matchingText(String regex,
			String text) {
		// Compiles the pattern on every call and requires a full match; null text gives false
		// instead of throwing.
		return text != null && Pattern.compile(regex).matcher(text).matches();
	}

	public static void printMapKeyValue(Map map) {
		// Logs every entry through its toString.
		Iterator iterator = map.entrySet().iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			Map.Entry entry = (Map.Entry) iterator.next();
			UmpLog.i("Map中key："+entry.getKey()+ "   value:"+ entry.getValue());
		}
	}

	/**
	 * 设置为已读
	 * @param context
	 * @param address
	 */
	public static void setSmsReaded(Context context, String address) {
		// Marks every inbox message whose address equals the given value as read through the SMS
		// content provider. Whether the update succeeds depends on the app's access to that
		// provider.
		ContentValues values = new ContentValues();
		values.put("read", "1");

		context.getContentResolver().update(Uri.parse("content://sms/inbox"),
				values, "address = ?", new String[] {address});

	}

	public static void showAlertDialog(Activity context, String message) {
		// The dialog has only a message and no buttons, so the user closes it with back or an
		// outside tap.
		new AlertDialog.Builder(context).setMessage(message).show();
	}

	public static void showAllListVaule(ArrayList list) {
		// Each element is cast to BasicNameValuePair, so any other element type throws
		// ClassCastException.
		Iterator iterator = list.iterator();
		while (true) {
			if (iterator.hasNext()) {
				BasicNameValuePair pair = (BasicNameValuePair) iterator
						.next();
				UmpLog.i("NetResutParameters", pair.getName() + ":"
						+ pair.getValue());
			} else
				return;
		}
	}

	/**
	 * 安装下载文件成功后的响应方法
	 */
	public static void showInstallActivity(String filePath,
			Activity nextInterface) {
		chmod("644", filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = Uri.parse("file://" + filePath);
		intent.setDataAndType(uri, UmpConstants.MIMETYPE_APK);
		nextInterface.startActivity(intent);
	}

	public static void showMMSViewByIntentFilter(Context context) {
		// Opens the messaging app by its MIME type.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	public static void showMMSViewByPackagePath(Context context) {
		// Opens the messaging app by an explicit component name; startActivity throws if that
		// component is missing.
		Intent intent = new Intent();
		intent.setClassName("com.android.mms",
				"com.android.mms.ui.ConversationList");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}

	/**
	 * 显示进度
	 */
	public static ProgressDialog showProgress(Context context, String msg,
			boolean cancelable) {
		// Horizontal bar from 0 to 100. The caller keeps the returned dialog to update progress
		// and dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置风格为水平进度条
		progressDialog.setMessage(msg);// 设置提示消息
		progressDialog.setCancelable(cancelable); // 设置是否可以通过点击Back键取消
		progressDialog.setOnCancelListener(null);// 设置取消监听
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 消息提醒
	 * 
	 * 调用系统的消息提醒
	 */
	public static void showToast(Context context, int msgId) {
		// Makes a new long toast from a string resource each call and does not touch the shared
		// toast field.
		Toast toast = Toast.makeText(context, getStringFromR(context, msgId),
				Toast.LENGTH_LONG);
		toast.setMargin(0.02f, 0);
		toast.show();

	}

	/**
	 * 消息提醒
	 */
	public static void showToast(Context context, Toast toast, String msg) {
		// The toast parameter is a local copy of the caller's reference. A toast created here for
		// a null argument is not passed back, so later calls with the same null reference each
		// create a new one.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setMargin(0.02f, 0);
		} else {
			toast.cancel();
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 调用系统的消息提醒
	 */
	public static void showToast(Context context, String msg) {
		// Short-duration shortcut for the shared-toast overload below.
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 调用系统消息提醒
	 * 
	 */
	public static void showToast(Context context, String msg, int duration) {
		// The previous shared toast is cancelled and a fresh one made, so rapid calls replace the
		// message rather than stack.
		if (toast == null) {
			lastContext = context;
			toast = Toast.makeText(context, msg, duration);
			toast.setMargin(0.02f, 0);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, msg, duration);
			toast.setMargin(0.02f, 0);
			lastContext = context;
		}
		toast.show();
	}

	/**
	 * 拼接俩个二维数组
	 */
	public static String[][] unite(String[][] first,
			String[][] second) {
		// A null side returns the other array itself, not a copy. When both are present the rows
		// are joined in order, e.g. 2 rows plus 3 give 5, and the row arrays are shared.
		if ((first == null) && (second == null)) {
			return null;
		}
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		List list = new ArrayList(Arrays.asList(first));
		list.addAll(Arrays.asList(second));
		// toArray reuses first when it is large enough, which happens only when second is empty,
		// so the result is then first itself.
		return (String[][]) list.toArray(first);
	}

	/**
	 * 验证手机号码是否合法
	 * 
	 *
	 */
	public static boolean validateMoblie(String mobile) {
		// Eleven digits starting with 1; null throws NullPointerException.
		if (mobile.startsWith("1") && mobile.length() == 11 && isNumber(mobile)){
			return true;
		}
		return false;
	}

	/**
	 * 格式化有效期 将12/15转化为1512
	 * 
	 */
	public static String validateSendFormate(String validate) {
		// Removes the slash and swaps the two pairs, so "12/15" gives "1512". Fewer than four
		// characters give "", and characters past the fourth are ignored.
		char[] ca = validate.replace("/", "").toCharArray();
		StringBuffer sb = new StringBuffer();
		if (ca.length >= 4) {
			sb.append(ca[2]);
			sb.append(ca[3]);
			sb.append(ca[0]);
			sb.append(ca[1]);
		}
		return sb.toString();
	}
}
