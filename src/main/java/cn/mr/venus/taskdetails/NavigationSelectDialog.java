/*
 * Bottom-anchored, screen-wide dialog that lets the user pick one of two navigation apps for a
 * destination. Callers set the position and the address first. onClick hands these, with the
 * context kept by the one-argument constructor, to the matching AmapUtil launcher. Every tap,
 * cancel included, dismisses the dialog.
 */
package cn.mr.venus.taskdetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.utils.AmapUtil;
import cn.mr.venus.utils.UIUtils;

import com.amap.api.maps.model.LatLng;

public class NavigationSelectDialog extends Dialog implements View.OnClickListener {

	public TextView tvGaodeNv, tvBaiduNv;
	private TextView tvCancel;
	private Context context;
	private LatLng latlng;
	private String address;

	public NavigationSelectDialog(Context context) {
		this(context, R.style.navigation_select_dialog);
		// Assigned after the chained constructor returns; only onClick and onCreate read it later.
		this.context = context;
	}

	public NavigationSelectDialog(Context context, int theme) {
		super(context, theme);
		View view = UIUtils.inflate(R.layout.dialog_navigation_select);
		tvGaodeNv = (TextView) view.findViewById(R.id.tv_gaode_nv);
		tvBaiduNv = (TextView) view.findViewById(R.id.tv_baidu_nv);
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setListener();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	private void setListener() {
		tvBaiduNv.setOnClickListener(this);
		tvGaodeNv.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置Dialog从屏幕底部弹出
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    // Casts the stored context to Activity, so the dialog must be built from an Activity.
	    lp.width = UIUtils.getScreenWidth((Activity) context);
		dialogWindow.setAttributes(lp);

	}

	@Override
	public void onClick(View v) {
		// The cancel view matches neither id, so it only dismisses.
		if (v.getId() == R.id.tv_gaode_nv) {
			AmapUtil.startNative_Gaode(context, latlng, address);
		} else if (v.getId() == R.id.tv_baidu_nv) {
			AmapUtil.startNative_Baidu(context, latlng, address);
		}
		dismiss();
	}

	public void setCurrentPosition(LatLng currentPosition) {
		this.latlng = currentPosition;
	}


	public void setCurrentAddress(String currentAddress) {
		// The address must be non-null, because trim is called on it directly.
		address = currentAddress.trim();
	}

}
