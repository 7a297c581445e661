/*
 * Runs the attendance sign-out screen. It reads the stored attendance config to decide whether a
 * face check and scene photos are needed, and whether to show the early-leave hint. The address
 * comes from the cached location, or is typed in by hand when none is cached. Submitting may start
 * a chain of asynchronous requests whose replies all arrive in mHandler: face recognition, then
 * the photo upload, then the checkout, then the end-time query. Only the last reply marks
 * attendance as ended and closes the activity. onCreateView must bind the views before initData
 * runs, and initData must run before initView, which reads the config values.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AttendCfgDto;
import cn.mr.venus.attendance.dto.FacePhotoDto;
import cn.mr.venus.attendance.dto.MobileAttachDataDto;
import cn.mr.venus.attendance.dto.MobileAttachFileSrcDto;
import cn.mr.venus.attendance.dto.RecognitionDataDto;
import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;
import cn.mr.venus.utils.PhotoUtils;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AttendanceCheckOutFragment extends AttendanceBaseFragment {
    /**
     * Static, so it is shared by every instance of the fragment; initData overwrites it each time
     * a view is created.
     */
    private static  Date     curDate     = null;
    private InitApplication  mApplication;
    private Context          mContext;

    private GridView         mGvScenePhoto;
    private EditText         mETAddress;
    private Button           mBtnSubmit;
    private Button           mBtnCancel;
    private LinearLayout     mHintLayout;
    private EditText         mETDescription;
    private ImageView        mAddFacePhoto;
    private ImageView        mAddScenePhoto;
    private ImageView        mIvFaceCheck;
    private PhotoAdapter     mPhotoAdapter;
    private AttendanceHttpService attenHttp;
    private List<Bitmap>     mPhotoList;
    private LinearLayout     ll_d;
    private LinearLayout ll_e;

    private String name;
    private String content;
    private PhotoUtils photoUtils;
    private Bitmap finalBitmap; // 进行人脸检测的目标Bitmap对象

    // 签退
    private String           curDate_str;
    /**
     * Current address taken from the application when the views are bound; null means the user has
     * to type the address, and the sign-out counts as an exception.
     */
    private String addresStr=null;
    /**
     * Number of faces found by detectFace in the last face photo; it stays 0 until a face photo
     * has been taken.
     */
    private int faceNumber;
    private int faceNeeded;// 签退时人脸识别：0验证不通过无法签退，1不进行人脸识别
    /**
     * Scene-photo rule read by checkScenePhoto: 1 always requires photos, 2 only for exception
     * sign-out, 3 only for normal sign-out, and any other value never does.
     */
    private int  photoReq; //照片要求
    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that constructs the fragment; AttendanceHttpService posts every reply here, keyed by
     * msg.what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AttendanceHttpService.RECOGNITION_FACE: // 人脸比对结果
                    ResponseData<Object> mResponseData = (ResponseData<Object>) msg.obj;
                    if (mResponseData.isSuccess()) {
                        RecognitionDataDto mData = (RecognitionDataDto) mResponseData.getData();
                        if (mData.getIsSuccess()) {
                            Toast.makeText(mApplication, mData.getRepResult(), Toast.LENGTH_LONG).show();
                            // A matched face lets the sign-out continue, carrying the face id
                            // returned by the server.
                            submitCheckOut(mData.getFaceId());
                        } else
                            Toast.makeText(mApplication, mData.getRepResult(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(mApplication, "人脸比对结果失败！", Toast.LENGTH_LONG).show();
                    break;
                case AttendanceHttpService.CHECK_OUT: // 签退结果
                    // The reply is also kept in the result field; the checkout only counts as done
                    // once the end-time query below also succeeds.
                    result = (ResponseData<Object>) msg.obj;
                    if (result != null) {
                        Toast.makeText(mApplication, result.getMessage(), Toast.LENGTH_LONG).show();
                        if (result.isSuccess()) {
                            if (attenHttp != null) {
                                attenHttp.endAttendanceTime();
                            }
                        }
                    }
                    break;
                case AttendanceHttpService.END_ATTENDANCE_TIME: // 签退时间查询结果
                    ResponseData<Object> end = (ResponseData<Object>) msg.obj;
                    if (end != null) {
                        if (end.isSuccess()) {
                            StorageDBHelper mStorageDBHelper = StorageDBHelper.getInstance(mApplication);
                            // Stores the string "false" under the "attendance" key, then closes
                            // the host activity if the fragment is still attached.
                            mStorageDBHelper.save("attendance", String.valueOf(false));
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }
                    break;
                case AttendanceHttpService.UPLOAD_FILE: // 现场照片上传结果
                    if (msg != null && msg.obj != null) {
                        ResponseData<Object> obj = (ResponseData<Object>) msg.obj;
                        if (obj.isSuccess() && obj.getData() != null) {
                            Map<String, MobileAttachDataDto> map = (Map<String, MobileAttachDataDto>) obj.getData();
                            if (map.get("SCENE_PHOTOS") != null) {
                                // The "SCENE_PHOTOS" key matches the key that submitCheckOut puts
                                // on each uploaded photo; the package id links the photos to the
                                // sign-out record.
                                String attPackeId = map.get("SCENE_PHOTOS").getAttPackeId();
                                mSignDto.setSignOutPhotoId(attPackeId);
                                // Reuses the mSignDto that submitCheckOut built before it started
                                // the upload, so the checkout must follow that call.
                                attenHttp.checkout(mSignDto);
                            }
                        } else
                            Toast.makeText(mApplication, "附件上传失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    private GeoJsonPoint mGeoJsonPoint=null;
    private MobileLoginUserDto userInfo;
    private SignDto mSignDto;
    /**
     * File paths of the scene photos, kept index for index with the bitmaps in mPhotoList, because
     * both lists are appended together in onActivityResult.
     */
    private List<String> photoList = new ArrayList<String>();
    /**
     * Set in initViewCompoent: 0 when a current address is cached, 1 when the user must enter one.
     */
    private int      signType = 0;              // 0:正常签到 1：异常签到
    private ResponseData<Object> result;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApplication = (InitApplication) activity.getApplication();
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkin, container, false);
        // The service gets mHandler, so every request made through it reports back to the switch
        // above.
        attenHttp = new AttendanceHttpService(mContext, mHandler);
        photoUtils = new PhotoUtils(mContext);
        initViewCompoent(rootView);
        initData();
        initView();
        mPhotoList = new ArrayList<Bitmap>();
        getPhotoResource(mPhotoList);
        initListener();
        return rootView;
    }

    private void initView() {
        if(faceNeeded==0){
            ll_e.setVisibility(View.VISIBLE);
        }else if(1==faceNeeded){
            ll_e.setVisibility(View.GONE);
        }
        // The same rule as in submitCheckOut, applied to signType, which equals the exception flag
        // that submitCheckOut sets.
        if (checkScenePhoto(signType)) {
            ll_d.setVisibility(View.VISIBLE);
        } else {
            ll_d.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // faceNeeded stays at its default of 0 when no config is stored, so in that case a
                // face check is required too.
                if (faceNeeded == 0) {
                    //人脸验证不通过无法签退
                    if(faceNumber>0){
                        // Any detected face passes this gate, because faceNumber counts every face
                        // the detector returned, even ones that fail checkFace.
                        typeFacePhoto();
                    }else{
                        Toast.makeText(mContext, "无法识别出照片中的人脸，请重新录入。。。", Toast.LENGTH_LONG).show();
                    }
                } else {
                    submitCheckOut(null);
                }

            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending anything.
                getActivity().finish();
            }
        });
        mAddScenePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍最多5张现场照片
                if (mPhotoList.size() < 5) {
                    // The temp directory and quality are passed as extras to the capture activity,
                    // which returns the image path and rotation in its result.
                    Intent intent = new Intent();
                    intent.putExtra("photoPath", photoUtils.getTempDirectoryPath());
                    intent.putExtra("photoQuality", PhotoUtils.getPhotoQuality());
                    // The capture activity is chosen by API level. Request code PhotoUtils.SCENE_PHOTO
                    // routes the result to the scene-photo branch, and PhotoUtils.FACE_CHECK to the
                    // face branch.
                    if (Build.VERSION.SDK_INT < 22) {
                        intent.setAction("cn.mr.action.CAPTURE_PHOTO");
                        startActivityForResult(intent, PhotoUtils.SCENE_PHOTO);
                    } else {
                        intent.setAction("cm.mr.action.NEW_CAPTURE_PHOTO");
                        startActivityForResult(intent, PhotoUtils.SCENE_PHOTO);
                    }
                } else {
                    Toast.makeText(getActivity(), "您已经拍了5张照片了，不能再拍了，非常抱歉", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Unlike scene photos, there is no limit here; each new face photo replaces the earlier
        // name, content and preview.
        mAddFacePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("photoPath", photoUtils.getTempDirectoryPath());
                intent.putExtra("photoQuality", PhotoUtils.getPhotoQuality());
                if (Build.VERSION.SDK_INT < 22) {
                    intent.setAction("cn.mr.action.CAPTURE_PHOTO");
                    startActivityForResult(intent, PhotoUtils.FACE_CHECK);
                } else {
                    intent.setAction("cm.mr.action.NEW_CAPTURE_PHOTO");
                    startActivityForResult(intent, PhotoUtils.FACE_CHECK);
                }
            }
        });
    }

    /**
     * Sends the name and content saved from the last face capture; both are null if reading the
     * face content failed.
     */
    public void typeFacePhoto() {
        FacePhotoDto dto = new FacePhotoDto();
        dto.setName(name);
        dto.setContent(content);
        attenHttp.recognitionFace(dto);
    }

    /**
     * Builds the sign-out record and either sends it directly or uploads the scene photos first,
     * in which case the UPLOAD_FILE reply sends it. faceId is null when no face check is
     * configured.
     */
    protected void submitCheckOut(String faceId) {
        mSignDto = new SignDto();
        mSignDto.setSignOutFaceId(faceId);
        if(userInfo!=null){
            mSignDto.setClientId(userInfo.getClientId());
            mSignDto.setUserId(userInfo.getUserId());
        }
        // This is the time captured in initData when the view was created, not the moment of
        // submitting.
        mSignDto.setSignOutTime(curDate_str);
        GeoPoint gps=new GeoPoint();
        // A normal sign-out uses the cached address and GPS point, while an exception sign-out
        // uses only the typed address, with no coordinates.
        if(signType == 0){
            gps.setAddress(addresStr);
            gps.setGps(mGeoJsonPoint);
            mSignDto.setIsExceptionSignOut(0);
        }else{
            mSignDto.setIsExceptionSignOut(1);
            if(mETAddress.getText().toString().length()>0){
                gps.setAddress(mETAddress.getText().toString());
            }else{
                // Returns before anything is sent, so the user can type an address and submit
                // again.
                Toast.makeText(mApplication, "请输入签到地址", Toast.LENGTH_LONG).show();
                return;
            }
        }
        mSignDto.setSignOutGeo(gps);
        mSignDto.setSignOutDescription(mETDescription.getText().toString());
        if(checkScenePhoto(mSignDto.getIsExceptionSignOut())){
            List<MobileAttachFileSrcDto> srclist;
            // With photos required but none taken, a toast is shown and no request is made.
            if(mPhotoAdapter.getCount()>0){
                srclist = new ArrayList<MobileAttachFileSrcDto>();
                for (int i = 0; i < mPhotoAdapter.getCount(); i++) {
                    MobileAttachFileSrcDto src = new MobileAttachFileSrcDto();
                    src.setKey("SCENE_PHOTOS");
                    // Indexes photoList by adapter position, which depends on the adapter holding
                    // exactly the bitmaps matching photoList.
                    src.setName(PhotoUtils.getPicFileName(photoList.get(i)));
                    src.setSuffix(PhotoUtils.getPicFileSuffix(photoList.get(i)));
                    src.setContent(PhotoUtils.getFileContent(new File(photoList.get(i))));
                    src.setMobileStorePath(photoList.get(i));
                    srclist.add(src);
                }
                attenHttp.uploadFile(srclist);
            }else{
                Toast.makeText(mApplication, "请录入现场照片", Toast.LENGTH_LONG).show();
            }
        }else{
            attenHttp.checkout(mSignDto);
        }
    }

    private void initData() {
        // mApplication is already set here because onAttach runs before onCreateView.
        userInfo = mApplication.getUserInfo();
        curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        curDate_str = simpleDateFormat.format(curDate);
        StorageDBHelper dbHelper = mApplication.getStorageDBHelper();
        // The config is stored as JSON under "attendCfg"; if it is missing, faceNeeded and
        // photoReq stay 0 and the hint layout keeps its default visibility.
        StorageValue value = dbHelper.query("attendCfg");
        AttendCfgDto dto=null;
        if(value!=null){
            dto =dbHelper.getGson()
                    .fromJson(value.getValue(), AttendCfgDto.class);
        }
        if(dto==null){
            return;
        }
        faceNeeded=dto.getFaceNeeded();
        photoReq=dto.getPhotoReq();

        SimpleDateFormat simpleDateFormats = new SimpleDateFormat("HH:mm:ss");
        Date curDates = new Date(System.currentTimeMillis());
        String timeString = simpleDateFormats.format(curDates);
        // The hour is read from the two characters after the first space and the minutes from
        // characters 4–5 after it. If there is no space, indexOf returns -1 and they come from
        // positions 0–1 and 3–4 instead, as in a plain "HH:mm" value.
        String signOffTime=dto.getOffTime();
        //判断是否为异常签到
        if (Integer.parseInt(signOffTime.substring(signOffTime.indexOf(" ") + 1, signOffTime.indexOf(" ") + 3))*60+Integer
                .parseInt(signOffTime.substring(signOffTime.indexOf(" ") + 4, signOffTime.indexOf(" ") + 6)) > Integer.parseInt(timeString.substring(0,2))*60 + Integer.parseInt(timeString.substring(3,5))) {
            // Minutes since midnight are compared. For an off time of 18:30 at 17:45, 1110 > 1065,
            // so the early sign-out hint is shown; at 18:30 or later it is hidden. Seconds are
            // ignored.
            mHintLayout.setVisibility(View.VISIBLE);
        } else {
            mHintLayout.setVisibility(View.GONE);
        }
    }

    /*判断是否需要现场照片*/
    private boolean checkScenePhoto(int num){
        if(photoReq==1){
            return true;
        }
        if(photoReq==2&&num==1){
            return true;
        }
        if(photoReq==3&&num==0){
            return true;
        }
        return false;
    }

    private void initViewCompoent(View view) {
         mGvScenePhoto=(GridView) view.findViewById(R.id.fragci_gv_scenephoto);
         mETAddress=(EditText) view.findViewById(R.id.fragvi_et_address);
         mBtnSubmit=(Button) view.findViewById(R.id.fragci_btn_submit);
         mBtnCancel=(Button) view.findViewById(R.id.fragci_btn_cancle);
         ll_d=(LinearLayout) view.findViewById(R.id.ll_d);
         ll_e=(LinearLayout) view.findViewById(R.id.ll_e);
         mETDescription=(EditText) view.findViewById(R.id.fragci_ed_description);
         mHintLayout=(LinearLayout) view.findViewById(R.id.ll_a);

         // Must run after the address EditText is found, because the branch below fills or enables
         // it.
         addresStr=((InitApplication)getActivity().getApplication()).getCurAddress();
         GeolocationCache gc=mApplication.getGeolocationCache();
         mGeoJsonPoint=new GeoJsonPoint();
        if(gc!=null){
            Gson gson=new Gson();
            // The coordinates are in GeoJSON order, longitude first; without a location cache they
            // fall back to 0,0.
            mGeoJsonPoint.setCoordinates(new double[]{gc.getLongitude(),gc.getLatitude()});
        }else{
           mGeoJsonPoint.setCoordinates(new double[]{0.0,0.0});
        }
        if(addresStr!=null){
            signType = 0;
            mETAddress.setText(addresStr);
            mETAddress.setEnabled(false);
        }else{
            signType = 1;
            mETAddress.setEnabled(true);
            mETAddress.setHint("请填写当前所在位置......");
        }
         mAddFacePhoto=(ImageView) view.findViewById(R.id.add_face_photo);
         mAddScenePhoto=(ImageView) view.findViewById(R.id.add_scene_pic);
         mIvFaceCheck=(ImageView) view.findViewById(R.id.fragci_iv_facecheck);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PhotoUtils.SCENE_PHOTO://现场照片
            // Both the path and the bitmap are appended, so photoList and mPhotoList stay the same
            // length; the grid is then rebuilt.
            if (resultCode == Activity.RESULT_OK && data != null) {
                int imageDegree = data.getIntExtra("image_degree", 0);
                String imagePath = data.getStringExtra("image_data");
                Bitmap mPhoto = photoUtils.createPhoto(imagePath, imageDegree);
                photoList.add(imagePath);
                mPhotoList.add(mPhoto);
                getPhotoResource(mPhotoList);
            }
            break;
        case PhotoUtils.FACE_CHECK://人脸识别
            // Only the presence of data is checked here, not resultCode.
            if (data != null) {
                int imageDegree = data.getIntExtra("image_degree", 0);
                String imagePath = data.getStringExtra("image_data");
                Bitmap mPhoto = photoUtils.createPhoto(imagePath, imageDegree);
                name = photoUtils.getFaceName();
                try {
                    // Any failure here clears both name and content, so typeFacePhoto sends nulls
                    // rather than a mismatched pair.
                    content = PhotoUtils.getFaceContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    name = null;
                    content = null;
                }
                // android.media.FaceDetector only accepts RGB_565 bitmaps, so a mutable copy in
                // that format is kept for detection and drawing, and the decoded original is
                // recycled.
                finalBitmap = mPhoto.copy(Bitmap.Config.RGB_565, true);
                mPhoto.recycle();
                mIvFaceCheck.setVisibility(View.VISIBLE);
                // Shows the preview with a yellow box on each face that passed checkFace;
                // detectFace also updates faceNumber, which the submit button checks.
                mIvFaceCheck.setImageBitmap(detectFace());
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 检测这个人脸是否有效
    public static boolean checkFace(Rect faceRect) {
        // 这里我们只是通过检测人脸的外接矩形大小来判断是否检测到了真正的人脸。
        // 更进一步，可以通过判断外接矩形的长宽比、九宫格内颜色的方差等等信息来准确判断
        if (faceRect.width() * faceRect.height() >= 100 * 100) {
            // The area threshold is 10000 px², so with the square built in detectFace (side twice
            // the eye distance) the eye distance must be at least 50 px.
            return true;
        }
        return false;
    }

    /**
     * Finds up to two faces in finalBitmap, records how many were found in faceNumber, and draws
     * on finalBitmap itself; it must be called after finalBitmap is set.
     */
    public Bitmap detectFace() {
        int width = finalBitmap.getWidth();
        int height = finalBitmap.getHeight();
        final int NUMBER_OF_FACE = 2; // 要检测的人脸数量：最多检测2个人脸。

        FaceDetector myFaceDetect = new FaceDetector(width, height, NUMBER_OF_FACE);
        FaceDetector.Face[] myFace = new FaceDetector.Face[NUMBER_OF_FACE];

        faceNumber = myFaceDetect.findFaces(finalBitmap, myFace); // 人脸检测

        for (int i = 0; i < faceNumber; i++) {
            FaceDetector.Face face = myFace[i];
            PointF myMidPoint = new PointF();
            // Truncated to a whole number before the face box is built around the midpoint.
            float myEyesDistance = (int) face.eyesDistance(); // 得到双眼间距（取整）
            face.getMidPoint(myMidPoint); // 得到人脸中心点
            // 得到人脸的外接矩形

            Rect faceRect = new Rect((int) (myMidPoint.x - myEyesDistance), (int) (myMidPoint.y - myEyesDistance),
                    (int) (myMidPoint.x + myEyesDistance), (int) (myMidPoint.y + myEyesDistance));
            // The box has side 2 × eyesDistance. With an eye distance of 60 it is 120×120 = 14400
            // and gets a box; with 40 it is 80×80 = 6400 and is not drawn, though it still counts
            // in faceNumber.
            if (checkFace(faceRect)) {
                // 把检测到的人脸用黄色矩形标注
                Canvas myCanvas = new Canvas(finalBitmap);
                Paint myPaint = new Paint();
                myPaint.setAntiAlias(true);
                myPaint.setStrokeWidth(3);
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setColor(Color.YELLOW);

                myCanvas.drawRect(faceRect, myPaint);
            }
        }
        // The same object as finalBitmap, now carrying any drawn boxes.
        return finalBitmap;
    }

    /**
     * Copies the bitmaps into a new list and sets a new adapter each time, so the grid always
     * shows the current scene photos in capture order.
     */
    public void getPhotoResource(List<Bitmap> mPhotoList) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        list.clear();
        for (int i = 0; i < mPhotoList.size(); i++) {
            Bitmap b = mPhotoList.get(i);
            list.add(b);
        }
        mPhotoAdapter = new PhotoAdapter(getActivity(), list);
        mGvScenePhoto.setAdapter(mPhotoAdapter);
    }
}
