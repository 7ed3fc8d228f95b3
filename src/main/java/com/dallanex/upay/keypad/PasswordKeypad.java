/*
 * Shows a popup numeric keypad whose ten digit keys carry shuffled labels, records each pressed
 * label, and echoes only stars into the bound EditText. show builds the popup through initKeyboard
 * and initButtons, then schedules KeypadScrollRunnable to lift contentView out of the keypad's
 * way, and onTouch handles each key press. The package-level fields are shared with KeypadHandler,
 * KeypadKeyListener, KeypadDismissListener and KeypadScrollRunnable, which flip the showing flags,
 * blink the cursor and record or undo the scroll. show must run first, because it sets the
 * context, field and popup that the other methods use.
 */
package com.dallanex.upay.keypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.SignEncodeUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.List;

public class PasswordKeypad implements View.OnTouchListener {

	private final int firstMode = 1;
	PopupWindow keyboardPopup;
	private final int secondMode = 2;

	/**
	 * KeypadHandler closes this popup on message code 1 when it is non-null, and treats errorPopup
	 * the same way.
	 */
	PopupWindow warningPopup;

	PopupWindow errorPopup;

	private ViewFlipper flipper;

	Context context;

	/**
	 * Whether KeypadHandler last appended the "|" cursor to the field; each blink tick flips it.
	 */
	Boolean cursorShown = false;

	/**
	 * Set true when the popup is built and false by KeypadDismissListener; the cursor blink runs
	 * only while it is true.
	 */
	Boolean keyboardShowing = false;

	EditText editText;

	/**
	 * Each NumberN button shows digitLabels[N], so the digit a key enters is its shuffled label,
	 * not its position: with shuffledDigits {7, 2, ...}, Number0 enters "7".
	 */
	private Button Number0Button;

	private Button Number1Button;

	private Button Number2Button;

	private Button Number3Button;

	private Button Number4Button;

	private Button Number5Button;

	private Button Number6Button;

	private Button Number7Button;

	private Button Number8Button;

	private Button Number9Button;

	private Button CloseButton;

	private ImageButton BackspaceButton;

	/**密码最大长度*/
	private int maxLength;
	private ColorStateList pressedTextColor;
	private ColorStateList buttonTextColor;
	private LayoutInflater inflater;
	private View keyboardView;
	private KeypadListener resultListener;
	/**
	 * Notified after the close key dismisses the keypad; when null, the close key only dismisses.
	 */
	private KeypadActionListener actionListener;
	private Vibrator vibrator;

	/**已输入的数字*/
	List digitBuffer = new ArrayList();

	/**显示掩码的缓存*/
	List maskBuffer = new ArrayList();
	/**乱序后数字*/
	private int[] shuffledDigits;
	/**按键上显示的数字*/
	private String[] digitLabels;
	private String sessionKey;
	private String sessionId;
	/**加密密码使用的密钥*/
	private String encodeKey;
	/**已加密的密码*/
	private List pinHistory = new ArrayList();
	private boolean pendingFlag;
	/**是否可以弹出键盘*/
	boolean canShow = true;
	/**弹出键盘时需要滚动让位的父布局*/
	View contentView;
	/**父布局滚动距离*/
	int scrollOffset = 0;
	/**非按下事件时onTouch的返回值*/
	private boolean consume_touch = false;
	/**处理光标闪烁和提示弹窗关闭*/
	final Handler handler = new KeypadHandler(this);

	private void styleKeyboard(Context context) {
		keyboardView.setBackgroundColor(Color.parseColor("#E2E2E2"));
	}

