/*
 * A dialog that shows a payment QR image fetched from the attachment download endpoint. The
 * constructor inflates the layout and configures the window before setting the content. onCreate
 * centres the window and stretches it to screen width. showRcCode downloads the image with the
 * given parameters, decodes it off the main thread and puts it in the image view.
 */
package cn.mr.venus.ordertaskpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.mr.venus.R;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 显示收款二维码的dialog
 */
public class PayCodeDialog extends Dialog {


    private Context context;
    ImageView ivPayCode;

    /**
     * Only this constructor stores context, which onCreate casts to Activity to measure the
     * screen, so it must be given an Activity.
     */
    public PayCodeDialog(Context context) {
        this(context, R.style.navigation_select_dialog);
        this.context = context;
    }


    public PayCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
        View contentView = UIUtils.inflate(R.layout.dialog_pay_code);
        this.ivPayCode = (ImageView) contentView.findViewById(R.id.iv_pay_code);
        setCancelable(true);
        // The back key closes the dialog, but a tap outside does not.
        setCanceledOnTouchOutside(false);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog width is taken from the host activity's screen width.
        layoutParams.width = UIUtils.getScreenWidth((Activity) context);
        window.setAttributes(layoutParams);
    }


    public void showRcCode(Map<String, Object> params) {
        new MyHttpBuilder("http://app-server.example/attachment/mobile/attQuery/loadFile.do")
                .tag(this)
                .objParams(params)
                .Obdownload()
                .map(new Func1<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap call(ResponseBody body) {
                        try {
                            // Decoding runs on the io scheduler, and the body is closed in finally
                            // even if decoding throws. If the bytes are not an image, decodeStream
                            // returns null and the view receives null.
                            return BitmapFactory.decodeStream(body.byteStream());
                        } finally {
                            body.close();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        ivPayCode.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Download or decode failures are shown as a toast of the exception
                        // message.
                        ToastUtils.showStr(throwable.getMessage());
                    }
                });
    }
}
