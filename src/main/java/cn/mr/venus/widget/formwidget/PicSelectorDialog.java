/*
 * A bottom-sheet dialog that offers three choices: take a photo, pick from the album, or cancel.
 * Either picking choice starts an activity for result from the hosting Activity, using request
 * codes defined by PictureWidget. The result therefore arrives in that Activity's
 * onActivityResult, not in this dialog. The album request also carries the tag from setTagCom
 * under "com". Each tap dismisses the dialog after starting its action, and the context must be an
 * Activity because it is cast for the screen width and for starting activities.
 */
package cn.mr.venus.widget.formwidget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.TakepohotoAndVedioActivity;
import cn.mr.venus.widget.filepicker.activity.ImagePickActivity;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class PicSelectorDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned only by the one-argument constructor, after the themed constructor has run;
     * onCreate and both launch paths cast it to Activity.
     */
    private Context context;
    public TextView tvTakePhoto;

    public TextView tvAlbum;
    private TextView tvCancel;

    private File picFile;
    private String fileName;

    /**
     * Passed to the album picker as "com" and read only when the button is tapped, so setting it
     * after show still takes effect.
     */
    private String tagCom;

    public PicSelectorDialog(Context context) {
        this(context, R.style.navigation_select_dialog);
        this.context = context;
    }

    public PicSelectorDialog(Context context, int theme) {
        super(context, theme);
        View view = UIUtils.inflate(R.layout.dialog_pic_select);
        tvTakePhoto = (TextView) view.findViewById(R.id.tv_take_photo);
        tvAlbum = (TextView) view.findViewById(R.id.tv_album);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        // The back key and outside taps both close the dialog without starting anything.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setListener();
        // requestWindowFeature has to run before setContentView, which is why the content is set
        // last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    private void setListener() {
        tvAlbum.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full screen width, so the sheet spans the bottom edge set by the gravity above.
        lp.width = UIUtils.getScreenWidth((Activity) context);
        getWindow().setAttributes(lp);
    }

    // 在dialog的点击事件，调用dialog.dismiss();//关闭dialog
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_take_photo) {
            takePhoto();

        } else if (view.getId() == R.id.tv_album) {
            pickImageFromAblum();
        }
        // Runs for all three buttons, so cancel only dismisses.
        dismiss();
    }

    /**
     * 从相册中获取图片
     */
    private void pickImageFromAblum() {
        Intent intent = new Intent(context, ImagePickActivity.class);
        // Extras for ImagePickActivity: no camera inside the picker and at most one image.
        intent.putExtra("IsNeedCamera", false);
        // 最多选择1张图片
        intent.putExtra("MaxNumber", 1);
        intent.putExtra("com", tagCom);
        ((Activity) context).startActivityForResult(intent, PictureWidget.REQUEST_CODE_GET_IMAGE_BY_ALBUM);

    }

    /**
     * 拍照并保存图片
     */
    private void takePhoto() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The camera needs both permissions. When either is missing they are asked for, and the
        // user taps again once they are granted.
        if (EasyPermissions.hasPermissions(context, perms)) { // 已经申请过权限，做想做的事
            // Checked only once the permissions are held, so a missing card gets its own message.
            if (FileUtil.isCanUseSDCard()) {
                Intent intent1 = new Intent(PicSelectorDialog.this.getContext(), TakepohotoAndVedioActivity.class);
                intent1.putExtra("limitTakePhoto", true);
                ((Activity) context).startActivityForResult(intent1, PictureWidget.REQUEST_CODE_GET_IMAGE_BY_CARMEN);
            } else {
                ToastUtils.showStr("无法保存照片，请检查SD卡是否挂载");
            }

        } else { // 未获得权限，提示用户
            ToastUtils.showStr("相机权限被禁止,请到设置中打开权限");
            // The permission request reuses the camera request code, so the Activity's permission
            // callback receives 257.
            ActivityCompat.requestPermissions((Activity) context, perms, PictureWidget.REQUEST_CODE_GET_IMAGE_BY_CARMEN);
        }
    }

    public String getStorePicPath() {
        // Null while picFile is unset, otherwise its absolute path.
        return picFile == null ? null : picFile.getAbsolutePath();
    }

    public String getFileName() {
        return fileName;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }

}
