/*
 * Hosts the Cordova web app and its update and permission prompts. On creation it asks
 * SystemHttpService for a newer APK, loads cached data when an account is stored, picks the start
 * page from the "flag" intent extra, and prompts to turn on GPS. The update result comes back
 * through mHandler, which shows a confirm dialog. Confirming enqueues the APK with DownloadManager
 * and registers a DownloadReceiver holding that download id. When the download completes, the
 * receiver looks up its own id, opens the file with a view intent and unregisters itself;
 * onDestroy also tries to unregister it, catching any failure.
 */
package cn.mr.venus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.cacheservice.CacheService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.dto.UpdateInfoDto;
import cn.mr.venus.http.SystemHttpService;
import cn.mr.venus.service.VenusJobService;
import cn.mr.venus.utils.PhoneUtils;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    /**
     * Job id given to JobScheduler in testJob; scheduling again with the same id replaces the
     * pending job instead of adding a second one.
     */
    private static final int JOB_ID = 1;
    /**
     * Value of the "flag" extra from the launching intent; null means a plain launch with no
     * target page.
     */
    private String pageFlag;
    private SystemHttpService mSystemHttpService;
    /**
     * Set by downloadApp and read by onDestroy; it stays non-null after installApp unregisters the
     * receiver, so onDestroy may unregister it a second time.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Request code 12, shared by the request in onStart and the one in checkRunPermission, so
     * results from both arrive under the same code.
     */
    protected final static byte REQUEST_PERMISSION = 0xC;

    /**
     * Built without a Looper, so it binds to the thread that creates the activity, the main
     * thread, and update results are handled where a dialog can be shown; any message other than
     * GET_NEWEST_APK is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SystemHttpService.GET_NEWEST_APK:
                    // The service places the update info in msg.obj; a null value reaches
                    // updateApp, which then shows nothing.
                    UpdateInfoDto updateInfoDto = (UpdateInfoDto) msg.obj;
                    updateApp(updateInfoDto);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The service is given mHandler before the request is sent, because that handler is where
        // the newest-APK answer is delivered.
        mSystemHttpService = new SystemHttpService(this, mHandler);
        // Sends the installed version number; the answer arrives later as a GET_NEWEST_APK
        // message, not as a return value.
        mSystemHttpService.getNewestApk(PhoneUtils.getVersionNumber(this));
        AccountInfoModel accountInfo = AuthenService.getInstance().fetchCurrentAccount();
        // Cached data is only initialised when an account is already stored; without one the page
        // still loads.
        if (accountInfo != null) {
            Log.d("MainActivity", "userId = " + accountInfo.getUserId());
            CacheService.getInstance().initCacheData();
        }
        pageFlag = getIntent().getStringExtra("flag");
        Log.d("MainActivity", "pageFlag = " + pageFlag);
        // Routing: a null flag sets the splash screen preference and loads the launch URL, "main"
        // opens the tab route, "message" opens the bundled message page, and any other value falls
        // back to the launch URL.
        if (pageFlag == null) {
            preferences.set("splashscreen", "screen");
            if (TextUtils.isEmpty("")) {
                loadUrl(launchUrl);
            } else {
                loadUrl(launchUrl + "#/tab");
            }
        } else if ("main".equals(pageFlag)) {
            loadUrl(launchUrl + "#/tab");
        } else if ("message".equals(pageFlag)) {
            loadUrl("file:///android_asset/www/message.html");
        } else {
            loadUrl(launchUrl);
        }
        prepareLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every onStart, so any permission still denied is asked for again each time
        // the activity comes back to the foreground.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};
        List<String> needApplyPermission = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                    == PackageManager.PERMISSION_DENIED) {
                needApplyPermission.add(permission);
            }
        }
        // When all six are granted no request is made; otherwise only the denied ones go into a
        // single request.
        if (!needApplyPermission.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    needApplyPermission.toArray(new String[needApplyPermission.size()]), REQUEST_PERMISSION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void  onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // super.onDestroy runs first; if the receiver already unregistered itself,
            // unregisterReceiver throws IllegalArgumentException, which the catch below absorbs.
            super.onDestroy();
            if (downloadReceiver != null) {
                MainActivity.this.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the "message" flag changes the page for an activity that is already running; any
        // other flag leaves the current page, unlike the routing in onCreate.
        String flag = intent.getStringExtra("flag");
        if (flag != null && "message".equals(flag)) {
            loadUrl("file:///android_asset/www/message.html");
        }
    }

    public MobileLoginUserDto getUserInfo() {
        return UIUtils.getContext().getUserInfo();
    }

    /**
     * 检查权限
     */
    protected boolean checkRunPermission(String permission) {
        // Returns true at once when the permission is held; otherwise it starts an asynchronous
        // request and returns false, so the caller learns the outcome only from the later
        // permission callback with REQUEST_PERMISSION.
        int permissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                permission);

        List<String> needApplyPermission = new ArrayList<String>();
        if (permissionResult == PackageManager.PERMISSION_DENIED) {
            needApplyPermission.add(permission);
        } else {
            //表示有权限
            return true;
        }
        //授权
        String[] permissionArr = new String[needApplyPermission.size()];
        needApplyPermission.toArray(permissionArr);
        ActivityCompat
                .requestPermissions(MainActivity.this, permissionArr, REQUEST_PERMISSION);
        return false;
    }

    private void updateApp(final UpdateInfoDto updateInfoDto) {
        // The dialog appears only when the DTO exists and says a download is needed; the cancel
        // button just dismisses it.
        if (updateInfoDto != null && updateInfoDto.isNeededDownload()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("应用更新");
            builder.setMessage("有新版本，请确定更新");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadApp(updateInfoDto);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();
        }
    }

    private void downloadApp(UpdateInfoDto updateInfoDto) {
        // The relative path from the DTO is appended to a fixed host to form the full download
        // address.
        String downloadAddr = "https://venus.example" + updateInfoDto.getDownLoadUrl();
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadAddr);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置下载路径和文件名
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        String newVersion = updateInfoDto.getNewVersion();
        // Saved in the app's external files Downloads directory; for example a new version of 2.1
        // gives the file name iwaiqin_2.1.apk.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "iwaiqin_" + newVersion + ".apk");
        // 调用下载管理器
        long id = downloadManager.enqueue(request);
        //注册广播接收者，监听下载状态
        downloadReceiver = new DownloadReceiver(this, id);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Completion broadcasts are not filtered by id here, so onReceive runs for any finished
        // download and installApp narrows it down by id.
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * 准备gps定位
     */
    public void prepareLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The prompt depends only on the GPS provider; with GPS off it is shown even when network
        // location is on.
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGpsEnable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("为了更好的获取当前位置，请打开GPS定位功能");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the location source settings; if no activity handles that action it
                    // falls back to the general settings screen, and if that also fails the click
                    // does nothing.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e1) {

                        }
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Schedules VenusJobService as a periodic job with a 10000 ms interval under JOB_ID and shows
     * a toast when scheduling succeeds; JobScheduler needs API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void testJob() {
        ComponentName serviceComponentName = new ComponentName(this, VenusJobService.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(JOB_ID, serviceComponentName);
        jobBuilder.setPeriodic(10000);
        JobInfo jobInfo = jobBuilder.build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Toast.makeText(this, "job successly", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 安装APP广播接收者
     */
    private class DownloadReceiver extends BroadcastReceiver {
        /**
         * Fetched in onReceive before installApp runs, so installApp relies on being called from
         * onReceive.
         */
        private DownloadManager downloadManager;
        /**
         * Id returned by enqueue in downloadApp; it ties this receiver to one download row.
         */
        private long downloadId;
        private Context mContext;
        public DownloadReceiver(Context context, long downloadId) {
            // The context passed in is used to start the installer activity.
            mContext = context;
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //判断是否下载完成的广播
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                Toast.makeText(MainActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                installApp(context);
            }
            //判断是否是点击下载通知的广播
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                Log.i("venus", "下载中点击");
            }
        }

        private void installApp(Context context) {
            Uri uri = null;
            // Filters by the stored id; if no row comes back, uri stays null and nothing is
            // launched.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only a successful status sets a uri; paused, pending, running and failed just
                // log and leave uri null.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        Log.i("venus", "下载暂停");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Log.i("venus", "下载等待");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        Log.i("venus", "下载中");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //下载成功
                        Log.i("venus", "下载成功");
                        Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        uri = downloadManager.getUriForDownloadedFile(downloadId);
                        try {
                            String localFilename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            uri = Uri.parse("file://" + localFilename);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.i("venus", "下载失败");
                        break;
                }
            }
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The MIME type comes from DownloadManager, which recorded the type set in
                // downloadApp.
                String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                Log.i("venus", "mimeType " + mimeType);
                intent.setDataAndType(uri, mimeType);
                mContext.startActivity(intent);
            }
            cursor.close();
            // After handling one completion broadcast the receiver removes itself, so later
            // downloads do not trigger it again.
            unregisterReceiver(this);
        }
    }
}
