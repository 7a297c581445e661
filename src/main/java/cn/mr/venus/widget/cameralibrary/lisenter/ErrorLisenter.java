package cn.mr.venus.widget.cameralibrary.lisenter;

/**
 * Failures of JCameraView: the camera could not be opened, or recording lacks the microphone.
 */
public interface ErrorLisenter {
    void onError();

    void AudioPermissionError();
}