	/**
	 * @brief <b>函数名称</b>：initKeyboard
	 * @details <b>功 能</b>：初始化并弹出密码键盘
	 * @param inputEdit
	 *            输入框
	 */
	private void initKeyboard(Context context, EditText inputEdit,
			boolean isRepeate, int passwordMaxLength, boolean consumed,
			List pinHistory, String sessionKey, String sessionId,
			String encodeKey) {
		// Stores every argument before building the view, because the helper classes and onTouch
		// read these fields. show passes the keypad's own consume_touch and pinHistory back in, so
		// those keep their current values.
		this.context = context;
		this.editText = inputEdit;
		this.consume_touch = consumed;
		this.maxLength = passwordMaxLength;
		this.pinHistory = pinHistory;
		this.sessionKey = sessionKey;
		this.sessionId = sessionId;
		this.encodeKey=encodeKey;
		this.inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.keyboardView = inflater.inflate(
				R.layout.plugin_unionpay_key_viewflipper, null, false);
		this.styleKeyboard(context);
		this.keyboardPopup = new PopupWindow(this.keyboardView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		this.keyboardPopup.setFocusable(false);
		this.keyboardPopup.setBackgroundDrawable(new BitmapDrawable());
		// 键盘消失修改标识
		this.keyboardPopup.setOnDismissListener(new KeypadDismissListener(this));
		this.keyboardShowing = true;
		this.flipper = ((ViewFlipper) this.keyboardView
				.findViewById(R.id.pwdKeyborad));
		this.keyboardPopup.setAnimationStyle(R.style.key_popwindow_anim_style);
		// The field is used only to find its window; the keypad sits centred at that window's
		// bottom edge.
		this.keyboardPopup.showAtLocation(inputEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// 主布局获取焦点以接收返回键
		LinearLayout mainLinearLayout = (LinearLayout) keyboardView
				.findViewById(R.id.cupcc_password_main_layout);
		mainLinearLayout.clearFocus();
		mainLinearLayout.setFocusable(true);
		mainLinearLayout.setFocusableInTouchMode(true);
		// 键盘操作
		mainLinearLayout.setOnKeyListener(new KeypadKeyListener(this));

		// Shuffles and labels the keys; this runs on every accepted show, so each opening gets a
		// new order.
		initButtons(context, isRepeate, passwordMaxLength);

		// Comes last because the scroll runnable measures the popup that was just shown.
		scrollForKeyboard(inputEdit);
	}

	private void initButtons(Context context, boolean isRepeate,
			int passwordMaxLength) {
		this.CloseButton = ((Button) this.keyboardView.findViewById(R.id.Close));
		this.BackspaceButton = ((ImageButton) this.keyboardView
				.findViewById(R.id.backSpace));

		CloseButton.setOnTouchListener(this);
		BackspaceButton.setOnTouchListener(this);
		buttonTextColor = ColorStateList.valueOf(0xFF3C3C3C);
		pressedTextColor = ColorStateList.valueOf(0xFF3C3C3C);

		DigitShuffler shuffler = new DigitShuffler();
		shuffledDigits = shuffler.shuffleDigits();
		digitLabels = toStringArray(shuffledDigits);

		Number0Button = ((Button) this.keyboardView.findViewById(R.id.Number0));
		Number1Button = ((Button) this.keyboardView.findViewById(R.id.Number1));
		Number2Button = ((Button) this.keyboardView.findViewById(R.id.Number2));
		Number3Button = ((Button) this.keyboardView.findViewById(R.id.Number3));
		Number4Button = ((Button) this.keyboardView.findViewById(R.id.Number4));
		Number5Button = ((Button) this.keyboardView.findViewById(R.id.Number5));
		Number6Button = ((Button) this.keyboardView.findViewById(R.id.Number6));
		Number7Button = ((Button) this.keyboardView.findViewById(R.id.Number7));
		Number8Button = ((Button) this.keyboardView.findViewById(R.id.Number8));
		Number9Button = ((Button) this.keyboardView.findViewById(R.id.Number9));

		Number0Button.setText(digitLabels[0]);
		Number1Button.setText(digitLabels[1]);
		Number2Button.setText(digitLabels[2]);
		Number3Button.setText(digitLabels[3]);
		Number4Button.setText(digitLabels[4]);
		Number5Button.setText(digitLabels[5]);
		Number6Button.setText(digitLabels[6]);
		Number7Button.setText(digitLabels[7]);
		Number8Button.setText(digitLabels[8]);
		Number9Button.setText(digitLabels[9]);

		Number0Button.setOnTouchListener(this);
		Number1Button.setOnTouchListener(this);
		Number2Button.setOnTouchListener(this);
		Number3Button.setOnTouchListener(this);
		Number4Button.setOnTouchListener(this);
		Number5Button.setOnTouchListener(this);
		Number6Button.setOnTouchListener(this);
		Number7Button.setOnTouchListener(this);
		Number8Button.setOnTouchListener(this);
		Number9Button.setOnTouchListener(this);

	}

	private void scrollForKeyboard(final EditText inputEdit) {
		if(contentView!=null){
			// The 300 ms delay lets the popup lay out first, since the runnable reads its content
			// view height; nothing is scheduled while contentView is null.
			inputEdit.postDelayed(new KeypadScrollRunnable(this,inputEdit), 300);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
			// Vibrates on every touch event passed in, including moves and releases, not only
			// presses.
			vibrate();
		boolean result = false;
		// Only a press acts on the keypad. A press returns false, which leaves the button's own
		// press handling in place; every other action returns consume_touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int widthPixels = 0;
			int heightPixels = 0;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			widthPixels = dm.widthPixels;
			heightPixels = dm.heightPixels;
			// 屏幕宽（像素，如：480px）
			// 屏幕高（像素，如：800px）
			String screenPros = widthPixels + "*" + heightPixels;
			// Close dismisses without undoing the scroll and keeps the typed digits, then notifies
			// actionListener if one is set.
			if (v == CloseButton) {
				dismissKeyboard(editText, false);
				if(actionListener!=null)actionListener.onClose();
			} else if (v == BackspaceButton) {
				if (maskBuffer.size() == 0) {
					this.editText.setText("");
					this.editText.setSelection(0);
				} else {
					maskBuffer.remove(maskBuffer.size() - 1);
					digitBuffer.remove(digitBuffer.size() - 1);
					this.refreshMask();
				}

			} else {
				// Any other registered view is a digit key. Presses past maxLength are ignored, so
				// a maxLength of 0 accepts nothing.
				if (maskBuffer.size() < this.maxLength) {
					Button buttonCaller = (Button) v;
					maskBuffer.add("*");
					// Records the label text shown on the key, which is the shuffled digit.
					digitBuffer.add(buttonCaller.getText().toString());
					this.refreshMask();
				}
			}
		}else{
			result = consume_touch;
		}
		return result;
	}
	
	/**
	 * Only when keyboardWasBlurred is true is the scroll undone and the ScrollView's added bottom
	 * padding removed. scrollOffset is then reset to 0, so a second dismiss moves nothing.
	 */
	final void dismissKeyboard(EditText currentEditText, boolean keyboardWasBlurred) {
		// Dismissing the popup fires KeypadDismissListener, which clears keyboardShowing and
		// re-enables show.
		UmpLog.i("关闭密码键盘");
		this.keyboardPopup.dismiss();
		if (contentView != null&& keyboardWasBlurred) {
			if(contentView instanceof ScrollView){
				ScrollView scroller = (ScrollView)contentView;
				scroller.smoothScrollBy(0, -this.scrollOffset);
				contentView.setPadding(0, 0, 0, 0);
			}else{
				this.contentView.scrollBy(0, -this.scrollOffset);
			}
			this.scrollOffset = 0;
		}
	}

	
	private void vibrate() {
		if(vibrator==null)vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern {0, 15} means no initial wait and then a 15 ms pulse; repeat index -1 plays it
		// once.
		long[] pattern = { 0, 15 };
		vibrator.vibrate(pattern, -1);
	}

	private void refreshMask() {
		 String display = buildMask();
		 // Rewrites the whole field with stars, which drops any "|" cursor, and puts the caret
		 // after the last star.
		 editText.setText(display);
		 editText.setSelection(editText.getText().length());
	}

	/**
	 * Concatenates the recorded labels in press order, so ["7","2","9"] gives "729", and an empty
	 * list gives an empty string. Each element must be a String.
	 */
	public String joinDigits(List digitBuffer) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < digitBuffer.size(); i++) {
			buffer.append((String) digitBuffer.get(i));
		}
		return buffer.toString().trim();

	}

