/*
 * Holds process-wide state for the app: the Application instance, a set of bit flags, the app's
 * visibility and its active activity. Changes to these are published through the shared
 * GlobalIntent. getApplication falls back to reflection on ActivityThread when the constructor has
 * not yet stored the instance. Visibility is recomputed by refreshVisibility, which merges
 * repeated requests and runs on the main handler. registerVisibilityChanged connects screen
 * broadcasts and activity lifecycle callbacks to it, or a one-second polling runnable below API
 * 14. Helpers for package info, data paths, debuggable checks and private files use the same
 * instance.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzWindow;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

@SuppressLint("NewApi")
public class DzApplication extends Application {

    /**
     * Hidden means no app view is visible, Visible means the app shows on an unlocked screen, and
     * Locked means the app shows but the keyguard is up or the screen is off.
     */
    public enum Visibility {
        Hidden, Visible, Locked
    };

    /**
     * Message codes sent through GlobalIntent: flag changes carry the added and removed bits,
     * visibility changes carry the new Visibility, and activity changes carry the new Activity.
     */
    public static final int WhatGI_FlagsChanged = 1;
    public static final int WhatGI_VisibilityChanged = 2;
    public static final int WhatGI_ActActivityChanged = 3;

    public static final DzLog Log = DzLog.getLog("DzApplication");

    public static final ProcessIntent GlobalIntent = new ProcessIntent();
    /**
     * LOCK is the same object as GlobalIntent, so synchronizing on either one takes the same
     * monitor.
     */
    public static final Object LOCK = GlobalIntent;
    /**
     * Volatile so reads see the latest value; every read-modify-write still runs under LOCK.
     */
    protected static volatile int sFlags;

    /**
     * Starts as Visible until the first refresh computes the real state.
     */
    protected static Visibility sVisibility = Visibility.Visible;
    protected static Activity sActiveActivity;
    protected static Application sApp;

    /**
     * On a reflection failure nothing is cached and null is returned, so the next call tries
     * again.
     */
    public static Application getApplication() {
        if (sApp == null) {
            try {
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Method method = DzClass.getMethod(cls, "currentApplication", null);
                if (method == null) {
                    Log.e("Get method android.app.ActivityThread.currentApplication failed!");
                } else {
                    Application app = (Application) method.invoke(null);
                    sApp = app;
                }
            } catch (ClassNotFoundException e) {
                Log.e("ClassNotFoundException: android.app.ActivityThread");
            } catch (Throwable t) {
                Log.e("", "DzApplication.getApplication() failed for %s", t.toString());
            }
        }

        return sApp;
    }

    public static Context getContext() {
        return getApplication();
    }

    /**
     * For external storage, the app path string resource (or app_name if it is empty) is appended
     * to the external storage root. Any exception falls back to the internal files directory. For
     * internal storage, Context.getDir creates a private directory named "app_data".
     */
    public static String getDataPath(boolean external) {
        String strPath = null;
        if (external) {
            try {
                String strAppPath = DzResource.getString(R.string.DzCommon_app_path);
                if (TextUtils.isEmpty(strAppPath)) {
                    strAppPath = DzResource.getString(R.string.app_name);
                }
                String strExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                strPath = DzFile.getSafePath(strExternalPath) + strAppPath;
            } catch (Throwable t) {
                strPath = getContext().getFilesDir().getAbsolutePath();
            }
        } else {
            strPath = getContext().getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
        }
        strPath = DzFile.getSafePath(strPath);
        return strPath;
    }

    public static PackageInfo getPackageInfo() {
        return getPackageInfo(getContext());
    }

    public static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        return getPackageInfo(context, context.getPackageName());
    }

    public static PackageInfo getPackageInfo(String strPackageName) {
        return getPackageInfo(null, strPackageName);
    }

    /**
     * Returns null for an empty name, when no context can be found, or for an unknown package
     * (which is logged). The flags are 0, so signatures are not filled in.
     */
    public static PackageInfo getPackageInfo(Context context, String strPackageName) {
        PackageInfo info = null;

        if (TextUtils.isEmpty(strPackageName)) {
            return null;
        }

        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) {
                return null;
            }
        }

        PackageManager pm = context.getPackageManager();

        try {
            info = pm.getPackageInfo(strPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", strPackageName);
        }

        return info;
    }

    /**
     * With the code the result is "versionName(versionCode)", for example "1.2(12)". Without
     * package info it is null.
     */
    public static String getVersion(boolean bWithCode) {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return null;
        }

        if (!bWithCode) {
            return info.versionName;
        } else {
            return info.versionName + "(" + info.versionCode + ")";
        }
    }

    /**
     * 判断应用程序是否可见
     */
    public static boolean isAppVisible() {
        // Delegates to the active view info from DzWindow; when there is no active view the app
        // counts as not visible.
        DzWindow.ViewInfo info = DzWindow.getActiveViewInfo();
        if (info != null) {
            return info.mAppVisible;
        } else {
            return false;
        }
    }

    public static Visibility getVisibility() {
        return sVisibility;
    }

    /**
     * 检查手机是否支持低功耗蓝牙模块
     */
    public static boolean isSupportBLE() {
        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        return getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 检查标志
     */
    public static boolean hasFlag(int flag) {
        // True only if every bit of flag is set: sFlags 0b0101 with flag 0b0110 gives false.
        synchronized (LOCK) {
            return (sFlags & flag) == flag;
        }
    }

    /**
     * 设置标志
     */
    public static void setFlag(int flag) {
        synchronized (LOCK) {
            int oldFlags = sFlags;
            sFlags |= flag;
            if (oldFlags != sFlags) {
                // The second argument holds only the newly set bits: old 0b0101 with flag 0b0011
                // gives new 0b0111, so it sends 0b0010. Nothing is sent when no bit changes, and
                // the broadcast goes out while LOCK is held.
                GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, ~oldFlags & sFlags, 0);
            }
        }
    }

    /**
     * 重置标志
     */
    public static void resetFlag(int flag) {
        synchronized (LOCK) {
            int oldFlags = sFlags;
            sFlags &= ~flag;
            if (oldFlags != sFlags) {
                // The third argument holds the cleared bits: old 0b0111 with flag 0b0110 gives new
                // 0b0001, so it sends 0b0110.
                GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, 0, oldFlags & ~sFlags);
            }
        }
    }

    /**
     * 判断应用程序是否可调试
     */
    public static boolean isDebuggable() {
        // Checks sApp directly, without the reflection fallback, so this returns false until the
        // instance has been stored.
        if (sApp == null) {
            return false;
        }

        // The checks run in order (manifest flag, string config, then signing certificate) and the
        // first true result wins.
        if (isAppInfoDebuggable()) {
            return true;
        }

        if (isStringDebuggable()) {
            return true;
        }

        if (isSignKeyDebuggable()) {
            return true;
        }

        return false;
    }

    /**
     * 判断清单文件中定义的可调试属性
     */
    public static boolean isAppInfoDebuggable() {
        if (sApp == null) {
            return false;
        }

        try {
            ApplicationInfo info = sApp.getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    /**
     * 判断是否配置字符串资源为可调试
     */
    public static boolean isStringDebuggable() {
        if (sApp == null) {
            return false;
        }

        return DzConfig.getBool(R.string.DzCommon_debuggable);
    }

    /**
     * Subject of the certificate in the Android SDK's default debug keystore; builds signed with
     * it count as debuggable.
     */
    protected static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * 通过证书判断当前APP是否为调试模式
     */
    public static boolean isSignKeyDebuggable() {
        if (sApp == null) {
            return false;
        }
        try {
            // Each signature is parsed as an X.509 certificate and its subject is compared with
            // DEBUG_DN. Any exception, such as a null signatures array, makes the result false.
            PackageInfo packageInfo = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = packageInfo.signatures;
            for (int i = 0; i < signatures.length; i++) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()));

                if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // Ignore this error.
        }
        return false;
    }

    /**
     * Reads the whole private file in one buffer sized by available() and decodes it as UTF-8. An
     * empty name, a missing file or any failure returns null.
     */
    public static String loadPrivateFile(String strFileName) {
        if (TextUtils.isEmpty(strFileName)) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = getContext().openFileInput(strFileName);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            // Cleared after a successful close so the cleanup below skips it.
            fis = null;
            return new String(data, "utf-8");
        } catch (Throwable t) {

        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Throwable t2) {
            }
        }
        return null;
    }

    /**
     * MODE_PRIVATE replaces any earlier contents. Null content returns false, while empty content
     * writes an empty file and returns true. The finally block closes the stream on both success
     * and failure.
     */
    public static boolean savePrivateFile(String strFileName, String strContent) {
        if (TextUtils.isEmpty(strFileName) || strContent == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = getContext().openFileOutput(strFileName, Context.MODE_PRIVATE);
            fos.write(strContent.getBytes("utf-8"));
            return true;
        } catch (Throwable t) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t2) {
                }
            }
        }

        return false;
    }

    /**
     * Storing the instance here means later getApplication calls need no reflection.
     */
    public DzApplication() {
        super();
        sApp = this;
        Log.d("Application initialized.");
    }

    /**
     * Set once registration has started and never cleared, so repeated calls register nothing
     * twice.
     */
    protected static boolean sVisibilityRegistered = false;
    /**
     * True while a refresh is queued; refreshVisibility uses it to drop extra requests.
     */
    protected static boolean sRefreshVisibility = false;
    /**
     * Created only below API 14, where lifecycle callbacks are missing. It polls visibility and
     * posts itself again every 1000 ms.
     */
    protected static Runnable sRefreshVisibilityRunnable = Build.VERSION.SDK_INT >= 14 ? null : new Runnable() {
        @Override
        public void run() {
            refreshVisibility(20);
            // 每1秒刷新一次！
            DzHandler.getMainHandler().postDelayed(this, 1000);
        }
    };

    /**
     * The handler is added as a GlobalIntent receiver, so it gets the flag, visibility and
     * activity messages.
     */
    public static void registerVisibilityChanged(Handler handler) {
        // 注册可见性处理器
        registerVisibilityChanged();

        // 注册广播接收者
        GlobalIntent.registerReceiver(handler);
    }

    public static void registerVisibilityChanged() {
        // The check and the set share one lock so concurrent callers register only once. Without
        // an application the flag stays false, so a later call can try again.
        synchronized (LOCK) {
            if (sVisibilityRegistered) {
                return;
            }

            if (getApplication() == null) {
                return;
            }
            sVisibilityRegistered = true;
        }
        // Screen on, screen off and user present (unlock) each ask for a refresh 20 ms later.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getApplication().registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Log.vEnabled()) {
                    Log.v("On screen action: " + intent.getAction());
                }
                refreshVisibility(20);
            }
        }, filter);

        // 显示的属性回调处理！
        if (Build.VERSION.SDK_INT >= 14) {
            // Start, resume, pause and stop each ask for a refresh; create, destroy and save-state
            // do not change visibility here.
            getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
            });
        } else if (sRefreshVisibilityRunnable != null) {
            DzHandler.getMainHandler().postDelayed(sRefreshVisibilityRunnable, 20);
        }
    }

    /**
     * Screen off gives Hidden; screen on with the keyguard up gives Locked; otherwise Visible.
     */
    public static Visibility getScreenVisibility() {
        PowerManager pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            KeyguardManager km = (KeyguardManager) getApplication().getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
                return Visibility.Locked;
            } else {
                return Visibility.Visible;
            }
        } else {
            return Visibility.Hidden;
        }
    }

    /**
     * While a refresh is queued, further calls are dropped along with their delays. For example,
     * the 2000 ms refresh from onCreate makes a 20 ms request made during that wait do nothing, so
     * a burst of callbacks leads to one recomputation.
     */
    public static void refreshVisibility(long dalayMillis) {
        synchronized (LOCK) {
            if (sRefreshVisibility) {
                return;
            }
            sRefreshVisibility = true;
        }

        DzHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    // The flag is cleared before computing, so a request that arrives during this
                    // run queues a fresh one.
                    sRefreshVisibility = false;
                }

                try {
                    // A hidden app stays Hidden whatever the screen does. A visible app on a
                    // screen that is off or locked becomes Locked, because anything other than
                    // Visible from getScreenVisibility maps to Locked.
                    Visibility visibility = !isAppVisible() ? Visibility.Hidden : (getScreenVisibility() == Visibility.Visible ? Visibility.Visible : Visibility.Locked);
                    if (visibility != sVisibility) {
                        sVisibility = visibility;
                        if (Log.dEnabled()) {
                            Log.d("Application's visibility is changed to " + visibility);
                        }
                        // Broadcast only when the value actually changes.
                        GlobalIntent.sendBroadcast(WhatGI_VisibilityChanged, visibility);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Runs in its own try block, so a failure in the visibility step does not stop
                    // active-activity tracking.
                    Activity actActivity = DzWindow.getActiveActivity();
                    if (actActivity != sActiveActivity) {
                        sActiveActivity = actActivity;
                        if (Log.dEnabled()) {
                            Log.d("Active activity is changed to " + actActivity);
                        }
                        GlobalIntent.sendBroadcast(WhatGI_ActActivityChanged, actActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, dalayMillis);
    }

    @Override
    public void onCreate() {
        // The log level is set up before super.onCreate so the following log calls use it.
        DzLog.initDefaultLogLevel();
        super.onCreate();
        Log.d("Application onCreate()");

        DzCrashHandler.install();

        // 2000ms后刷新应用程序的显示和隐藏。
        refreshVisibility(2000);

        // The delayed refresh is queued first, so the refreshes asked for by registration's
        // callbacks within those 2000 ms are dropped until it runs.
        registerVisibilityChanged();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("Application onLowMemory()");
    }

    @Override
    public void onTerminate() {
        Log.d("Application onTerminate()");
        super.onTerminate();
    }
}
