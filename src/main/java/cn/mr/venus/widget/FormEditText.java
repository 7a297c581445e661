/*
 * Builds a labeled form row by inflating a layout into this LinearLayout and keeping its label,
 * editable field and read-only text view. The setFormItem overloads set the label and reveal the
 * edit field, while the setFormTvItem overloads reveal the text view instead. Other setters adjust
 * size or enabled state, or turn a content view into a click target. All of them rely on init
 * having run in a constructor.
 */
package cn.mr.venus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;

public class FormEditText extends LinearLayout {

	private TextView mTvContent;
	private TextView mTvLabel;
	private TextView mTvStar;
	private EditText mEtContent;
	private Context mContext;

	@SuppressLint("NewApi")
	public FormEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public FormEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FormEditText(final Context context) {
		super(context);
		init(context, null, 0);
	}

	private void init(final Context context, final AttributeSet attrs, final int defStyle) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to this and returns the root, so li is
		// this view itself and the cast holds.
		final LinearLayout li = (LinearLayout) inflater.inflate(R.layout.layout_form_editext, this);
		mTvLabel = (TextView) li.findViewById(R.id.form_label);
		mEtContent = (EditText) li.findViewById(R.id.form_edittext);
		mTvContent = (TextView) li.findViewById(R.id.form_content);
		// Kept so the int overloads can resolve string resource ids and the edit field can load
		// its color.
		mContext = context;
	}

	public void setFormItem(final String label, final String content) {
		mTvLabel.setText(label);
		// Left-align content of 20 or more characters
		if (!TextUtils.isEmpty(content) && content.length() >= 20) {
			mEtContent.setGravity(Gravity.LEFT);
		}
		mEtContent.setText(content);
		mEtContent.setVisibility(View.VISIBLE);
	}

	public void setFormItem(final int label, final String content) {
		mTvLabel.setText(mContext.getString(label));
		// Left-align content of 20 or more characters
		if (!TextUtils.isEmpty(content) && content.length() >= 20) {
			mEtContent.setGravity(Gravity.LEFT);
		}
		mEtContent.setText(content);
		mEtContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the text view is revealed; the edit field's visibility is left as it was.
	 */
	public void setFormTvItem(final String label, final String content) {
		mTvLabel.setText(label);
		mTvContent.setText(content);
		mTvContent.setVisibility(View.VISIBLE);
	}

	public void setFormTvItem(final int label, final String content) {
		mTvLabel.setText(mContext.getString(label));
		mTvContent.setText(content);
		mTvContent.setVisibility(View.VISIBLE);
	}

	public void setLabelParams(LayoutParams lp) {
		mTvLabel.setLayoutParams(lp);
	} 

	public void setEtContentEnable(boolean b) {
		mEtContent.setEnabled(b);
	}
	
	public void setEtContentSize(float size) {
		mEtContent.setTextSize(size);
	}
	
	public void setTvContentSize(float size) {
		mTvContent.setTextSize(size);
	}
	
	/**
	 * Not focusable, so a tap runs the listener rather than opening the field for typing; enabling
	 * here overrides an earlier setEtContentEnable(false).
	 */
	public void setEtContentClickListener(View.OnClickListener listener) {
		mEtContent.setEnabled(true);
		mEtContent.setFocusable(false);
		mEtContent.setClickable(true);
		mEtContent.setTextColor(mContext.getResources().getColorStateList(R.color.black));
		mEtContent.setOnClickListener(listener);
	}

	public void setTvContentClickListener(View.OnClickListener listener) {
		mTvContent.setEnabled(true);
		mTvContent.setFocusable(false);
		mTvContent.setClickable(true);
		mTvContent.setTextColor(getResources().getColor(R.color.blue));
		mTvContent.setOnClickListener(listener);
	}

	/**
	 * Applies one size to all three views, replacing any size set earlier by setEtContentSize or
	 * setTvContentSize.
	 */
	public void setSize(float size) {
		mTvContent.setTextSize(size);
		mEtContent.setTextSize(size);
		mTvLabel.setTextSize(size);
	}

	public EditText getEtContent(){
		return mEtContent;
	}

	public TextView getTvContent(){
		return mTvContent;
	}

	public TextView getLabelView(){
		return mTvLabel;
	}
}
