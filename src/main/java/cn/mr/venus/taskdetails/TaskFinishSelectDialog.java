/*
 * Bottom-anchored, screen-wide dialog offering finish, not-finish and cancel choices for a task
 * target. The constructor inflates the layout and wires the buttons. The two choice buttons call
 * the TargetFinishStatus listener and then dismiss, and do nothing while no listener is set.
 * Cancel only dismisses.
 */
package cn.mr.venus.taskdetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.mr.venus.R;
import cn.mr.venus.utils.UIUtils;

public class TaskFinishSelectDialog extends Dialog {

    private Button mBtnTargetFinish;
    private Button mBtnTargetUnFinish;
    private Button mBtnTargetCancle;
    private Context context;

    /**
     * Set this before the dialog is shown; while it is null, the two choice buttons neither notify
     * nor close the dialog.
     */
    private TargetFinishStatus onTargetFinishStatusListener;
    public void setOnTargetFinishStatusListener(TargetFinishStatus onTargetFinishStatusListener) {
        this.onTargetFinishStatusListener = onTargetFinishStatusListener;
    }

    public TaskFinishSelectDialog(Context context) {
        // onCreate casts the stored context to Activity, so the context must be an Activity.
        this(context, R.style.navigation_select_dialog);
    }

    public TaskFinishSelectDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View contentView = UIUtils.inflate(R.layout.dialog_task_finish_status);
        mBtnTargetFinish = contentView.findViewById(R.id.btn_dtfs_targetfinish);
        mBtnTargetUnFinish = contentView.findViewById(R.id.btn_dtfs_targetunfinish);
        mBtnTargetCancle = contentView.findViewById(R.id.btn_dtfs_targetcancle);
        // The back key and touches outside dismiss the dialog without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initListener();
        // requestWindowFeature must come before setContentView, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentView);
    }

    private void initListener() {
        mBtnTargetFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onTargetFinishStatusListener != null) {
                    onTargetFinishStatusListener.targetFinish();
                    dismiss();
                }
            }
        });

        mBtnTargetUnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onTargetFinishStatusListener != null) {
                    onTargetFinishStatusListener.targetUnFinish();
                    dismiss();
                }
            }
        });

        mBtnTargetCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Window m = this.getWindow();
        WindowManager.LayoutParams attr = m.getAttributes();
        // The width is taken from the screen so the dialog spans it edge to edge, while the
        // gravity set above pins it to the bottom.
        attr.width = UIUtils.getScreenWidth((Activity) context);
        getWindow().setAttributes(attr);
    }

    /**
     * Callback for the two choices; each method runs before the dialog dismisses.
     */
    public interface TargetFinishStatus {

        void targetFinish();
        void targetUnFinish();

    }
}
