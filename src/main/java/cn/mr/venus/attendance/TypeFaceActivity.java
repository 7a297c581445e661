/*
 * Captures a face photo through an external capture activity, outlines the faces it finds, and
 * submits it to the attendance server as a first entry or as an update. On first creation, setup
 * runs from mHandler; on recreation, it runs directly in onCreate. Setup must finish before
 * typeFaceIntent, because the intent reads photoUtils. onActivityResult turns the returned photo
 * into name, content, finalBitmap and faceNumber, which the Submit button and the server replies
 * read later. Server replies arrive at mHandler, which attenHttp is built with, so they are
 * handled on the main thread.
 */
package cn.mr.venus.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.FacePhotoDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.utils.PhotoUtils;

/**
 * 录入面部的主页面
 */
public class TypeFaceActivity extends BaseVenusActivity implements View.OnClickListener {

    /** 要显示的录入人脸的图片 */
    private ImageView iv_ShowFace;

    /** 重新录入 */
    private Button btn_AgainType;

    /** 提交 */
    private Button btn_Submit;

    /** 检测到的人脸数量 */
    private int faceNumber;

    /** 照片的拍摄工具 */
    private PhotoUtils photoUtils;

    /** 初始化界面的消息标识 */
    private static final int INPUTPACE = 4758;

    /** 人脸图片名称 */
    private String name;

    /** 人脸图片内容 */
    private String content;

    /** 考勤的网络服务 */
    private AttendanceHttpService attenHttp;

