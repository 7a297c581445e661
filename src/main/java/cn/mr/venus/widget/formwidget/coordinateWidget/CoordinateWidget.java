/*
 * Form widget that shows an address and opens AddOrLookAddressActivity when its marker icon is
 * tapped. isEditState sets whether that activity opens in add or view mode and is the only place
 * the click listener is attached. setData stores a GeoPoint and shows its address, and the stored
 * point and task suffix are passed to the activity in the Intent.
 */
package cn.mr.venus.widget.formwidget.coordinateWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.formwidget.FormWidgetInterface;

/**
 * <p>
 *
 * 坐标组件
 *
 * </p>
 */
public class CoordinateWidget extends LinearLayout implements FormWidgetInterface{

    /**
     * Intent key for the mode; AddOrLookAddressActivity reads it with the same constant.
     */
    public static final String COORDINATE_VALUE = "coordinate_value";
    
    public static final int ADD_ADDRESS_MODE = 0;
    public static final int LOOK_ADDRESS_MODE = 1;
    /**
     * Request code 0x287 (647); the result goes to the host activity's onActivityResult, not to
     * this widget.
     */
    public static final int REQUEST_CODE_COORDINATE = 0x287;
    /**
     * Stays in add mode until isEditState changes it.
     */
    private int CURRENT_MODE =  ADD_ADDRESS_MODE;

    private ImageView ivMarker;
    private TextView tvAddress,tvDes;
    private Context mContent;
    //地址坐标
    private GeoPoint geoPoint;
    //任务后缀
    private String tagCom;

    public CoordinateWidget(Context context) {
        this(context,null);
    }

    public CoordinateWidget(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CoordinateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContent = context;
        initLayout();
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_coordinate_widget);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        addView(view);
    }

    @Override
    public void initListener() {
        ivMarker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContent, AddOrLookAddressActivity.class);
                intent.putExtra(COORDINATE_VALUE,CURRENT_MODE);
                if(geoPoint != null){
                    intent.putExtra("geoPoint",geoPoint);
                }
                intent.putExtra("com",getTagCom());//任务后缀
                // The activity is only started when the widget's context is an Activity; in any
                // other context the tap does nothing.
                if(mContent instanceof Activity){
                    ((Activity) mContent).startActivityForResult(intent,REQUEST_CODE_COORDINATE);
                }

            }
        });
    }

    @Override
    public void isEditState(boolean bool) {
        if(bool){
            CURRENT_MODE = ADD_ADDRESS_MODE;
        }else{
            CURRENT_MODE = LOOK_ADDRESS_MODE;
        }
        // The listener is attached here, so the marker does nothing until isEditState has been
        // called once.
        initListener();
    }

    @Override
    public void setData(Object obj) {
        // Objects that are not a GeoPoint are ignored and leave the current point and text
        // unchanged.
        if(obj instanceof GeoPoint){
            geoPoint = (GeoPoint) obj;
            tvAddress.setText(geoPoint.getAddress());
        }
    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }
}
