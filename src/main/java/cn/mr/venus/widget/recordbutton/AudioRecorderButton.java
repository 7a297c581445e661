/*
 * Records while held. ACTION_DOWN starts a MediaRecorder writing AMR-NB audio to a new file named
 * by the millisecond clock, and ACTION_UP or ACTION_CANCEL stops it. mRecorder is non-null only
 * while a recording runs, so stopRecord does nothing after a refused permission or a failed start.
 * The length is measured by the wall clock from start to release.
 */
package cn.mr.venus.widget.recordbutton;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;

/**
 * 按住说话. Records from the microphone while pressed; on release a recording of at least one
 * second is handed to the callback with its length in seconds and its file, a shorter one is
 * dropped.
 */
public class AudioRecorderButton extends AppCompatButton {

    /**
     * A recording of 999 ms is dropped and its file deleted. One of 1000 ms is kept.
     */
    private static final long MIN_RECORD_MS = 1000;

    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private AudioFinishRecorderCallBack mCallBack;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setFinishRecorderCallBack(AudioFinishRecorderCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecord();
                return true;
            // Every other action is consumed too, so the button keeps receiving the rest of the
            // gesture.
            default:
                return true;
        }
    }

    private void startRecord() {
        // This only checks the permission and never asks for it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "缺少录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        File dir = getContext().getExternalFilesDir("audio");
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "audio");
        }
        dir.mkdirs();
        mFile = new File(dir, System.currentTimeMillis() + ".amr");
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            // MediaRecorder needs this order: source, format, encoder and output file, then
            // prepare, then start.
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing and clearing the recorder makes the coming ACTION_UP a no-op.
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        setText("按住 说话");
        // Measured before stop(), which may take time.
        long duration = System.currentTimeMillis() - mStartTime;
        boolean stopped;
        try {
            // stop() throws a RuntimeException when no valid audio was captured, e.g. on a release
            // right after the press.
            mRecorder.stop();
            stopped = true;
        } catch (RuntimeException e) {
            stopped = false;
        }
        mRecorder.release();
        mRecorder = null;
        // A failed stop and a short recording are handled alike: the file is deleted and the same
        // message shown.
        if (!stopped || duration < MIN_RECORD_MS) {
            mFile.delete();
            Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCallBack != null) {
            // Milliseconds become fractional seconds, e.g. 2500 ms gives 2.5.
            mCallBack.onFinish(duration / 1000f, mFile.getAbsolutePath());
        }
    }

    public interface AudioFinishRecorderCallBack {
        void onFinish(float seconds, String filePath);
    }
}