    /** 要检测的图片 */
    private static Bitmap finalBitmap;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread. It receives both the replies from attenHttp and the INPUTPACE
     * setup message, so their what codes share one switch and must not clash.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 提交录入人脸的结果
                case AttendanceHttpService.INPUT_FACE:
                // INPUT_FACE and UPDATE_FACE are handled alike: any message from the response is
                // shown, then the activity closes whether or not the call succeeded.
                case AttendanceHttpService.UPDATE_FACE:
                    final ResponseData data = (ResponseData) msg.obj;
                    if (data.getMessage() != null) {
                        Toast.makeText(TypeFaceActivity.this, data.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                    TypeFaceActivity.this.finish();
                    break;
                // 判断是否人脸已经人录入过
                case AttendanceHttpService.IS_INPUT_FACE:
                    final ResponseData dataAvail = (ResponseData) msg.obj;

                    // 0定义为第一次录入，1为已经录入过，其他为出错
                    try {
                        // The reply's data is read as a String flag; a null or non-String value
                        // throws inside the try and ends in the retry toast.
                        final String isInot = (String) dataAvail.getData();
                        if (isInot.equals("0")) {

                            // Flag "0" means nothing is stored yet, so the name and content from
                            // the last captured photo are sent as a new entry.
                            typeFacePhoto();

                        } else if (isInot.equals("1")) {

                            // Flag "1" shows a dialog: the button labelled 确定 is set as the
                            // negative button and sends the update, while 取消 is the positive
                            // button and only closes the dialog.
                            new AlertDialog.Builder(TypeFaceActivity.this)
                                    .setTitle("提示")
                                    .setMessage("您已经录入过人脸。如需要修改，请点击确定。如不需要，请点击取消。")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 进行人脸更新
                                                    FacePhotoDto dto = new FacePhotoDto();
                                                    // The update reads the name and content fields when
                                                    // the button is tapped, so a photo retaken in the
                                                    // meantime is the one sent; both are null if reading
                                                    // the content failed.
                                                    dto.setName(name);
                                                    dto.setContent(content);
                                                    attenHttp.upDateFace(dto);
                                                }
                                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).show();
                        } else {
                            // Any other flag is treated as an error: only the server's message is
                            // shown and no request is sent.
                            Toast.makeText(TypeFaceActivity.this, dataAvail.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TypeFaceActivity.this, "无法判断是否已录入人脸，请重试。",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // 初始化初试信息
                case INPUTPACE:
                    // Views come first, then attenHttp and photoUtils, then listeners; the capture
                    // intent runs last because it reads photoUtils.
                    initView();
                    initData();
                    initListener();
                    typeFaceIntent();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_typeface);

        // When recreated, setup runs here so a returning photo result finds it ready, and the
        // camera is not launched again.
        if (savedInstanceState != null) {
            initView();
            initData();
            initListener();
            return;
        }

        // On first creation, setup does not run inside onCreate. This thread waits 2 ms, then
        // posts INPUTPACE so mHandler runs the setup later on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // sendEmptyMessage queues INPUTPACE on the handler's main-thread looper, so the
                // setup methods never run on this worker thread.
                mHandler.sendEmptyMessage(INPUTPACE);
            }
        }).start();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTitleBar("录入人脸", true);
        btn_AgainType = (Button) findViewById(R.id.btn_typeface_againtype);
        btn_Submit = (Button) findViewById(R.id.btn_typeface_submit);
        iv_ShowFace = (ImageView) findViewById(R.id.iv_typeface_showface);
    }

    private void initData() {
        // mHandler is passed in so the service's replies arrive in its handleMessage switch.
        attenHttp = new AttendanceHttpService(TypeFaceActivity.this, mHandler);
        photoUtils = new PhotoUtils(TypeFaceActivity.this);
    }

    /**
     * 录入人脸的意图
     */
    private void typeFaceIntent() {
        Intent intent = new Intent();
        intent.setAction("cn.mr.action.CAPTURE_PHOTO");
        // The capture activity gets the temp directory and the quality from PhotoUtils as extras;
        // request code 1 is the only one onActivityResult accepts.
        String directory_file_path = photoUtils.getTempDirectoryPath();
        intent.putExtra("photoPath", directory_file_path);
        intent.putExtra("photoQuality", PhotoUtils.getPhotoQuality());
        // The action set above is replaced here: below API level 22 the older capture action is
        // used, and from 22 on the newer one.
        if (Build.VERSION.SDK_INT < 22) {
            intent.setAction("cn.mr.action.CAPTURE_PHOTO");
            startActivityForResult(intent, 1);
        } else {
            intent.setAction("cm.mr.action.NEW_CAPTURE_PHOTO");
            startActivityForResult(intent, 1);
        }

    }

    /**
     * 增加监听器
     */
    private void initListener() {
        btn_AgainType.setOnClickListener(this);
        btn_Submit.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or any other request code changes nothing, so the earlier photo,
        // name, content and faceNumber remain.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {

                // A missing rotation extra counts as 0 degrees; createPhoto gets the path and the
                // rotation together.
                int degree = data.getIntExtra("image_degree", 0);
                Bitmap backgroundBitmap = null;
                String path = data.getStringExtra("image_data");
                backgroundBitmap = photoUtils.createPhoto(path, degree);
                name = photoUtils.getFaceName();
                try {
                    // If reading the content fails, name and content are cleared, so no earlier
                    // photo is sent.
                    content = PhotoUtils.getFaceContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    name = null;
                    content = null;
                }
                // FaceDetector accepts only RGB_565 bitmaps, and the Canvas in detectFace needs a
                // mutable one. So a mutable RGB_565 copy is kept, and the decoded original is
                // recycled to free its pixels.
                finalBitmap = backgroundBitmap.copy(Bitmap.Config.RGB_565,
                        true);
                backgroundBitmap.recycle();
                // detectFace also sets faceNumber, which decides whether Submit sends anything.
                Bitmap backgroundImage = detectFace();
                iv_ShowFace.setImageBitmap(backgroundImage);
            }
        }

    }

    /**
     * 录入照片
     */
    public void typeFacePhoto() {
        // Sends the current name and content as a new face entry; the reply comes back to
        // mHandler.
        FacePhotoDto dto = new FacePhotoDto();
        dto.setName(name);
        dto.setContent(content);
        attenHttp.inputFace(dto);
    }

    // 人脸检测的方法
    // 定义人脸识别的允许的最小面积
    public static boolean checkFace(Rect rect) {
        // Passes when width times height is at least 10000: a 100×100 box gives exactly 10000 and
        // passes, while a 99×101 box gives 9999 and fails.
        int areaBound = 10000;// 大小至少为100*100
        if (rect.width() * rect.height() < areaBound) {
            return false;
        } else {
            return true;
        }
    }

    public Bitmap detectFace() {
        int width = finalBitmap.getWidth();
        int height = finalBitmap.getHeight();
        // At most 2 faces are searched for, matching the size of the faces array; findFaces
        // returns how many of its leading slots it filled.
        FaceDetector detector = new FaceDetector(width, height,
                2);
        FaceDetector.Face[] faces = new FaceDetector.Face[2];
        faceNumber = detector.findFaces(finalBitmap, faces);
        for (int i = 0; i < faceNumber; i++) {// 存在脸
            FaceDetector.Face face = faces[i];
            PointF midPoint = new PointF();
            // 两眼间距
            float eyeDistance = face.eyesDistance();
            // 中心坐标
            face.getMidPoint(midPoint);
            // The eye distance is truncated to whole pixels and used as the half-side of a square
            // centred on the midpoint. A midpoint of (200, 300) with a distance of 40.7 gives the
            // box (160, 260) to (240, 340), 80 pixels a side.
            float myEyesDis = (int) eyeDistance;
            Rect rect = new Rect(
                    (int) (midPoint.x - myEyesDis),
                    (int) (midPoint.y - myEyesDis),
                    (int) (midPoint.x + myEyesDis),
                    (int) (midPoint.y + myEyesDis));
            // Drawing goes straight onto finalBitmap, so the yellow outlines become part of the
            // shown image, and the returned bitmap is that same object.
            Canvas canvas = new Canvas(finalBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.YELLOW);
            canvas.drawRect(rect, paint);
        }
        // When no face is found, the unmarked photo is returned and faceNumber is 0.
        return finalBitmap;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 再次录入
            case R.id.btn_typeface_againtype:
                // Retaking starts the capture again; its result overwrites name, content,
                // finalBitmap and faceNumber.
                typeFaceIntent();
                break;
            // 提交
            case R.id.btn_typeface_submit:
                // faceNumber starts at 0, so tapping Submit before any face has been detected only
                // shows the toast.
                if (faceNumber > 0) {
                    // 判断是否已经录入过
                    attenHttp.isVaildAttendence();
                } else {
                    Toast.makeText(TypeFaceActivity.this,
                            "无法识别出照片中的人脸，请重新录入。。。", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
