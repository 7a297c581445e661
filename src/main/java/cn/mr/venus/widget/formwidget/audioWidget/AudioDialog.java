/*
 * Wraps an AudioRecorderButton in an untitled dialog. The button's finish callback forwards the
 * seconds and file path to the registered AudioRecorderCallBack and then dismisses the dialog.
 */
package cn.mr.venus.widget.formwidget.audioWidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.mr.venus.widget.recordbutton.AudioRecorderButton;

/**
 * Dialog holding one AudioRecorderButton: a finished recording goes to the callback and closes
 * the dialog.
 */
public class AudioDialog extends Dialog {

    private AudioRecorderCallBack mCallBack;

    public AudioDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AudioRecorderButton button = new AudioRecorderButton(context);
        button.setFinishRecorderCallBack(new AudioRecorderButton.AudioFinishRecorderCallBack() {
            @Override
            public void onFinish(float seconds, String filePath) {
                if (mCallBack != null) {
                    mCallBack.recordFinish(seconds, filePath);
                }
                // Dismisses even without a callback, so a recording made while none is set is not
                // passed on.
                dismiss();
            }
        });
        setContentView(button);
    }

    /**
     * Can be set after construction, because mCallBack is read only when a recording finishes.
     */
    public void setFinishRecorderCallBack(AudioRecorderCallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface AudioRecorderCallBack {
        /**
         * @param audioTime length in seconds
         */
        void recordFinish(float audioTime, String audioPath);
    }
}
