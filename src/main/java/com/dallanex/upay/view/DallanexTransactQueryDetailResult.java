/*
 * Shows one transaction record's detail screen and then fetches that transaction's signature image
 * to draw into it. The screen has a title bar with a back action, a form built from the record
 * map, and a cancel button for records whose CanRev is "1". The constructor builds the views first
 * and then sends the signature request under the record's SerialNo. This instance is the request's
 * NetListener: the reply is parsed from XML, and only retCode "0000" with a non-empty Base64
 * signature changes the screen.
 */
package com.dallanex.upay.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.canceltransaction.DallanexCancelTransaction;
import com.dallanex.upay.canceltransaction.ResultCallback;
import com.dallanex.upay.data.TradeBean;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 【功能】：记录查询详情界面
 * 
 * 
 */
public class DallanexTransactQueryDetailResult extends DallanexBaseLayout implements
		NetListener {

	/**
	 * Id under which the signature download is sent through UmpHttpController.httpRequest.
	 */
	private static final int REQUESTID_SIGN_DOWNLOAD = 87;

	final ViewManageActivity viewManageactivity;

	/**
	 * dataMap values read here and in makeTradeBean are cast to String, so a non-String value
	 * under any of those keys throws ClassCastException.
	 */
	public DallanexTransactQueryDetailResult(ViewManageActivity context,
			Map dataMap) {
		super(context);
		this.viewManageactivity = context;
		initView(dataMap);
		// The views already exist when this runs, so the signature ImageView can be found when the
		// reply arrives.
		signDownload((String) dataMap.get("SerialNo"),(String) dataMap.get("merId"));
	}

	private void initView(Map dataMap) {
		View titleView = View.inflate(viewManageactivity, R.layout.title, null);
		initTopTitleView(viewManageactivity, titleView, "记录详情",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewManageactivity.backView();
					}
				});

		// The title layout's right button is reused as the cancel button and is hidden for records
		// that cannot be cancelled.
		final Button rightBtn = (Button) titleView.findViewById(R.id.rightBtnBt);
		// 可撤销（CanRev为"1"）的交易显示“撤销”按钮：刷卡后撤销，撤销成功后不再显示
		if ("1".equals(dataMap.get("CanRev"))) {
			// The TradeBean is built once, when the screen is created, and every tap of the button
			// reuses it.
			final TradeBean trade = makeTradeBean(dataMap);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("撤销");
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DallanexCancelTransaction(viewManageactivity, trade, new ResultCallback() {
						@Override
						public void onResult(String result) {
							// Only RESULT_SUCCESS hides the button, so after a failed cancel the
							// button stays and can be tried again.
							if (DallanexCancelTransaction.RESULT_SUCCESS.equals(result)) {
								rightBtn.setVisibility(View.GONE);
							}
						}
					}).CancelTransaction();
				}
			});
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		DallanexFormLayout dallanexForm = new DallanexFormLayout(viewManageactivity);

		View contentView = dallanexForm.getQueryDetailView(dataMap, "");

		this.addView(titleView);
		this.addView(contentView);
	}

	/**
	 * Copies the record's fields into a TradeBean for the cancel flow; a key missing from the map
	 * leaves that field null.
	 */
	private TradeBean makeTradeBean(Map dataMap) {
		TradeBean tradeBean = new TradeBean();
		tradeBean.setAmount((String) dataMap.get("Amount"));
		tradeBean.setAuthCode((String) dataMap.get("AuthCode"));
		tradeBean.setBankName((String) dataMap.get("BankName"));
		tradeBean.setBatchNo((String) dataMap.get("BatchNo"));
		tradeBean.setCanRev((String) dataMap.get("CanRev"));
		tradeBean.setCardHolder((String) dataMap.get("CardHolder"));
		tradeBean.setExpDate((String) dataMap.get("ExpDate"));
		tradeBean.setLatitude((String) dataMap.get("Latitude"));
		tradeBean.setMerName((String) dataMap.get("MerName"));
		tradeBean.setMobile((String) dataMap.get("Mobile"));

		tradeBean.setMsgType((String) dataMap.get("MsgType"));
		tradeBean.setOrderNo((String) dataMap.get("OrderNo"));
		tradeBean.setPAN((String) dataMap.get("PAN"));
		tradeBean.setRefNo((String) dataMap.get("RefNo"));
		tradeBean.setRespInfo((String) dataMap.get("RespInfo"));

		tradeBean.setSerialNo((String) dataMap.get("SerialNo"));
		tradeBean.setState((String) dataMap.get("State"));
		// The terminal number comes from the current user's POS id, not from the record map.
		tradeBean.setTerminalNo(UserManager.getInstantce().getCurrentPosId());
		tradeBean.setTraceNo((String) dataMap.get("TraceNo"));
		tradeBean.setTradeTime((String) dataMap.get("TradeTime"));

		return tradeBean;
	}

	private void signDownload(String tradeNo,String merId) {
		UmpHttpController http = new UmpHttpController(viewManageactivity, this);
		
		// Each inner array is a name/value pair; traceNo is a fresh id from GlobalUtil.getPostRpid
		// for every request.
		String[][] reqValues = { { "mobileId",
			UserManager.getInstantce().getUserMobile() },// 用户手机号
			{ "posLocation",
				((UmpAppliction) viewManageactivity.getApplication())
						.getFormatLocation() }, { "traceNo", GlobalUtil.getPostRpid() },
			{ "posId", UserManager.getInstantce().getCurrentPosId() },// 终端id
			{ "OSType", "AND" },// 系统类型
			{ "appType", "PER" },// 应用类型
			{ "upayTradeNo",tradeNo} };
		
		// 签名下载请求
		ArrayList reqPairs = HttpDataReqUtil
				.getReqPairs("401011", reqValues);
		// network 链接
		http.httpRequest(REQUESTID_SIGN_DOWNLOAD, reqPairs);
	}

	private void updateSignImage(Bitmap bitmap) {
		// The ImageView is looked up through the id that DallanexFormLayout gives the signature
		// view; it is null when this layout holds no such view.
		ImageView signIv = (ImageView) findViewById(DallanexFormLayout.signImageID);
		if (null != signIv) {
			signIv.setImageBitmap(bitmap);
		} else {
			UmpLog.i("签名下载成功，但是签名对应的view没找到，是否已经离开了页面");
		}
	}

	/**
	 * A failed request is ignored, so the signature area simply stays empty.
	 */
	@Override
	public void onRequestFailure(QueuedRequest request) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(QueuedRequest request) {
		// The reply can arrive after the activity is closing; returning here avoids showing an
		// alert on a finishing activity.
		if (null == viewManageactivity || viewManageactivity.isFinishing()) {
			return;
		}
		String data = (String) request.result;
		UmpLog.i(data);
		Map recMap = null;
		try {
			// On a parse error the user sees an alert and nothing else happens.
			recMap = HttpDataRecUtil.xmlDataToMap(data);
		} catch (Exception e) {
			GlobalUtil.alertDia(viewManageactivity, "", "服务器返回数据出错");
			e.printStackTrace();
			return;
		}

		Object retCode = recMap.get("retCode");
		if ("0000".equals(retCode)) {
			String signatureStr64 = (String) recMap.get("signature");
			if (!TextUtils.isEmpty(signatureStr64)) {
				// If the decoded bytes are not an image, BitmapFactory.decodeStream returns null
				// and setImageBitmap(null) leaves the view blank.
				byte[] signatureByte = Base64.decode(signatureStr64);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						signatureByte);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				updateSignImage(bitmap);
			}
		}
	}
}
