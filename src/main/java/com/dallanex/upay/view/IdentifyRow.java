/*
 * Holds one editable identifier row: its label, its edit field and its code.
 */
package com.dallanex.upay.view;

import android.widget.EditText;
import android.widget.TextView;

/**
 * 标识行
 */
class IdentifyRow{
	TextView tv;
	EditText edt;
	String code;
}
