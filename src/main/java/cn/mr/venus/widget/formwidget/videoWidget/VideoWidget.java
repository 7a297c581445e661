/*
 * A form widget that lists videos in an ImageShowPickerView and, while editing, offers a record
 * button that opens the capture activity. The constructor inflates the layout and configures the
 * picker, so the picker is ready before setData fills it. Tapping a listed video opens a preview
 * activity unless its URL is empty. Capture results go to the hosting Activity's onActivityResult
 * and are not handled here.
 */
package cn.mr.venus.widget.formwidget.videoWidget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.TakepohotoAndVedioActivity;
import cn.mr.venus.widget.formwidget.FormWidgetInterface;
import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerBean;
import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerListener;
import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerView;
import cn.mr.venus.widget.imageshowpickerview.Loader;
import cn.mr.venus.widget.photoandvedioalbum.VedioPreviewActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class VideoWidget extends LinearLayout implements FormWidgetInterface {
    private ImageView ivRecord;
    private TextView tvDes;
    private ImageShowPickerView mVideoContainer;
    private ArrayList<VideoBean> mData;
    private Context context;

    public VideoWidget(Context context) {
        this(context, null);
    }

    public VideoWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
        initPickerView();
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_video_widget);
        ivRecord = (ImageView) view.findViewById(R.id.iv_recode);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        mVideoContainer = (ImageShowPickerView) view.findViewById(R.id.video_picker);

        addView(view);
    }

    @Override
    public void initListener() {
        ivRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture needs all three permissions. Without them a toast is shown and, for an
                // Activity context, the permissions are requested with code 30869, which arrives
                // in that Activity's permission callback.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO};

                if (EasyPermissions.hasPermissions(context, perms)) {
                    // startActivityForResult exists only on Activity, so with any other context a
                    // click does nothing.
                    if (context instanceof Activity) {
                        Intent intent = new Intent(context, TakepohotoAndVedioActivity.class);
                        intent.putExtra("limitVideo", true);
                        ((Activity) context).startActivityForResult(intent, TakepohotoAndVedioActivity.TAKEPHOTO_AND_VEDIO);
                    }
                } else {
                    ToastUtils.showStr("相机权限被禁止,请到设置中打开权限");
                    if (context instanceof Activity) {
                        ActivityCompat.requestPermissions((Activity) context, perms, 30869);
                    }
                }
            }
        });
    }

    /**
     * Editing shows the button and attaches its listener again. Leaving edit state only hides the
     * button; the old listener stays but cannot be reached.
     */
    @Override
    public void isEditState(boolean isEditState) {
        if (isEditState) {
            ivRecord.setVisibility(View.VISIBLE);
            initListener();
        } else {
            ivRecord.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Object data) {
        // Clearing first means each call replaces the shown videos instead of adding to them. A
        // List is kept in mData and added whole; any other value is cast to a single VideoBean.
        mVideoContainer.getDataList().clear();
        if (data instanceof List) {
            mData = (ArrayList<VideoBean>) data;
            mVideoContainer.addData(mData);
        } else {
            mVideoContainer.addData((VideoBean) data);
        }
    }

    @Override
    public void setTxtDes(String des) {
        tvDes.setText(des);
    }

    /**
     * The picker starts with an empty list and a Loader, opens previews with an animation, and is
     * drawn by show(). The add and delete callbacks are empty, so only taps on existing items do
     * anything.
     */
    private void initPickerView() {
        ArrayList imageShowIPickerBeans = new ArrayList<>();

        //图片加载工具类
        Loader imageLoader = new Loader();

        //图片选择器
        mVideoContainer.setImageLoaderInterface(imageLoader);
        mVideoContainer.setNewData(imageShowIPickerBeans);//这里非必须
        mVideoContainer.setShowAnim(true);//预览是否显示开门动画

        //图片选择回调监听
        mVideoContainer.setPickerListener(new ImageShowPickerListener() {
            @Override
            public void picOnClickListener(List<ImageShowPickerBean> dataList, int positionCon, int positionDel) {
                if (StringUtils.isEmpty(mVideoContainer.getDataList().get(positionCon).getImageShowPickerUrl())) {
                    ToastUtils.showStr("视频文件不存在");
                    return;
                }
                // The preview gets the item's URL under vedio_preview_value and limitPreview set
                // to true. It is started from the widget's context.
                Intent intent = new Intent(context, VedioPreviewActivity.class);
                intent.putExtra("vedio_preview_value", mVideoContainer.getDataList().get(positionCon).getImageShowPickerUrl());
                intent.putExtra("limitPreview", true);
                context.startActivity(intent);
            }

            @Override
            public void addOnClickListener(int index) {

            }

            @Override
            public void delOnClickListener(int positionCon, int positionDel) {

            }
        });
        mVideoContainer.show();

    }
}
