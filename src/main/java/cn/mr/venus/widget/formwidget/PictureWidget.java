/*
 * A form field that collects pictures, shows them in an ImageShowPickerView and keeps a matching
 * list of ImageBean for upload. In edit mode the pick button opens a PicSelectorDialog, whose
 * camera and album results come back to the hosting Activity under the two request codes declared
 * here; pictures reach this widget through setData. In read-only mode the button is hidden and
 * deletion is off. isEditState must be called before any picture is tapped or deleted, because it
 * sets up the picker's listener and the list used to open the full-size viewer.
 */
package cn.mr.venus.widget.formwidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.imagepreview.BigImageActivity;
import cn.mr.venus.widget.imageshowpickerview.ImageBean;
import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerBean;
import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerListener;
import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerView;
import cn.mr.venus.widget.imageshowpickerview.Loader;

import java.util.ArrayList;
import java.util.List;

public class PictureWidget extends LinearLayout implements FormWidgetInterface, View.OnClickListener {


    /**
     * Request codes shared with PicSelectorDialog; the Activity's onActivityResult tells camera
     * results (257) from album results (273) by them.
     */
    public static final int REQUEST_CODE_GET_IMAGE_BY_CARMEN = 257;

    public static final int REQUEST_CODE_GET_IMAGE_BY_ALBUM = 273;
    private ImageShowPickerView mPickerImage;
    private PicSelectorDialog picSelectorDialog;
    private ImageView ivImage;
    /**
     * Pictures to upload, kept in the same order as the picker view's list, so a delete index
     * removes the matching bean.
     */
    private ArrayList<ImageBean> mData = new ArrayList<>();
    private String tagCom;
    private TextView tvDes;

    /**
     * Reused each time the full-size viewer opens; it is created in initPickerView.
     */
    private ArrayList<MobileAttachmentDto> attDtos;

    private Context mContext;

    public PictureWidget(Context context) {
        this(context, null);
    }

    public PictureWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initLayout();
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_pic_widget);

        ivImage = view.findViewById(R.id.iv_pick_image);
        mPickerImage = view.findViewById(R.id.image_picker);
        tvDes = view.findViewById(R.id.tv_des);
        addView(view);
    }

    @Override
    public void initListener() {
        ivImage.setOnClickListener(this);
    }

    private void initPickerView() {
        // Each call gives the picker a fresh empty list and a new listener.
        List<ImageShowPickerBean> mList = new ArrayList<ImageShowPickerBean>();
        mPickerImage.setImageLoaderInterface(new Loader());
        mPickerImage.setNewData(mList);
        mPickerImage.setShowAnim(true);
        mPickerImage.setPickerListener(new ImageShowPickerListener() {
            @Override
            public void addOnClickListener(int position) {
            }

            @Override
            public void picOnClickListener(List<ImageShowPickerBean> list, int position, int type) {
                // 跳到大图查看

                attDtos.clear();
                // Builds one attachment per shown picture. In local (edit) mode the picker URL is
                // used as it is; in read-only mode the path comes from FileUtil.createPicStorePath
                // applied to the picture's file path.
                Intent intent = new Intent(mContext, BigImageActivity.class);
                for (int i = 0; i < mPickerImage.getDataList().size(); i++) {
                    MobileAttachmentDto attDto = new MobileAttachmentDto();
                    if (mPickerImage.isLocalPic()) {
                        attDto.setMobileStorePath(mPickerImage.getDataList().get(i).getImageShowPickerUrl());
                    } else {
                        attDto.setMobileStorePath(FileUtil.createPicStorePath(mPickerImage.getDataList().get(i).getImageFilePath()).getAbsolutePath());
                    }
                    attDtos.add(attDto);
                }
                intent.putExtra("data", attDtos);
                // Position of the tapped picture, so the viewer opens on it.
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }

            @Override
            public void delOnClickListener(int arg0, int arg1) {
                // mData holds the shown pictures in the same order, so a deleted one is not uploaded.
                mData.remove(arg0);
            }
        });
        mPickerImage.show();
        attDtos = new ArrayList<>();
    }

    @Override
    public void isEditState(boolean isEdit) {

        if (isEdit) {
            ivImage.setVisibility(View.VISIBLE);
            initListener();
            // Local mode decides which path the full-size viewer receives, as handled in
            // picOnClickListener.
            mPickerImage.setLocalPic(true);
            mPickerImage.setShowDel(true);
        } else {
            ivImage.setVisibility(View.GONE);
            mPickerImage.setLocalPic(false);
            mPickerImage.setShowDel(false);
        }
        // Runs on every call, so switching modes also resets the picker's list and listener.
        initPickerView();
    }

    @Override
    public void setData(Object data) {
        // Every picture shown is also kept in mData, which getData hands to the upload: album
        // lists and single camera photos add to the earlier picks.
        if (data instanceof List) {
            // A List must hold ImageBean elements, and the same list is handed to the picker.
            mData.addAll((List<ImageBean>) data);
            mPickerImage.addData((List<ImageBean>) data);
        } else {
            // A single item is cast both to ImageBean and to ImageShowPickerBean, so it must be
            // both.
            mData.add((ImageBean) data);
            mPickerImage.addData((ImageShowPickerBean) data);
        }

    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pick_image) {
            // 选择图片
            picSelectorDialog = new PicSelectorDialog(getContext());
            picSelectorDialog.show();
            // The tag is set after show; the dialog reads it only when the album button is tapped.
            picSelectorDialog.setTagCom(getTagCom());
        }
    }

    public String getStorePicPath() {
        // Returns "" before any dialog exists, otherwise whatever the dialog returns, which may be
        // null.
        if (picSelectorDialog != null) {

            return picSelectorDialog.getStorePicPath();
        } else {
            return "";
        }
    }

    public String getFileName() {
        if (picSelectorDialog != null) {
            return picSelectorDialog.getFileName();
        } else {
            return "";
        }
    }

    public ArrayList<ImageBean> getData() {
        // Returns the live list, not a copy, so callers see later adds and deletes.
        return mData;
    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }
}
