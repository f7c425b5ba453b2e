/*
 * Text field that inserts "@name " mentions at the cursor and records, in insertion order, the id
 * and name of each mentioned user. getReplyIdx and getReplyName return parallel arrays from that
 * record, so index i in both refers to the same mention. resetInputData clears the text and the
 * record together, keeping them in step.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;

public class EditTextCursorWatcher extends EditText {
	public EditTextCursorWatcher(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EditTextCursorWatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextCursorWatcher(Context context) {
		super(context);
		init();
	}

	private String mInputFullString;
	private ArrayList<ReplyUserData> mReplyData = new ArrayList<ReplyUserData>();

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
	}

	public void inputReplyUserData(String idx, String name) {
		for (ReplyUserData userInfo : mReplyData) {
			if (userInfo.idx.equals(idx) && userInfo.name.equals(name)) {
				break;
			}
		}

		ReplyUserData data = new ReplyUserData();
		data.idx = idx;
		data.name = name;
		mReplyData.add(data);

		String text = getText().toString();
		Log.d("tag", "current " + text);
		int selStart = getSelectionStart();
		int selEnd = getSelectionEnd();

		String startString = text.substring(0, selStart);
		String endString = text.substring(selEnd, text.length());
		Log.d("tag", " s " + startString);
		Log.d("tag", "e " + endString);
		String newText = startString + "@" + name + " " + endString;

		setText(newText);
		// place the cursor right after the inserted "@name "
		setSelection(selStart + name.length() + 2);
	}

	/**
	 * Allocates a fresh array on each call, sized to the current number of recorded mentions;
	 * empty when nothing is recorded.
	 */
	public String[] getReplyIdx() {
		String idx[] = new String[mReplyData.size()];
		for (int i = 0; i < mReplyData.size(); i++) {
			idx[i] = mReplyData.get(i).idx;
		}
		return idx;
	}

	public String[] getReplyName() {
		String name[] = new String[mReplyData.size()];
		for (int i = 0; i < mReplyData.size(); i++) {
			name[i] = mReplyData.get(i).name;
		}
		return name;
	}

	/**
	 * While mInputFullString is empty, as after init or reset, this returns the visible text with
	 * leading and trailing whitespace trimmed.
	 */
	public String getWriteData() {
		if (mInputFullString == null || mInputFullString.length() == 0)
			return getText().toString().trim();
		else
			return mInputFullString;
	}

	private static class ReplyUserData {
		String idx;
		String name;
	}

	/**
	 * Called from every constructor; the attached watcher only logs edits and does not change the
	 * text or the mention record.
	 */
	private void init() {
		mInputFullString = "";
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("tag", "Text Changed " + before + " start " + start
						+ " cc " + count);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("tag", "be Fore " + start + " af " + after + " cc "
						+ count);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void resetInputData() {
		mInputFullString = "";
		mReplyData.clear();
		setText("");
	}

}
