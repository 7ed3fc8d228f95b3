/*
 * Date helpers and a date-picker dialog that writes its choice into an EditText as yyyy-MM-dd. The
 * picker opens on the date held in the shared Calendar field. Picking a date updates that Calendar
 * through the listener and then writes the text, so the next show() opens on the last picked date.
 */
package com.dallanex.upay.util;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateDialogHelp {
	/**
	 * Holds the last picked date and seeds the picker's starting year, month and day.
	 */
	Calendar cal = Calendar.getInstance();
	EditText et;

	public DateDialogHelp(EditText et) {
		this.et = et;
	}

	static String formateDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Shifts today by addValue months, so -1 gives one month back. Calendar clamps the day, so
	 * March 31 minus one month becomes the last day of February.
	 */
	public static String getCurrentFormateDate(int addValue) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, addValue);
			return formateDate(c.getTime());
	}
	  /**
	   * Current time as 24-hour digits; 14:05:09 becomes "140509".
	   */
	  public static String getHHmmss() {
		  Calendar c = Calendar.getInstance();
		  Date date=c.getTime();
		 SimpleDateFormat format = new SimpleDateFormat("HHmmss");
		  return format.format(date);
		 }
	private OnDateSetListener listener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, which matches Calendar.MONTH, so it is stored without
			// adjustment.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			et.setText(formateDate(cal.getTime()));
			UmpLog.i(cal.toString() + "时间");
		}
	};

	public void show(Context context) {
		DatePickerDialog pickerDialog = new DatePickerDialog(context, listener, cal
				.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
				.get(Calendar.DATE));
		// Passes the dialog itself as the positive button's handler, so DatePickerDialog's own
		// click handling delivers the chosen date to the listener.
		pickerDialog.setButton("确定", pickerDialog);
		pickerDialog.setTitle("请选择查询时间");
		pickerDialog.setButton2("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The null check leaves the negative button alone if it has not been built yet.
		Button bn = pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (bn != null) {
			bn.setVisibility(View.GONE);
		}
		pickerDialog.show();
	}

}
