/*
 * Builds the camera UI in code and drives android.hardware.Camera together with MediaRecorder. The
 * preview starts only once the camera is open (onResume) and the surface exists (surfaceCreated),
 * whichever happens last; onPause and surfaceDestroyed stop it again. A picture is decoded and
 * handed to the JCameraLisenter as a Bitmap. Recording unlocks the camera to a MediaRecorder;
 * stopping releases the recorder, relocks the camera and reports the file, a thumbnail and the
 * duration. A camera that cannot be opened, or a missing audio permission, is reported to the
 * ErrorLisenter.
 */
package cn.mr.venus.widget.cameralibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.widget.cameralibrary.lisenter.ErrorLisenter;
import cn.mr.venus.widget.cameralibrary.lisenter.JCameraLisenter;

import java.io.File;

/**
 * Camera screen content: the preview, a tip, a quit button and the shutter. A tap on the shutter
 * takes a photo, holding it records a video until it is released; setFeatures allows one or
 * both (BUTTON_STATE_ONLY_CAPTURE, BUTTON_STATE_ONLY_RECORDER, BUTTON_STATE_BOTH). The host
 * forwards its onResume and onPause, which open and release the camera.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private final SurfaceView mSurfaceView;
    private final TextView mTvTip;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private boolean surfaceReady;
    private int features = BUTTON_STATE_BOTH;
    /**
     * Default bit rate of 1.6 Mbit/s, used until setMediaQuality changes it.
     */
    private int mediaQuality = 1600000;
    private String saveVideoPath;
    /**
     * Absolute path of the current or last recording; stopRecord either deletes it or reports it.
     */
    private String videoFile;
    private long recordStart;
    /**
     * True while takePicture waits for its callback, which blocks a second shot until then.
     */
    private boolean capturing;
    private ErrorLisenter errorLisenter;
    private JCameraLisenter jCameraLisenter;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER_HORIZONTAL);
        mTvTip = new TextView(context);
        mTvTip.setTextColor(0xFFFFFFFF);
        bar.addView(mTvTip);
        LinearLayout buttons = new LinearLayout(context);
        Button btnQuit = new Button(context);
        btnQuit.setText("返回");
        btnQuit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraLisenter != null) {
                    jCameraLisenter.quit();
                }
            }
        });
        buttons.addView(btnQuit);
        Button btnShutter = new Button(context);
        btnShutter.setText("拍摄");
        btnShutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When only recording is allowed, a tap does nothing; with capture-only or both,
                // it takes a picture.
                if (features != BUTTON_STATE_ONLY_RECORDER) {
                    takePicture();
                }
            }
        });
        btnShutter.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (features != BUTTON_STATE_ONLY_CAPTURE) {
                    startRecord();
                }
                // Returning true consumes the long press, so no click is delivered when the finger
                // lifts.
                return true;
            }
        });
        btnShutter.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Releasing a long press ends the recording here. mRecorder is non-null only while
                // a recording runs, so the release after a plain tap does nothing.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mRecorder != null) {
                    stopRecord(true);
                }
                // Returning false leaves the button's own click and long-click handling in place.
                return false;
            }
        });
        buttons.addView(btnShutter);
        bar.addView(buttons);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setTip(String tip) {
        mTvTip.setText(tip);
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * Video bit rate in bits per second.
     */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setErrorLisenter(ErrorLisenter errorLisenter) {
        this.errorLisenter = errorLisenter;
    }

    public void setJCameraLisenter(JCameraLisenter jCameraLisenter) {
        this.jCameraLisenter = jCameraLisenter;
    }

    public void onResume() {
        try {
            // Camera.open() with no argument returns null when there is no back-facing camera and
            // throws RuntimeException when the camera cannot be opened; both cases end in onError.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (errorLisenter != null) {
                errorLisenter.onError();
            }
            return;
        }
        startPreview();
    }

    public void onPause() {
        // An active recording is stopped without reporting before the camera is released, because
        // the recorder is using the unlocked camera.
        if (mRecorder != null) {
            stopRecord(false);
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared so that a picture pending at pause time does not block new pictures after
        // resume.
        capturing = false;
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated; whichever runs first returns here, and the
        // second one starts the preview.
        if (mCamera == null || !surfaceReady) {
            return;
        }
        try {
            mCamera.setDisplayOrientation(displayOrientation());
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotation that shows the back camera's picture upright on the current screen.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        // Outside an Activity the screen is treated as unrotated.
        int rotation = getContext() instanceof Activity
                ? ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        // Sensor orientation minus the display rotation in degrees, kept within 0..359. For
        // example, sensor 90 with the screen at ROTATION_90 (value 1) gives (90 - 90 + 360) % 360
        // = 0.
        return (info.orientation - rotation * 90 + 360) % 360;
    }

    private void takePicture() {
        if (mCamera == null || capturing) {
            return;
        }
        // Set before the capture starts, so a second tap during it returns early.
        capturing = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                capturing = false;
                // The preview stops after takePicture, so it is restarted before the photo is
                // decoded and reported.
                startPreview();
                // The bytes are the JPEG from the third callback slot; a failed decode gives null
                // and nothing is reported.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && jCameraLisenter != null) {
                    jCameraLisenter.captureSuccess(bitmap);
                }
            }
        });
    }

    private void startRecord() {
        if (mCamera == null) {
            return;
        }
        // The recorder uses the microphone, so without RECORD_AUDIO the recording is refused and
        // the error is reported instead.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (errorLisenter != null) {
                errorLisenter.AudioPermissionError();
            }
            return;
        }
        File dir = new File(saveVideoPath);
        dir.mkdirs();
        // Named after the current time in milliseconds, so each recording gets its own file under
        // saveVideoPath.
        videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can use it;
            // releaseRecorder locks it again.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders and their
            // settings, then the output file, then prepare and start. Moving a call across these
            // steps makes it throw.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncodingBitRate(mediaQuality);
            // Stores the same rotation as the preview in the file, so players show the video
            // upright.
            mRecorder.setOrientationHint(displayOrientation());
            mRecorder.setOutputFile(videoFile);
            mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
            // Start time for the duration that stopRecord reports.
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure releases the half-built recorder and relocks the camera, leaving
            // mRecorder null as though no recording had begun.
            releaseRecorder();
        }
    }

    /**
     * Ends the recording; with report, a finished video goes to the listener. A recording too
     * short to hold a frame makes stop() throw, and its file is dropped.
     */
    private void stopRecord(boolean report) {
        // Duration in milliseconds, measured from the recording's start to this call.
        long videoTime = System.currentTimeMillis() - recordStart;
        boolean finished;
        try {
            mRecorder.stop();
            finished = true;
        } catch (RuntimeException e) {
            finished = false;
            new File(videoFile).delete();
        }
        // Released whether stop succeeded or not; this also relocks the camera for preview and
        // pictures.
        releaseRecorder();
        if (report && finished && jCameraLisenter != null) {
            // Thumbnail of the finished file; createVideoThumbnail can return null, which is
            // passed on as it is.
            Bitmap firstFrame = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Images.Thumbnails.MINI_KIND);
            jCameraLisenter.recordSuccess(videoFile, firstFrame, videoTime);
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            // Takes back the camera that startRecord unlocked for the recorder.
            mCamera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mCamera != null) {
            // The preview needs a live surface; surfaceCreated restarts it when the surface comes
            // back.
            mCamera.stopPreview();
        }
    }
}
