/*
 * Builds a titleless dialog with a volume image and confirm and cancel buttons, and passes both
 * button clicks to the DialogOnClickListener given at construction. updateVolume swaps the image
 * by level.
 */
package org.apache.cordova.camera;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.mr.aiwaiqin.R;

/**
 * 录音动画控制
 *
 */
public class DialogAudioVolume extends Dialog implements android.view.View.OnClickListener{
	private Context mContext;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	private DialogOnClickListener mDialogOnClickListener;
	private ImageView mImageView;
	
	
	public DialogAudioVolume(Context context, DialogOnClickListener listener) {
		super(context);
		mContext = context;
		mDialogOnClickListener = listener;
		// The view is built in the constructor, so the buttons and image exist before any setText
		// or updateVolume call.
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.activity_volume, null);
		mImageView = (ImageView) mView.findViewById(R.id.av_iv_volume);
		mBtnConfirm = (Button) mView.findViewById(R.id.av_btn_confirm);
		mBtnCancel = (Button) mView.findViewById(R.id.av_btn_cancel);

		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		// This must run before setContentView, because Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(mView );
		
	}
	/**
	 * 设置确认按钮文字
	 */
	public void setText() {
		mBtnConfirm.setText("停止录音");
	}
	/**
	 * 刷新动画
	 * 
	 * @param msgion 音量等级（1-7）
	 */
	public void updateVolume(int msgion) {
		// Levels outside 1 to 7, such as 0 or 8, leave the current image unchanged.
		switch (msgion) {
		case 1:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p1);
			break;
		case 2:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p2);
			break;
		case 3:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p3);
			break;
		case 4:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p4);
			break;
		case 5:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p5);
			break;
		case 6:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p6);
			break;
		case 7:
			mImageView.setImageResource(cn.mr.venus.R.drawable.p7);
			break;
		}
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		// The clicked View is passed on, so the listener tells confirm from cancel by its id. A
		// null listener makes any click throw.
		mDialogOnClickListener.onClick(v);
		
	}
	
	/**
	 * 监听点击事件
	 *
	 */
	public interface DialogOnClickListener{
		void onClick(View v);
	}
	
}
