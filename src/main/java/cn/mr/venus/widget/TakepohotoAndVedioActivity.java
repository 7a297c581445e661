/*
 * Hosts a camera view for taking a photo or recording a video and hands the outcome back to the
 * calling activity. onCreate binds the layout, configures the camera from the intent extras and
 * registers callbacks. Each capture, record or quit callback sets a result and finishes the
 * screen. onResume and onPause pass the lifecycle on to the camera view.
 */
package cn.mr.venus.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.mr.venus.R;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.cameralibrary.JCameraView;
import cn.mr.venus.widget.cameralibrary.lisenter.ErrorLisenter;
import cn.mr.venus.widget.cameralibrary.lisenter.JCameraLisenter;

import com.orhanobut.logger.Logger;

public class TakepohotoAndVedioActivity extends Activity {

  private JCameraView jCameraView;
  public static final int TAKEPHOTO_AND_VEDIO = 30869;
  public static final String TAKEPHOTO_AND_VEDIO_VALUE = "takephoto_and_vedio_value";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_takeohoto_and_record);
    initData();
    initView();
    initListener();
  }

  private void initData() {

  }

  private void initView() {
    //初始化CameraView
    jCameraView = (JCameraView) findViewById(R.id.jcameraview);
    //设置视频保存路径
    jCameraView.setSaveVideoPath(FileUtil.DIR_CHAT_VIDEO_CACHE);
    // limitTakePhoto wins when both extras are true; with neither set, the button allows both
    // photo and video.
    boolean limitVideo = getIntent().getBooleanExtra("limitVideo", false);
    boolean limitTakePhoto = getIntent().getBooleanExtra("limitTakePhoto", false);
    if (limitTakePhoto) {
      jCameraView.setTip("点击拍照");
      jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);
    } else if (limitVideo) {
      jCameraView.setTip("长按摄像");
      jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
    } else {
      jCameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
    }
    jCameraView.setMediaQuality(2000000);
  }

  private void initListener() {
    //JCameraView监听
    jCameraView.setErrorLisenter(new ErrorLisenter() {
      @Override public void onError() {
        //打开Camera失败回调
        Log.i("CJT", "open camera error");
      }

      @Override public void AudioPermissionError() {
        Log.i("CJT", "AudioPermissionError");
        ToastUtils.showStr("缺少录音权限");
      }
    });
    jCameraView.setJCameraLisenter(new JCameraLisenter() {
      @Override public void captureSuccess(Bitmap bitmap) {
        // The image file is named after the current time in milliseconds plus .jpg, and the path
        // returned by FileUtil.saveBitmap goes back to the caller.
        String path = FileUtil.saveBitmap(bitmap, StringUtils.toString(Long.valueOf(System.currentTimeMillis())) + ".jpg");
        Logger.d("图片裁剪成功 + path = "+path);
        Intent intent = new Intent();
        // Callers tell photo from video by attachment_type and read the file location under
        // TAKEPHOTO_AND_VEDIO_VALUE in both cases.
        intent.putExtra("attachment_type", "Image");
        intent.putExtra(TAKEPHOTO_AND_VEDIO_VALUE, path);
        setResult(RESULT_OK, intent);
        TakepohotoAndVedioActivity.this.finish();
      }

      @Override public void recordSuccess(String url, Bitmap firstFrame, long videoTime) {
        Log.i("CJT", "url = " + url);
        Intent intent = new Intent();
        intent.putExtra("attachment_type", "Vedio");
        intent.putExtra(TAKEPHOTO_AND_VEDIO_VALUE, url);
        // Video results also carry the recording length as a long under attachment_time, as the
        // camera view reported it.
        intent.putExtra("attachment_time", videoTime);
        setResult(RESULT_OK, intent);
        TakepohotoAndVedioActivity.this.finish();
      }

      // Quitting reports RESULT_OK with no data: TaskDetailActivity restores its screen on any
      // RESULT_OK, and every caller reads a path only when data is not null.
      @Override public void quit() {
        setResult(RESULT_OK);
        TakepohotoAndVedioActivity.this.finish();
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();
    // The camera view follows the activity: it is resumed after super.onResume and paused after
    // super.onPause.
    jCameraView.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    jCameraView.onPause();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back ends the screen the same way as quit: RESULT_OK with no data.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        setResult(RESULT_OK);
        this.finish();
        return true;
      }
    }
    // Keys other than back keep the default handling.
    return super.onKeyDown(keyCode, event);
  }
}
