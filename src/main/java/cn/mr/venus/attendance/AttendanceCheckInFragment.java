/*
 * Runs an attendance check-in screen. It reads the stored attendance config to decide whether face
 * recognition and scene photos are required, collects photos through an external capture activity,
 * and sends the sign-in through AttendanceHttpService. Server replies arrive on mHandler, which
 * chains the steps. A successful face recognition calls submitCheckIn, a scene photo upload reply
 * supplies the attachment package id before checkin is sent, and a successful check-in triggers
 * startAttendanceTime. When that last call succeeds, the check-in state is saved locally and the
 * host activity finishes.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AttendanceCheckInFragment extends AttendanceBaseFragment {
	private LinearLayout mHintLayout, ll_d, ll_e;
	private GridView mGvScenePhoto;
	private EditText mETAddress;
	private EditText mETDescription;
	private ImageView mIvFaceCheck;
	private Button mBtnSubmit, mBtnCancel;
	private MobileLoginUserDto userInfo;
	private Context mContext;
	private InitApplication mApplication;
	private String addresStr = null;
	private AttendanceHttpService attenHttp;
	private PhotoUtils photoUtils;
	private String name, content, curDate_str;
	private Bitmap finalBitmap;
	/**
	 * faceNumber is rewritten by each detectFace call. A faceNeeded of 0 means face recognition is
	 * required. Both faceNeeded and photoReq keep these defaults when no attendCfg is stored, so
	 * with no config a face photo and scene photos are both required.
	 */
	private int faceNumber, faceNeeded = 0, photoReq = 1;
	private static Date curDate;
	private List<Bitmap> mPhotoList;
	private PhotoAdapter mPhotoAdapter;
	private SignDto mSignDto;
	private ImageView mAddScenePhoto;
	private ImageView mAddFacePhoto;
	/**
	 * Receives the replies of the AttendanceHttpService calls, keyed by msg.what. Each successful
	 * reply starts the next request, so the order is upload or recognition, then checkin, then
	 * startAttendanceTime.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AttendanceHttpService.UPLOAD_FILE:
				if (msg != null && msg.obj != null) {
					ResponseData resultData = (ResponseData) msg.obj;
					if (resultData.isSuccess() && resultData.getData() != null) {
						// The "SCENE_PHOTOS" key matches the key that submitCheckIn puts on every
						// uploaded photo.
						if (((Map<String, Object>) resultData.getData()).get("SCENE_PHOTOS") != null) {
							MobileAttachDataDto info = (MobileAttachDataDto) ((Map<String, Object>) resultData
									.getData()).get("SCENE_PHOTOS");
							String attPackeId = info.getAttPackeId();

							// mSignDto is the object already filled by submitCheckIn, so the
							// sign-in is sent with its address, GPS and description, plus the
							// uploaded package id.
							mSignDto.setSignInPhotoId(attPackeId);
							attenHttp.checkin(mSignDto);
						}

					} else {
						Toast.makeText(mApplication, "附件上传失败",
								Toast.LENGTH_LONG).show();
					}
				}

				break;
			case AttendanceHttpService.RECOGNITION_FACE:
				ResponseData rd = (ResponseData) msg.obj;
				if (rd != null && rd.isSuccess()) {
					RecognitionDataDto resultDto = (RecognitionDataDto) rd
							.getData();
					if (resultDto != null) {
						Toast.makeText(mApplication, resultDto.getRepResult(),
								Toast.LENGTH_LONG).show();
						if (resultDto.getIsSuccess()) {
							// Only a successful comparison continues to check-in, and it passes
							// the returned face id into the sign-in.
							submitCheckIn(resultDto.getFaceId());
						}
					}
				} else {
					Toast.makeText(mApplication, "人脸比对结果失败！",
							Toast.LENGTH_LONG).show();
				}
				break;

			case AttendanceHttpService.CHECK_IN:
				ResponseData resData = (ResponseData) msg.obj;
				if (resData != null) {
					Toast.makeText(mApplication, resData.getMessage(),
							Toast.LENGTH_LONG).show();
					if (resData.isSuccess()) {
						// 签到成功
						if (attenHttp != null)
							attenHttp.startAttendanceTime();
					}
				}
				break;
			case AttendanceHttpService.START_ATTENDANCE_TIME:
				ResponseData data = (ResponseData) msg.obj;
				if (data != null) {
					if (data.isSuccess()) {
						/** 记录 签到状态 **/
						StorageDBHelper.getInstance(mApplication).save(
								"attendance", String.valueOf(true));
						// getActivity() is null once the fragment is detached, so the finish is
						// skipped if the reply comes late.
						if (getActivity() != null)
							getActivity().finish();
					}
				}
				break;
			}

		}
	};
	/**
	 * Holds local file paths of the scene photos. Each path is appended together with its bitmap
	 * in mPhotoList, so index i in this list matches item i of mPhotoAdapter.
	 */
	private List<String> photoList = new ArrayList<String>();
	/**
	 * 0 when the application has a current address and 1 when the user must type one.
	 * initViewCompoent sets it, and it becomes isExceptionSignIn.
	 */
	private int signType = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (InitApplication) activity.getApplication();
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View checkinView = inflater.inflate(R.layout.fragment_checkin,
				container, false);
		// Order matters here. initViewCompoent must run first, because initData sets mHintLayout's
		// visibility and initView reads the signType that initViewCompoent sets.
		attenHttp = new AttendanceHttpService(mContext, mHandler);
		photoUtils = new PhotoUtils(mContext);
		initViewCompoent(checkinView);
		initData();
		initView();
		mPhotoList = new ArrayList<Bitmap>();
		// Builds an adapter even for the empty list, so mPhotoAdapter.getCount() in submitCheckIn
		// works before any photo is taken.
		getPhotoResource(mPhotoList);
		initListener();

		return checkinView;
	}

	private void initView() {
		if (faceNeeded == 0) {
			ll_e.setVisibility(View.VISIBLE);
		} else if (1 == faceNeeded) {
			ll_e.setVisibility(View.GONE);
		}

		if (checkScenePhoto(signType)) {
			ll_d.setVisibility(View.VISIBLE);
		} else {
			ll_d.setVisibility(View.GONE);
		}
	}

	private void initData() {
		userInfo = mApplication.getUserInfo();
		curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The sign-in time is taken when the view is created, not when submit is pressed.
		curDate_str = formatter.format(curDate);

		StorageDBHelper helper = mApplication.getStorageDBHelper();
		StorageValue value = helper.query("attendCfg");
		AttendCfgDto dto = null;
		if (value != null) {
			dto = helper.getGson().fromJson(value.getValue(),
					AttendCfgDto.class);
		}
		if (dto == null) {
			// Without a stored config, the defaults stay in place and the late hint keeps its
			// layout visibility.
			return;
		}
		faceNeeded = dto.getFaceNeeded();
		photoReq = dto.getPhotoReq();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date curDate1 = new Date(System.currentTimeMillis());
		String curTime = format.format(curDate1);
		int curHour, curMinute, onHour, onMinute;
		String onTime = dto.getOnTime();
		// The hour and minute are read from the two-digit pairs right after the first space. For
		// example, a time part "09:05:00" gives 9*60+5 = 545 minutes, which is compared with the
		// current time in minutes.
		onHour = Integer.parseInt(onTime.substring(onTime.indexOf(" ") + 1,
				onTime.indexOf(" ") + 3));
		onMinute = Integer.parseInt(onTime.substring(onTime.indexOf(" ") + 4,
				onTime.indexOf(" ") + 6));
		onHour = onHour * 60 + onMinute;
		curHour = Integer.parseInt(curTime.substring(0, 2));
		curMinute = Integer.parseInt(curTime.substring(3, 5));

		curMinute = curHour * 60 + curMinute;
		// 当前已过上班时间时显示迟到提示
		if (onHour < curMinute) {
			mHintLayout.setVisibility(View.VISIBLE);
		} else {
			mHintLayout.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		/** 执行人脸识别签到 **/
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (faceNeeded == 0) {
					// 需要人脸识别
					if (faceNumber > 0) {
						typeFacePhoto();
					} else
						Toast.makeText(mContext,
								"无法识别出照片中的人脸，请重新录入。。。",
								Toast.LENGTH_LONG).show();
				} else {
					// 不需要人脸识别时，直接执行签到
					submitCheckIn(null);
				}

			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 添加现场照片
		mAddScenePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only five scene photos are accepted. The count comes from mPhotoList, which
				// grows only when a capture returns RESULT_OK.
				if (mPhotoList.size() < 5) {
					Intent intent = new Intent();
					intent.putExtra("photoPath",
							photoUtils.getTempDirectoryPath());
					intent.putExtra("photoQuality",
							PhotoUtils.getPhotoQuality());
					// The capture action differs below API 22. Request code PhotoUtils.SCENE_PHOTO is
					// for scene photos and PhotoUtils.FACE_CHECK for face photos, and onActivityResult
					// branches on them.
					if (Build.VERSION.SDK_INT < 22) {
						intent.setAction("cn.mr.action.CAPTURE_PHOTO");
						startActivityForResult(intent, PhotoUtils.SCENE_PHOTO);
					} else {
						intent.setAction("cm.mr.action.NEW_CAPTURE_PHOTO");
						startActivityForResult(intent, PhotoUtils.SCENE_PHOTO);
					}
				} else {
					Toast.makeText(getActivity(), "您已经拍了5张照片了，不能再拍了，非常抱歉",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// 添加人脸信息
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

	// 判斷是否要求必须拍现场照
	private boolean checkScenePhoto(int signType2) {
		// photoReq 1 requires scene photos for every sign-in, 2 only for a typed-address sign-in
		// (argument 1), and 3 only for a located sign-in (argument 0). Any other value requires
		// none.
		if (photoReq == 1)
			return true;
		else if (photoReq == 2 && signType2 == 1)
			return true;
		else if (photoReq == 3 && signType2 == 0)
			return true;

		return false;
	}

	/**
	 * 获取人脸数据 - 开始比对照片
	 */
	public void typeFacePhoto() {
		// name and content come from the last face capture in onActivityResult. They are null if
		// reading the face content threw.
		FacePhotoDto fpDto = new FacePhotoDto();
		fpDto.setName(name);
		fpDto.setContent(content);
		attenHttp.recognitionFace(fpDto);
	}

	protected void submitCheckIn(String faceId) {
		mSignDto = new SignDto();
		mSignDto.setSignInFaceId(faceId);
		if (userInfo != null) {
			mSignDto.setClientId(userInfo.getClientId());
			mSignDto.setUserId(userInfo.getUserId());
		}
		mSignDto.setSignInTime(curDate_str);
		GeolocationCache cache = mApplication.getGeolocationCache();
		GeoJsonPoint signInGps = new GeoJsonPoint();
		// The coordinates are in GeoJSON order, longitude first. Without a cache the point is (0,
		// 0).
		if (cache != null) {
			double[] coordinates = new double[] {
					cache.getLongitude(),
					cache.getLatitude(),

			};
			signInGps.setCoordinates(coordinates);
		} else {
			double[] coordinates = new double[] { 0, 0, };
			signInGps.setCoordinates(coordinates);
		}

		GeoPoint signInGeo = new GeoPoint();
		
		// Only a located sign-in (signType 0) attaches the GPS point. A typed-address sign-in is
		// marked as an exception and carries only the text the user entered.
		if (signType == 0) {
			signInGeo.setAddress(addresStr);
			signInGeo.setGps(signInGps);
			mSignDto.setIsExceptionSignIn(0);
		} else {
			mSignDto.setIsExceptionSignIn(1);
			if (mETAddress.getText().toString().length() > 0)
				signInGeo.setAddress(mETAddress.getText().toString());
			else {
				Toast.makeText(mApplication, "请输入签到地址", Toast.LENGTH_LONG).show();
				// Returning here, as with the missing-photo toast below, sends nothing to the
				// server, so the user can fix the input and press submit again.
				return;
			}
			
		}

		mSignDto.setSignInGeo(signInGeo);
		mSignDto.setSignInDescription(mETDescription.getText().toString());

		// The flag equals signType, so this applies the same rule that initView used to show or
		// hide the scene photo section.
		if (checkScenePhoto(mSignDto.getIsExceptionSignIn())) {

			if (mPhotoAdapter.getCount() > 0) {

				List<MobileAttachFileSrcDto> fileSrcDto = new ArrayList<MobileAttachFileSrcDto>();
				for (int i = 0; i < mPhotoAdapter.getCount(); i++) {
					MobileAttachFileSrcDto src1 = new MobileAttachFileSrcDto();
					src1.setKey("SCENE_PHOTOS");

					// Paths are read from photoList by the adapter index, which relies on the two
					// lists having been appended in step.
					src1.setName(PhotoUtils.getPicFileName(photoList.get(i)));
					src1.setSuffix(PhotoUtils.getPicFileSuffix(photoList
							.get(i)));
					src1.setContent(PhotoUtils.getFileContent(new File(
							photoList.get(i))));
					src1.setMobileStorePath(photoList.get(i));
					fileSrcDto.add(src1);
				}

				attenHttp.uploadFile(fileSrcDto);
			} else {
				Toast.makeText(mApplication, "请录入现场照片", Toast.LENGTH_LONG).show();
			}

		} else {

			// 不需要现场照片，直接执行签到
			attenHttp.checkin(mSignDto);
		}

		
	}

	private void initViewCompoent(View view) {
		mGvScenePhoto = (GridView) view.findViewById(R.id.fragci_gv_scenephoto);
		mETAddress = (EditText) view.findViewById(R.id.fragvi_et_address);
		mETDescription = (EditText) view.findViewById(R.id.fragci_ed_description);
		ll_d = (LinearLayout) view.findViewById(R.id.ll_d);
		ll_e = (LinearLayout) view.findViewById(R.id.ll_e);
		mBtnSubmit = (Button) view.findViewById(R.id.fragci_btn_submit);
		mBtnCancel = (Button) view.findViewById(R.id.fragci_btn_cancle);
		InitApplication application = ((InitApplication) getActivity()
				.getApplication());
		addresStr = application.getCurAddress();
		mHintLayout = (LinearLayout) view.findViewById(R.id.ll_a);
		// A known current address locks the field. Otherwise the user is asked to type a location,
		// which makes the sign-in an exception sign-in.
		if (addresStr != null) {
			signType = 0;
			mETAddress.setText(addresStr);
			mETAddress.setEnabled(false);
		} else {
			signType = 1;
			mETAddress.setEnabled(true);
			mETAddress.setHint("请填写当前所在位置......");
		}
		mAddFacePhoto = (ImageView) view.findViewById(R.id.add_face_photo);
		mAddScenePhoto = (ImageView) view.findViewById(R.id.add_scene_pic);
		mIvFaceCheck = (ImageView) view.findViewById(R.id.fragci_iv_facecheck);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String localPath;
		int degree;
		switch (requestCode) {
		case PhotoUtils.SCENE_PHOTO:
			// -1 is Activity.RESULT_OK, so cancelled captures add nothing.
			if (resultCode == -1 && data != null) {
				degree = data.getIntExtra("image_degree", 0);
				localPath = data.getStringExtra("image_data");
				photoList.add(localPath);
				
				Bitmap bitmap = photoUtils.createPhoto(localPath, degree);
				mPhotoList.add(bitmap);
				getPhotoResource(mPhotoList);
			}
			break;
		case PhotoUtils.FACE_CHECK:
			// This branch checks only that data is present. It rebuilds the face name and content,
			// then redraws the face preview.
			if (data != null) {
				degree = data.getIntExtra("image_degree", 0);
				localPath = data.getStringExtra("image_data");
				final Bitmap bitmap1 = photoUtils.createPhoto(localPath, degree);
				name = photoUtils.getFaceName();
				try {
					content = PhotoUtils.getFaceContent();
				} catch (Exception e2) {
					e2.printStackTrace();
					name = null;
					content = null;
				}
				// FaceDetector needs an RGB_565 bitmap, and the Canvas in detectFace needs a
				// mutable one, so the original is copied and then recycled.
				finalBitmap = bitmap1.copy(Bitmap.Config.RGB_565, true);
				bitmap1.recycle();
				// 显示人脸检测后的图片
				mIvFaceCheck.setVisibility(View.VISIBLE);
				mIvFaceCheck.setImageBitmap(detectFace());

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static boolean checkFace(Rect bounds) {
		// The face box is about 2*eyesDistance on each side, so it passes only when eyesDistance
		// is about 50 pixels or more. For example, 40 gives 80*80 = 6400 and is ignored.
		if (bounds.width() * bounds.height() >= 10000)// 人脸框面积过小则忽略
		{
			return true;
		}
		return false;
	}

	public Bitmap detectFace() {
		int width = finalBitmap.getWidth();
		int hight = finalBitmap.getHeight();
		// At most two faces are looked for. Any face found sets faceNumber, even if its box is too
		// small to be drawn.
		FaceDetector faceDet = new FaceDetector(width, hight, 2);
		FaceDetector.Face[] face = new FaceDetector.Face[2];// 在这里修改检测人脸数目

		faceNumber = faceDet.findFaces(finalBitmap, face);
		for (int i = 0; i < faceNumber; i++) {
			FaceDetector.Face eye = face[i];
			PointF mid = new PointF();
			float eyesDis = eye.eyesDistance();
			eye.getMidPoint(mid);
			// The box is a square centred between the eyes, extending one eye distance in each
			// direction.
			int rectRange = (int) eyesDis;
			Rect rect = new Rect((int) (mid.x - rectRange),
					(int) (mid.y - rectRange), (int) (mid.x + rectRange),
					(int) (mid.y + rectRange));
			if (true == checkFace(rect)) {
				// 画矩形标识出人脸
				Canvas canvas = new Canvas(finalBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStrokeWidth(3);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.YELLOW);
				canvas.drawRect(rect, paint);
			}

		}

		return finalBitmap;

	}

	public void getPhotoResource(List<Bitmap> bptList) {
		// The adapter gets its own copy of the list, and a new adapter replaces the old one each
		// time a photo is added.
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		bitmaps.clear();
		for (int i = 0; i < bptList.size(); i++) {
			bitmaps.add(bptList.get(i));
		}
		mPhotoAdapter = new PhotoAdapter(getActivity(), bitmaps);
		mGvScenePhoto.setAdapter(mPhotoAdapter);
	}
}
