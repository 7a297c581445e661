/*
 * Bottom-anchored, screen-wide dialog that offers to dial one phone number or cancel. The
 * constructor inflates the layout and wires both buttons. setPhoneNumber must run before the call
 * button is tapped, because the click handler reads the stored number and starts an ACTION_CALL
 * through the context kept by the one-argument constructor.
 */
package cn.mr.venus.taskdetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.mr.venus.R;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

public class CallPhoneSelectDialog extends Dialog{
	
	
	private Button mBtnCallPhone;
	private Button mBtnCancle;
	private Context context;
	private String phoneNumber;

	/**
	 * The number is also shown as the call button's label, so the label and the number dialled
	 * always match.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		mBtnCallPhone.setText(phoneNumber);
	}

	public CallPhoneSelectDialog(Context context) {
		this(context, R.style.navigation_select_dialog);
		// Assigned only after the chained constructor returns; the click handler and onCreate read
		// it later, never during construction.
		this.context = context;
	}

	public CallPhoneSelectDialog(Context context, int theme) {
		super(context, theme);
		View view = UIUtils.inflate(R.layout.dialog_call_phone);
		mBtnCallPhone = (Button)view.findViewById(R.id.btn_dcp_callphone);
		mBtnCancle = (Button)view.findViewById(R.id.btn_dcp_cancle);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		initListener();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	private void initListener() {
		mBtnCallPhone.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty number skips the call, but the dialog is still dismissed.
				if(!StringUtils.isEmpty(phoneNumber)){
					Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					context.startActivity(intent);
				}
				dismiss();
			}
		});
		
		mBtnCancle.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置Dialog从屏幕底部弹出
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    // Casts the stored context to Activity, so the dialog must be created from an Activity.
	    lp.width = UIUtils.getScreenWidth((Activity) context);
		dialogWindow.setAttributes(lp);
	}
}
