/*
 * Shows short toasts through one shared instance that reuses a single Toast, so a new message
 * replaces the shown text instead of queuing another toast.
 */
package cn.mr.venus.widget.filepicker;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtil {

    private static ToastUtil mInstance;
    private Toast mToast;
    private static WeakReference<Context> mContext;

    /**
     * 获得ToastUtil实例对象
     * */
    public static ToastUtil getInstance(Context context) {
        // A new instance, with no Toast yet, is made on first use or once the weakly held context
        // is gone; otherwise the argument is ignored.
        if (mInstance == null || mContext.get() == null) {
            mInstance = new ToastUtil(context);
        }
        return mInstance;
    }

    private ToastUtil(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    /**
     * 显示toast
     * */
    public void showToast(String content){
        // The first call builds the Toast from the held context; later calls only swap its text
        // and reset its duration.
        if (mToast == null) {
            mToast = Toast.makeText(mContext.get(),content, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 显示toast
     * */
    public void showToast(int content){
        showToast(mContext.get().getResources().getString(content));
    }

    /**
     * cancel toast
     * */
    public void cancelToast(){
        if(mToast != null){
            mToast.cancel();
        }
    }
}
