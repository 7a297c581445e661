/*
 * Base activity for an expanding image preview. A thumbnail-sized ImageView is laid over the
 * screen where imageWidgetInfo places it, slid to the centre, then stretched by a spring until the
 * picture fills the screen width or height with its aspect kept. A second setShowimage call
 * reverses this: the scale springs back to 1, then the view slides to to_x/to_y. A subclass must
 * call findID and fill imageInfo and imageWidgetInfo before getValue, and can react through the
 * empty hooks.
 */
package cn.mr.venus.widget.imagepreview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.mr.venus.R;
import cn.mr.venus.utils.ImageLoaders;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseImageActivity extends AppCompatActivity{
    protected ImageView imageView;//图片
    protected ImageInfo imageInfo;//获取图片信息
    protected ImageWidgetInfo imageWidgetInfo;//获取视图信息
    public float screenWidth,scrennHeight;//屏幕宽、高
    private RelativeLayout mainView;
    private int statusBarHeight;//状态栏的高度
    private int titleBarHeight;//标题栏的高度
    private float tx,ty;//视图移动的值
    /**
     * size and size_h are the final X and Y scale factors, img_w/img_h are the thumbnail view's
     * size, and x_img_w/y_img_h are the fitted picture width and height.
     */
    private float size,size_h,img_w,img_h,x_img_w,y_img_h;//放大的比例、图片的宽、图片的高
    /**
     * With the default 0 the return slide ends at the laid-out spot, which is the thumbnail's
     * place set by the margins.
     */
    protected float to_x=0,to_y=0;//图片移动到
    public View waitingView;//等待视图
    private Toast mToast;
    //Spring的弹力系统一些基本动作
    private final Spring mSpring = SpringSystem.create()
            .createSpring()
            .addListener(new ExampleSpringListener());
    //获取此平台的屏幕宽，高
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        scrennHeight= dm.heightPixels;
        setToolbar(0xFF009688);
        //获取状态栏和标题栏的高度
        Rect rectgle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // statusBarHeight is the top of the visible frame, and titleBarHeight is the content
        // view's top minus that. For example, a content top of 144 under a 72 px status bar gives
        // 72.
        statusBarHeight= rectgle.top;
        int contentViewTop=
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        titleBarHeight= contentViewTop-statusBarHeight;
    }
    //设置状态栏颜色
    protected void setToolbar(int colorId){
        // On KitKat and later the status bar is made translucent so the tint from
        // SystemBarTintManager shows behind it; the status bar and the navigation bar get the same
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(colorId);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared; other window flags are kept.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    //绑定控件ID
    protected void findID() {
        mainView=(RelativeLayout)findViewById(R.id.MainView);//父容器
    }
    //视图展示过程
    protected void getValue(){
        imageView=new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置图片的填充样式
        ImageLoaders.setImg(imageInfo.url,imageView);//加载图片
        img_w=imageWidgetInfo.width;//获取原始视图的宽
        img_h=imageWidgetInfo.height;//获取原始视图的高
        // Width decides first. With a 1080 px screen, a 270×270 thumbnail and an 800×600 picture:
        // size = 4, y_img_h = 600·1080/800 = 810 and size_h = 3, so the view grows to 1080×810.
        size=screenWidth/img_w;//获取放大的比例
        y_img_h=imageInfo.height*screenWidth/imageInfo.width;//获取转换之后的图片高度
        size_h=y_img_h/img_h;
        //测试图片的高 大于 平台高度
        if(y_img_h>scrennHeight){
            size_h=scrennHeight/img_h;
            x_img_w=imageInfo.width*scrennHeight/imageInfo.height;
            size=x_img_w/img_w;
        }
        //动态添加视图
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)imageWidgetInfo.width, (int)imageWidgetInfo.height);//定义图片的显示
        imageView.setLayoutParams(params);
        // Left and top margins are the thumbnail's x and y, and right and bottom take the rest of
        // the screen. For example, x = 100 with width 270 on a 1080 px screen gives a right margin
        // of 710.
        params.setMargins((int)imageWidgetInfo.x,(int)imageWidgetInfo.y,(int)(screenWidth-(imageWidgetInfo.x+imageWidgetInfo.width)),(int)(scrennHeight-(imageWidgetInfo.y+imageWidgetInfo.height)));
        mainView.addView(imageView);
        // The full-screen waiting view starts hidden. It is added after imageView so it draws over
        // it when shown.
        waitingView=View.inflate(this,R.layout.waiting_view,null);
        waitingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsWaiting = new RelativeLayout.LayoutParams((int)screenWidth, (int)scrennHeight);
        waitingView.setLayoutParams(paramsWaiting);
        mainView.addView(waitingView);
        imageView.setVisibility(View.VISIBLE);
        //延迟启动
        Handler handler = new Handler();
        // The expansion starts 300 ms after the view is added.
        handler.postDelayed(new Runnable(){
            public void run() {
                setShowimage();
            }
        }, 300);
    }
    //移动视图
    protected void setShowimage(){
        //判断是否回位
        if (mSpring.getEndValue()==0){
            // The stiff spring (tension 170) makes the expansion quick and springy; the return
            // uses tension 1, so it is slow.
            mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(170, 5));
            // The offset moves the thumbnail's centre to the screen centre. For x = 100 and width
            // 270 on a 1080 px screen the centre is 235, so tx = 540 − 235 = 305.
            tx=(screenWidth/2)-(imageWidgetInfo.x+img_w/2)  ;//居中
            ty=(scrennHeight/2)-(imageWidgetInfo.y+img_h/2) ;//居中
            MoveView();
        }else {
            //开启回位程序
            mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(1, 5));
            // The end value 0 shrinks the scale back toward 1. The slide back is delayed 300 ms so
            // the shrink runs first.
            mSpring.setEndValue(0);
            //延迟后移回原位
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    MoveBackView();
                }
            }, 300);
        }
    }
    //一些数据操作方法
    public void InData(){

    }
    //初始化意图
    protected void initIntent(){}
    //初始化监听器
    protected void Listener(){}
    //监听弹力移动的效果
    private class ExampleSpringListener implements SpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            double value = spring.getCurrentValue();
            float scale = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, size);
            float scale_h = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, size_h);
            imageView.setScaleX(scale);
            imageView.setScaleY(scale_h);
            // EndSoring runs only when the value equals exactly 1.
            if (value==1){
                EndSoring();
            }
        }
        @Override public void onSpringActivate(Spring spring) {

        }
        @Override public void onSpringAtRest(Spring spring) {
        }
        @Override public void onSpringEndStateChange(Spring spring) {
        }
    }
    //结束弹力效果
    protected void EndSoring(){}
    //结束移动之后
    protected void EndMove(){}
    //移动的时候设置其他视图的透明度
    private void MoveView(){
        // Alpha jumps to 0.8 at once, then returns to 1 over 200 ms while the image slides to the
        // centre.
        ObjectAnimator mainViewA=ObjectAnimator.ofFloat(mainView,"alpha",0.8f).setDuration(0);
        mainViewA.start();
        mainView.setVisibility(View.VISIBLE);
        //动画结束后放大图片
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(imageView, "translationX", tx).setDuration(200),
                ObjectAnimator.ofFloat(imageView, "translationY", ty).setDuration(200),
                ObjectAnimator.ofFloat(mainView,"alpha",1f).setDuration(200)
        );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // FIT_XY fills the thumbnail bounds with the whole picture. size and size_h then
                // stretch it back to the picture's own aspect, for example 270×270 to 1080×810 for
                // an 800×600 image, so it is neither cropped nor distorted.
                if (imageInfo.hdurl==null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片的填充样式
                    mSpring.setEndValue(1);
                }else {
                    HDImageChange();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }
    //更换图片
    private void HDImageChange(){
        // The HD picture goes into the same view before the spring starts, so the expansion shows
        // the higher-resolution image.
        ImageLoaders.setImg(imageInfo.hdurl,imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片的填充样式
        mSpring.setEndValue(1);
    }
    //移动之前的位置
    private void MoveBackView(){
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(imageView, "translationX", to_x).setDuration(200),
                ObjectAnimator.ofFloat(imageView, "translationY", to_y).setDuration(200)
        );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // CENTER_CROP comes back as the slide starts, so the shrunk view shows the cropped
                // thumbnail look again.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置图片的填充样式
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                EndMove();
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }
    //将dip或dp值转换为px值，保证尺寸大小不变
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    //将px值转换为dip或dp值，保证尺寸大小不变
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
