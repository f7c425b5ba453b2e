/*
 * Modal dialog with a title, an optional title image, a content text and OK/Cancel buttons, built
 * on a custom blank style. Callers build it, set texts and a listener, then show it; each button
 * click goes to the listener if one is set, otherwise it cancels the dialog. With a listener set,
 * the dialog does not close by itself, so the listener must dismiss it.
 */
package com.telredex.app.iconshop.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;

/**
 * The setters and the click handling use views bound only by the single-argument constructor, so
 * they need that constructor.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	private Button mBtnCancel;
	private Button mBtnOk;
	private TextView mTitle;
	private ImageView mTitleImage;
	private TextView mContent;
	private OnClickListener mClickListener;

	public interface OnClickListener {
		void onOk();

		void onCancel();
	}

	/**
	 * Inflates the given layout and hides its title image, without binding the button and text
	 * fields.
	 */
	public CustomDialog(Context context, int layoutId) {
		super(context, R.style.CustomBlankDialog);
		mContext = context;
		setContentView(layoutId);
		findViewById(R.id.img_popup_title).setVisibility(View.GONE);
		findViewById(R.id.img_popup_title).setVisibility(View.GONE);
	}

	/**
	 * Inflates the base popup layout, hides the title image and binds every field, wiring both
	 * buttons to this dialog's onClick.
	 */
	public CustomDialog(Context context) {
		super(context, R.style.CustomBlankDialog);
		mContext = context;
		setContentView(R.layout.popup_base);
		findViewById(R.id.img_popup_title).setVisibility(View.GONE);

		mTitleImage = (ImageView) findViewById(R.id.img_popup_title);
		mTitle = (TextView) findViewById(R.id.txt_title);
		mContent = (TextView) findViewById(R.id.content);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden Cancel button takes no space and the layout closes
	 * the gap.
	 */
	public void negativeButtonHide(boolean bHide) {
		if(bHide) {
			mBtnCancel.setVisibility(View.GONE);
		} else {
			mBtnCancel.setVisibility(View.VISIBLE);
		}
	}

	public void setOnClickListener(OnClickListener cListener) {
		mClickListener = cListener;
	}

	public void setPositiveButtnTitle(String btnTitle) {
		mBtnOk.setText(btnTitle);
	}

	public void setNegativeButtonTitle(String btnTitle) {
		mBtnCancel.setText(btnTitle);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		// Looks the text up through the context given at construction, so styled resource text is
		// kept.
		mTitle.setText(mContext.getResources().getText(titleId));
	}

	/**
	 * The image view stays hidden from construction, so setting a resource alone does not make it
	 * visible.
	 */
	public void setTitleImage(int titleImage) {
		mTitleImage.setImageResource(titleImage);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setContent(int contentId) {
		mContent.setText(mContext.getResources().getText(contentId));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			if (mClickListener != null)
				mClickListener.onCancel();
			else
				this.cancel();
		} else if (v.getId() == R.id.btn_ok) {
			if (mClickListener != null)
				mClickListener.onOk();
			else
				this.cancel();
		}
	}

}
