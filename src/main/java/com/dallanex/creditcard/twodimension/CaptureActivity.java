/*
 * Scans QR codes from the camera preview without showing the picture. onResume opens the camera
 * with a placeholder SurfaceTexture as the preview target and registers this activity as the
 * preview callback. Each frame then goes through decode, and the first decoded text, or a tap on
 * the manual-entry button, ends the activity through returnResult. The finished flag is set only
 * in returnResult, so later frames and repeat clicks do nothing and exactly one result is
 * returned. onPause clears the callback and releases the camera, so every onResume must open it
 * again.
 */
package com.dallanex.creditcard.twodimension;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：打开摄像头，逐帧解码，解出内容后返回；也可选择手动输入订单号。
 * 返回 RESULT_OK，extra INTENT_KEY_RESULT 为二维码内容，Intent_key_staus 为 CaptureStatus。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	/** 返回的二维码内容 */
	public static final String INTENT_KEY_RESULT = "INTENT_KEY_RESULT";
	/** 返回的结果类型（CaptureStatus） */
	public static final String INTENT_KEY_STATUS = "Intent_key_staus";

	/**
	 * Null while paused or when opening failed; onResume sets it and onPause clears it.
	 */
	private Camera camera;
	/** 预览帧的大小 */
	private Camera.Size previewSize;
	/**
	 * A single reader is reused for every frame; decode resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Filled once in onCreate, before any frame can arrive; TRY_HARDER makes each decode search
	 * more thoroughly at the cost of speed.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/** 已经返回结果，不再解码后面的帧 */
	private boolean finished = false;
	private TextView hintTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		setContentView(initView());
	}

	/**
	 * Builds the whole layout in code. The orange square is only a drawn border: decode reads the
	 * full preview frame, not just the area inside the box.
	 */
	private View initView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(getResources().getColor(R.color.ump_black));

		View titleView = View.inflate(this, R.layout.title, null);
		DallanexBaseLayout.initTopTitleView(this, titleView, "扫一扫", null);
		root.addView(titleView);

		// 取景框
		View frame = new View(this);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		border.setStroke(DipPixChange.dip2px(this, 2), getResources().getColor(R.color.ump_orange));
		frame.setBackgroundDrawable(border);
		// The frame is 240dp square; dip2px converts it to pixels for the current screen density.
		LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(DipPixChange.dip2px(this, 240), DipPixChange.dip2px(this, 240));
		frameLp.setMargins(0, DipPixChange.dip2px(this, 40), 0, DipPixChange.dip2px(this, 20));
		root.addView(frame, frameLp);

		// Kept as a field so onResume can replace the text when the camera cannot be opened.
		hintTv = new TextView(this);
		hintTv.setText("将二维码放入框内，即可自动扫描");
		hintTv.setTextColor(getResources().getColor(R.color.ump_white));
		root.addView(hintTv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button manualBtn = new Button(this);
		manualBtn.setText("手动输入订单号");
		manualBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Manual entry returns empty content; the caller tells the two outcomes apart by
				// the status extra, not by the text.
				returnResult("", CaptureStatus.MANNUL);
			}
		});
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLp.setMargins(0, DipPixChange.dip2px(this, 30), 0, 0);
		root.addView(manualBtn, btnLp);
		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is reopened on every resume because onPause released it. When this returns
		// null, the manual button is the only way forward.
		camera = openCamera();
		if (camera == null) {
			hintTv.setText("无法打开摄像头，请手动输入订单号");
		}
	}

	/**
	 * 打开摄像头并开始预览；没有摄像头或打不开（未授权、被占用）时返回 null
	 */
	private Camera openCamera() {
		// Declared outside the try so the catch can release a camera that opened but then failed
		// during setup.
		Camera c = null;
		try {
			c = Camera.open();
			if (c != null) {
				// Read once here; onPreviewFrame uses it to interpret the bytes of every frame.
				previewSize = c.getParameters().getPreviewSize();
				// 预览要有输出才会送帧；画面不显示
				c.setPreviewTexture(new SurfaceTexture(0));
				// From here on, frames arrive in onPreviewFrame until onPause clears the callback.
				c.setPreviewCallback(this);
				c.startPreview();
			}
			return c;
		} catch (Exception e) {
			if (c != null) {
				c.release();
			}
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so frame delivery stops before the camera
			// goes away.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * 收到一帧（在打开摄像头的主线程上）：解出二维码则返回结果，解不出等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames that still arrive after a result has been returned, while the activity is
		// closing, are ignored.
		if (finished) {
			return;
		}
		String text = decode(data, previewSize.width, previewSize.height);
		if (text != null) {
			returnResult(text, CaptureStatus.SUCCESS);
		}
	}

	/**
	 * 从亮度数据中解码二维码，没有二维码或解码失败时返回 null
	 */
	String decode(byte[] data, int width, int height) {
		// The default preview format (NV21) puts width*height luminance bytes first, and only
		// those bytes are read. For example, a 640x480 preview needs at least 307200 bytes; a full
		// NV21 frame is 460800 bytes. A shorter buffer yields null instead of a read past the end
		// of the array.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		// The crop starts at (0,0) and covers the whole frame; the final false means the image is
		// not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} catch (ChecksumException e) {
			return null;
		} catch (FormatException e) {
			return null;
		} finally {
			// Runs whether decode succeeded or threw, so no state from this frame carries over to
			// the next one.
			reader.reset();
		}
	}

	/**
	 * Shared by a successful scan and the manual button; whichever comes first wins.
	 */
	final void returnResult(String text, CaptureStatus status) {
		if (finished) {
			return;
		}
		// Set before finish so any later frames or clicks return at the check above.
		finished = true;
		Intent intent = new Intent();
		intent.putExtra(INTENT_KEY_RESULT, text);
		intent.putExtra(INTENT_KEY_STATUS, status);
		// RESULT_OK is used for both statuses.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