	/**
	 * @brief <b>函数名称</b>：show
	 * @details <b>功 能</b>：弹出密码键盘
	 * @param activity
	 * @param inputEdit
	 *            显示掩码的输入框
	 * @param needSecond
	 * @param maxLength
	 *            密码最大长度
	 * @param sessionKey
	 * @param sessionId
	 * @param encodeKey
	 *            加密密码使用的密钥
	 * @param resultListener
	 * @param actionListener
	 *            点击关闭按钮时回调
	 */
	public void show(Activity activity, EditText inputEdit, boolean needSecond,
			int maxLength, String sessionKey, String sessionId,
			String encodeKey,KeypadListener resultListener,
			KeypadActionListener actionListener) {
		// Listeners are replaced on every call, even when canShow is false and the keypad is not
		// rebuilt. canShow becomes true again through KeypadDismissListener or the back key.
		this.actionListener = actionListener;
		this.resultListener = resultListener;
		if (canShow) {
			canShow = false;
			initKeyboard(activity, inputEdit, needSecond, maxLength,
					consume_touch, pinHistory, sessionKey, sessionId, encodeKey);
		}
	}

	/**
	 * @brief <b>函数名称</b>：dismissIfShowing
	 * @details <b>功 能</b>：键盘显示时将其隐藏
	 * @return 表示是否完成了键盘隐藏
	 */
	public boolean dismissIfShowing() {
		// Returns true only if a popup exists and is showing, and in that case also undoes the
		// layout scroll.
		boolean result = true;
		if ((keyboardPopup != null) && (keyboardPopup.isShowing())) {
			dismissKeyboard(editText, true);
		} else {
			result = false;
		}
		return result;
	}

	public String[] toStringArray(int[] digits) {
		String[] labels = null;
		// Maps each int to its decimal text, so {3, 0} becomes {"3", "0"}; null input yields null.
		if (digits != null) {
			labels = new String[digits.length];
			for (int i = 0; i < digits.length; i++) {
				labels[i] = String.valueOf(digits[i]);
			}
		}
		return labels;
	}

	/**加密已输入的密码并关闭键盘
	 * @return 加密后的密码
	 */
	public String encryptPin() {
		// Encrypts the joined digits with SignEncodeUtil.enCoderPin using encodeKey, appends the
		// result to pinHistory, then wipes both buffers and undoes the scroll. It relies on show
		// having run first.
		String input = joinDigits(digitBuffer);
		String encrypted = SignEncodeUtil.enCoderPin(input, encodeKey, context);

		pinHistory.add(encrypted);
		maskBuffer.clear();
		digitBuffer.clear();
		dismissKeyboard(editText, true);
		return encrypted;
	}

	/**
	 * @brief <b>函数名称</b>：buildMask
	 * @details <b>功 能</b>：建立掩码
	 * @return 返回掩码
	 */
	public String buildMask() {
		// Emits one star per maskBuffer entry whatever the entries hold, so three entries give
		// "***".
		int maskBufferSize = maskBuffer.size();
		StringBuffer mask = new StringBuffer();
		for (int i = 0; i < maskBufferSize; i++) {
			mask.append("*");
		}
		return mask.toString();
	}

}
