/*
 * Full-screen camera activity that hosts a CaptureCameraPreview in the camera_preview frame, takes
 * one picture and returns it to its caller. Pressing capture disables the button, lets the preview
 * set its picture size, picks a picture and preview size here, and then calls takePicture with
 * mPicture. The callback writes a JPEG into the directory given by the "photoPath" extra and
 * finishes with the file path and the preview's display orientation, or with RESULT_CANCELED if
 * writing fails. onStop releases the camera through the preview and re-enables the button.
 */
package org.apache.cordova.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.mr.aiwaiqin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CapturePhotoActivity extends Activity {
	public final static int SCENE_PHOTO = 0x1234; // 场景拍照
	public final static int FACE_CHECK = 0x1235; // 人脸核查
	/**
	 * 1:人脸拍照
	 */
	public final static int TYPE_FACE = 0x0001;
	/**
	 * Keys of the result Intent built in onPictureTaken.
	 */
	public final static String IMAGE_EXTRA_OUTPUT = "image_data"; // 文件路径
	public final static String IMAGE_EXTRA_DEGREE = "image_degree"; // 照片旋转的角度
	private static final int GOTO_DIALOG = 65; 
	private CaptureCameraPreview mPreview;
	private FrameLayout mFrameLayout;
	private ImageButton btnCapture;
	private Camera mCamera;
	private ImageButton mIvChangeamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_capture_photo);
		
		initView();// 初始化界面
		initListener();// 初始化监听器
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPreview.releaseCamera();
		btnCapture.setEnabled(true);
	}

	private void initView() {
		mPreview = new CaptureCameraPreview(this, mCamera, mPicture);
		mPreview.setFocusable(true);

		mFrameLayout = (FrameLayout) findViewById(R.id.camera_preview);
		mFrameLayout.addView(mPreview);

		btnCapture = (ImageButton) findViewById(R.id.capturephoto_btn_capture);
		mIvChangeamera = (ImageButton) findViewById(R.id.iv_capturephoto_change);

	}

	private void initListener() {
		btnCapture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button stays disabled until onStop, so a second press cannot start another
				// capture while the first is pending.
				btnCapture.setEnabled(false);
				// setPicturePix runs before initCamera, so the sizes chosen in initCamera are
				// applied last.
				mPreview.setPicturePix();
				initCamera();//预览尺寸
				mPreview.getCamera().takePicture(null, null, mPicture);
			}
		});

		mIvChangeamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPreview.changeCamera();
			}
		});
	}

	private PictureCallback mPicture = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Intent intent = getIntent();
			String filePath = intent.getStringExtra("photoPath");
			// Quality defaults to 80 when the caller gives none. The file is named by the current
			// milliseconds plus pic.jpg, for example 12345pic.jpg. If photoPath is missing, File
			// treats that name alone as a relative path.
			int quality = intent.getIntExtra("photoQuality", 80);
			File pictureFile = new File(filePath,System.currentTimeMillis() + "pic.jpg");
			
			Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				// Written as JPEG at the requested quality. The bitmap is recycled right after, so it
				// must not be used again.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				bitmap.recycle();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				CapturePhotoActivity.this.setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// The result is sent only if writing succeeded.
			Intent mIntent = new Intent();
			mIntent.putExtra(IMAGE_EXTRA_OUTPUT, pictureFile.getAbsolutePath());
			mIntent.putExtra(IMAGE_EXTRA_DEGREE, mPreview.getDisplayOrientation());
			
			CapturePhotoActivity.this.setResult(RESULT_OK, mIntent);
			
			finish();
		}
	};

	private void initCamera() { 
		try { 
			Parameters params =  mPreview.getCamera().getParameters(); 
			List<Size> mSupportPictureSize = params.getSupportedPictureSizes(); 
			for (Size size : mSupportPictureSize) { 
				// The first size in the camera's list with a width from 1600 to 1920 wins: for
				// widths 1280, 1920, 2560 it picks 1920. If none matches, the parameters are set
				// unchanged.
				if(size.width >= 1600 & size.width <= 1920){
					params.setPictureSize(size.width, size.height); //图片最终尺寸
					// The picture size is applied at once; the matching preview size is applied by
					// the call after the loop.
					mPreview.getCamera().setParameters(params);
					params.setPreviewSize(size.width, size.height);  //定义预览尺寸
					break;
				}
			} 
			mPreview.getCamera().setParameters(params); 
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

}
