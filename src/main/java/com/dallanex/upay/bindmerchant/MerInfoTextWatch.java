/*
 * Keeps an EditText free of the characters ^ : | , @ & ; = % # / and backslash, and trims it once
 * it grows past mMaxLength. onTextChanged filters the whole field, rewrites it only when something
 * was removed, moves the cursor to the end and records the new length. afterTextChanged then uses
 * that length to cut off the overflow.
 */
package com.dallanex.upay.bindmerchant;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Strips reserved characters and caps the field at mMaxLength (100) characters.
 */
public class MerInfoTextWatch implements TextWatcher {
	int mMaxLength = 100;
	int selectionEnd = 0;
	private int textLength = 0;
	private EditText mEditText;

	public MerInfoTextWatch(EditText ed) {
		mEditText = ed;
	}

	@Override
	public void afterTextChanged(Editable etext) {
		// textLength is the field length recorded in onTextChanged. Text past 100 is cut up to the
		// cursor.
		if (textLength > mMaxLength) {
			selectionEnd = mEditText.getSelectionEnd();
			// Removes from index mMaxLength up to the cursor; with 105 characters and the cursor
			// at the end, this deletes indexes 100 to 104.
			etext.delete(mMaxLength, selectionEnd);
			mEditText.setText(etext.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		textLength = before + count;
		String editable = mEditText.getText().toString();
		String str = stringFilter(editable);
		if (!editable.equals(str)) {
			mEditText.setText(str);
		}
		mEditText.setSelection(mEditText.length());
		textLength = mEditText.length();

	}

	public static String stringFilter(String str) {
		String regEx = "[\\^:|,@&;=%#/\\\\]{0,}";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
}
