package cn.mr.venus.widget.cameralibrary.lisenter;

import android.graphics.Bitmap;

/**
 * Results of JCameraView: a photo, a recorded video (its path, first frame and length in ms),
 * or the user leaving without either.
 */
public interface JCameraLisenter {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame, long videoTime);

    void quit();
}
