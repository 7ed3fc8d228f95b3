/*
 * Hides the title bar, starts a location-and-swipe step and waits for the card reader's result
 * through onSwipeResult. A reader result carrying extras builds a UmpBindView from its posId and
 * location and forwards to it. A cancelled or empty result closes the screen. initSpinner fills
 * the merchant spinner with merchant names and attaches a BindMerSpinnerListener.
 */
package com.dallanex.upay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.dallanex.upay.bindmerchant.UmpBindView;
import com.dallanex.upay.data.UmpMerchant;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GetBaiduLoaction;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class DallanexBindMerActivity extends ViewManageActivity implements SwipeResultInfo{
    public ArrayList merChantList;
    public UmpBindView bindView;
    public final static String INTENT_KEY_MERINFOS = "merInfos";
    private TableLayout table;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        startCheckDevice();
    }
    private void startCheckDevice() {
    	GetBaiduLoaction location = new GetBaiduLoaction(this);
    	// Passing this as the receiver makes the reader's outcome come back through onSwipeResult.
    	location.startLocationAndSwipe(this,"0",70);
	}
	@Override
	public void onSwipeResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED closes the screen. A missing result intent also
		// closes it.
		if(resultCode==RESULT_CANCELED){
			UmpLog.i( "刷卡器返回异常，绑定页面退出");
			finish();
		}else if(data != null){
			String posId = data.getStringExtra("posId");
			String location = data.getStringExtra("location");
			// getStringExtra returns null for a missing key, so posId or location may reach
			// UmpBindView as null.
			bindView = new UmpBindView(this, posId,location);
			ForwardView(bindView);
		}else{
			finish();
		}
	}
    private void initSpinner(ArrayList merChantList) {
    	
        Spinner spinner = (Spinner) findViewById(R.id.merSpinner);
        // The capacity is sized to the merchant count, since exactly one name is added per
        // merchant.
        ArrayList<String> spinnerList = new ArrayList<String>(merChantList.size());
        // The cast is unchecked: every element must be a UmpMerchant, or the loop throws
        // ClassCastException.
        for(UmpMerchant merChant : (ArrayList<UmpMerchant>)merChantList){
            spinnerList.add(merChant.getMerName());
        }
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, spinnerList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new BindMerSpinnerListener(this));
    }
}
