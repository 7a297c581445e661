/*
 * A full-width dialog pinned to the bottom of the screen that offers two navigation buttons and a
 * cancel button. The caller passes a target with setCurrentPosition and setCurrentAddress before
 * showing it. A tap on either navigation button hands that position, the address and the context
 * to the matching AmapUtil launcher. Any tap, cancel included, then dismisses the dialog.
 */
package cn.mr.venus.login;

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

/**
 * 高德地图或百度地图的导航方式选择
 */
public class industrySelectDialog extends Dialog implements View.OnClickListener {

    /**
     * 高德导航
     */
    public TextView tvGaodeNv;
    /**
     * 百度导航
     */
    public TextView tvBaiduNv;
    /**
     * 取消
     */
    private TextView tvCancel;
    /**
     * Recorded by the one-argument constructor and used by onCreate for the screen width and by
     * onClick for the launchers.
     */
    private Context context;
    private LatLng latlng;
    private String address;

    public industrySelectDialog(Context context) {
        this(context, R.style.navigation_select_dialog);
        this.context = context;
    }


    public industrySelectDialog(Context context, int theme) {
        super(context, theme);
        // The layout is inflated here rather than in onCreate, so the three buttons exist and have
        // their listeners as soon as the dialog is constructed.
        View view = UIUtils.inflate(R.layout.dialog_navigation_select);
        tvGaodeNv = (TextView) view.findViewById(R.id.tv_gaode_nv);
        tvBaiduNv = (TextView) view.findViewById(R.id.tv_baidu_nv);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setListener();
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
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
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The dialog is stretched to the full screen width, which requires the stored context to
        // be an Activity.
        attributes.width = UIUtils.getScreenWidth((Activity) context);
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_gaode_nv) {
            AmapUtil.startNative_Gaode(context, latlng, address);
        } else if (v.getId() == R.id.tv_baidu_nv) {
            AmapUtil.startNative_Baidu(context, latlng, address);
        }
        // This runs after either launcher and also for the cancel button, so every button closes
        // the dialog.
        this.dismiss();
    }

    public void setCurrentPosition(com.amap.api.maps.model.LatLng currentChoicePosition) {
        this.latlng = currentChoicePosition;
    }

    public void setCurrentAddress(String address) {
        // The address is trimmed on the way in, so the argument must not be null.
        this.address=address.trim();
    }
}
