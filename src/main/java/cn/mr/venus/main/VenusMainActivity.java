/*
 * Main screen that builds its bottom tabs from a cached permission list, then starts background
 * timers, the XMPP service and an update check. initPermission loads the cached permissions into
 * the menu lists and the permission map. getTabViews and getFragments turn the bottom-menu entries
 * into tabs and pages, and getCenterView makes the shop button. initData schedules three alarms
 * for TimerExecuteService, asks the server for the newest version and, if one is needed, offers a
 * download whose completion DownloadReceiver handles. Installing goes through a package-name and
 * signature check, and on Android O and later through the install-unknown-apps permission, with
 * results coming back via onActivityResult and the EasyPermissions callbacks.
 */
package cn.mr.venus.main;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.mr.venus.R;
import cn.mr.venus.cacheservice.CacheType;
import cn.mr.venus.cacheservice.JsonCacheService;
import cn.mr.venus.dto.ImageResDto;
import cn.mr.venus.dto.MobilePermissionDto;
import cn.mr.venus.dto.MobilePermsDto;
import cn.mr.venus.dto.UpdateInfoDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.PhoneUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.BottomTabView;
import cn.mr.venus.xmpp.core.XMPPService;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the install-permission request made in installApk
 * reports back to onPermissionsGranted or onPermissionsDenied.
 */
public class VenusMainActivity extends BottomTabBaseActivity implements EasyPermissions.PermissionCallbacks {
    private BaseFragment storeFragment;
    /**
     * When non-null, receives every activity result before this activity handles it, so a Cordova
     * plugin that launched another activity gets its answer here.
     */
    public static CordovaPlugin activityResultCallback;

    /**
     * Pages in the same order as the tabs built by getTabViews, with MineFragment appended last by
     * getFragments; the list is created in initPermission.
     */
    private List<BaseFragment> fragments;

    /**
     * Lookup from permission strings (page URLs and icon names) to fragment instances and image
     * resource holders, taken from CommonUtil.
     */
    private Map<String, Object> permissionInfo;

    /**
     * Must run before getTabViews and getFragments, which read fragments and
     * frameBottomPermissions that are only assigned here. When the cache has no permission JSON, a
     * toast is shown and both menu lists stay empty, so no regular tabs are built.
     */
    @Override
    protected void initPermission() {
        fragments = new ArrayList<BaseFragment>();
        String json = new JsonCacheService().queryCacheData(CacheType.Permission.name());
        if (StringUtils.isEmpty(json)) {
            ToastUtils.showStr("权限获取失败");
            frameBottomPermissions = new ArrayList<>();
            supenderPermissions = new ArrayList<>();
            permissionInfo = CommonUtil.getPermissionInfo();
            return;
        }
        // Non-empty cache text is parsed as MobilePermsDto, and the bottom and suspended menus
        // both come from its permissions object.
        MobilePermsDto mobilePermsDto = GsonUtils.getGson().fromJson(json, MobilePermsDto.class);
        frameBottomPermissions = mobilePermsDto.getPermissions().getFrameBottomMenu();
        supenderPermissions = mobilePermsDto.getPermissions().getSuspendedMenu();
        permissionInfo = CommonUtil.getPermissionInfo();
    }

    /**
     * Walks the bottom-menu permissions in order. For each entry of category FrameBottomMenu
     * except the shop code, it appends one fragment to fragments and one tab view to the result,
     * keeping tab i and fragment i in step.
     */
    @Override
    protected List<BottomTabView.TabItemView> getTabViews() {
        List<BottomTabView.TabItemView> views = new ArrayList<>();
        for (MobilePermissionDto permissionDto : frameBottomPermissions) {
            // 底部菜单权限，店铺(A18)除外
            if (permissionDto.getPermCategory() == PermissionEnum.FrameBottomMenu.getPermCategory()) {
                if ("A18".equals(permissionDto.getCode())) continue;
                // The page and the icon are both looked up by string key in permissionInfo; the
                // icon value supplies the unselected and selected image ids for the tab.
                BaseFragment baseFragment = (BaseFragment) permissionInfo.get(permissionDto.getPageUrl());
                ImageResDto imageResDto = (ImageResDto) permissionInfo.get(permissionDto.getIcon());
                fragments.add(baseFragment);
                views.add(new BottomTabView.TabItemView(this, permissionDto.getName(), R.color.tab_unpress_color, R.color.tab_press_color, imageResDto.getUnSelectedImgId(), imageResDto.getSelectedImgId()));
            }
        }
        return views;
    }

    /**
     * Appends MineFragment after the permission pages, so it sits at the last index, one past the
     * last tab built from permissions.
     */
    @Override
    protected List<BaseFragment> getFragments() {
        fragments.add(new MineFragment());
        return fragments;
    }

    /**
     * Returns the shop button for the middle of the bar, or null when no bottom-menu entry carries
     * code A18; if several entries do, the view built for the last one is returned.
     */
    @Override
    protected View getCenterView() {
        View centerView = null;
        // The click listener below captures this fresh map from CommonUtil, so the shop check runs
        // against this map at click time, not against the field.
        final Map<String, Object> permissionInfo = CommonUtil.getPermissionInfo();
        for (final MobilePermissionDto permissionDto : frameBottomPermissions) {
            // 筛店铺权限url
            if (permissionDto.getPermCategory() == PermissionEnum.FrameBottomMenu.getPermCategory()) {
                if (!"A18".equals(permissionDto.getCode())) continue;
                centerView = UIUtils.inflate(R.layout.centerview);
                centerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens ShopActivity only when the shop entry's page URL has a value in
                        // the map; otherwise a toast says the shop is not supported.
                        if (permissionInfo.get(permissionDto.getPageUrl()) != null) {
                            startActivity(new Intent(mContext, ShopActivity.class));
                        } else {
                            ToastUtils.showStr("店铺暂不支持");
                        }
                    }
                });
            }
        }
        return centerView;
    }

    @Override
    protected void initData() {
        // Order here: the three timers first, then XMPPService, the GPS prompt and finally the
        // asynchronous version check.
        startTaskAutoSignin();//自动签到
        startSendGps();//发送gps
        startObtainGps();
        startService(new Intent(mContext, XMPPService.class));
        prepareLocation();

        //版本检查
        Map<String, Object> params = new HashMap<>();
        // The server compares this installed version number with the newest one it has for type
        // android.
        params.put("version", PhoneUtils.getVersionNumber(this));
        params.put("type", "android");
        SendRequeUtil.getInstance().sendPostRequest("http://update-host.example/mobileMobileIndexMgmt/getNewestApkVersion.do", params, new ReqSuccess() {
            @Override
            public void success(Object data) {
                try {
                    // TypeToken keeps the generic argument, so Gson builds a ResponseData holding
                    // an UpdateInfoDto; malformed JSON is caught below and the update check is
                    // dropped without telling the user.
                    Type type = new TypeToken<ResponseData<UpdateInfoDto>>() {
                    }.getType();
                    ResponseData<UpdateInfoDto> appResp = GsonUtils.getGson().fromJson((String) data, type);
                    UpdateInfoDto dto = appResp.getData();
                    if (dto != null) {
                        // 是否需要重新下载
                        updateApp(dto);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
        }, this, false);

    }

    /**
     * 自动签到服务
     */
    private void startTaskAutoSignin() {
        // Each timer intent targets TimerExecuteService by class name. The action string also
        // serves as a boolean extra key and as the action extra, and firstInterval and interval
        // travel with the intent.
        Intent intent = new Intent();
        intent.setClassName(mContext, "cn.mr.venus.service.TimerExecuteService");
        String action = "task_auto_sign_in";
        intent.setAction(action);
        intent.putExtra(action, true);
        intent.putExtra("serviceClassName", "cn.mr.venus.service.TimerExecuteService");
        intent.putExtra("action", action);
        intent.putExtra("firstInterval", 1000);
        intent.putExtra("interval", 1000 * 30);//30秒签到一次
        // All three timers share request code 0, but their intents differ by action, so each gets
        // its own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras if this one already
        // exists.
        PendingIntent pi = PendingIntent.getService(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // Below API 19, setRepeating fires 1 s from now and then every 30000 ms. From API 19,
            // setWindow treats 30000 as the width of the delivery window, so delivery falls
            // between 1 s and 31 s from now.
            if (Build.VERSION.SDK_INT < 19) {
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000 * 30, pi);
            } else {
                manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000 * 30, pi);
            }
        }
    }

    /**
     * Same scheduling as startTaskAutoSignin, with action obtain_gps and a 10000 ms period, or a 1
     * s to 11 s delivery window on API 19 and above.
     */
    private void startObtainGps() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "cn.mr.venus.service.TimerExecuteService");
        String action = "obtain_gps";
        intent.setAction(action);
        intent.putExtra(action, true);
        intent.putExtra("serviceClassName", "cn.mr.venus.service.TimerExecuteService");
        intent.putExtra("action", action);
        intent.putExtra("firstInterval", 1000);
        intent.putExtra("interval", 1000 * 10);//10秒获取一次
        PendingIntent pi = PendingIntent.getService(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT < 19) {
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000 * 10, pi);
            } else {
                manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000 * 10, pi);
            }
        }
    }

    /**
     * 上传GPS
     */
    private void startSendGps() {
        // Action send_gps with a 50000 ms period: for example, the first fire comes at
        // elapsedRealtime + 1000 and the next at about + 51000. On API 19 and above the window
        // spans 1 s to 51 s.
        Intent intent = new Intent();
        intent.setClassName(mContext, "cn.mr.venus.service.TimerExecuteService");
        String action = "send_gps";
        intent.setAction(action);
        intent.putExtra(action, true);
        intent.putExtra("serviceClassName", "cn.mr.venus.service.TimerExecuteService");
        intent.putExtra("action", action);
        intent.putExtra("firstInterval", 1000);
        intent.putExtra("interval", 1000 * 50);//50秒发送一次
        PendingIntent pi = PendingIntent.getService(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT < 19) {
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000 * 50, pi);
            } else {
                manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000 * 50, pi);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Cordova plugin is told first. A return from the unknown-sources settings page then
        // retries installApk whatever the result code, and installApk asks for permission again if
        // it is still missing.
        Logger.d("Incoming Result. Request code = " + requestCode);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
        // 响应由于显示安装安装应用未知来源应用返回页面
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            installApk();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按返回键不退出，转入后台
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by sending the whole task to the background, so this activity
        // stays alive instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // 判断是否需要更新应用
    private void updateApp(final UpdateInfoDto updateInfoDto) {
        // Shows the prompt only when the server marks the update as needed; confirming starts the
        // download, and cancel just closes the dialog.
        if (updateInfoDto != null && updateInfoDto.isNeededDownload()) {
            AlertDialog.Builder b = new AlertDialog.Builder(VenusMainActivity.this);
            b.setTitle("应用更新");
            b.setMessage("有新版本，请确定更新");
            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadApp(updateInfoDto);
                }
            });
            b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            b.create();
            b.show();
        }
    }

    /**
     * 下载
     */
    private void downloadApp(UpdateInfoDto dto) {
        // The server's path is appended directly to the fixed host, so it needs its own leading
        // slash.
        String url = "http://update-host.example" + dto.getDownLoadUrl();
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // 设置文件路径和名称
        String newVersion = dto.getNewVersion();
        Logger.d(Environment.DIRECTORY_DOWNLOADS);
        // Saved in this app's external-files Downloads folder as iwaiqin_<version>.apk; for
        // example, version 3.2 gives iwaiqin_3.2.apk.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "iwaiqin_" + newVersion + ".apk");
        // The id returned by enqueue is handed to the receiver, which later queries the download
        // by that id. The receiver stays registered until installApp or onDestroy unregisters it.
        long downloadId = dm.enqueue(request);
        downloadReceiver = new DownloadReceiver(this, downloadId);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * The two request codes are kept distinct so onActivityResult and the EasyPermissions
     * callbacks can tell the settings-page return apart from the install-permission request.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 10020;
    private static final int INSTALL_PACKAGES_REQUESTCODE = 10010;


    /**
     * 打开 "安装未知来源应用" 权限设置页面
     */
    private void startInstallPermissionSettingActivity() {
        // Opened after the install permission is denied; the result comes back to onActivityResult
        // with GET_UNKNOWN_APP_SOURCES.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
    }


    /**
     * Registered once per download in downloadApp. On completion it looks up its own download id
     * and, if that download succeeded, launches the installer for the verified APK.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        private Context mContext;
        private long downloadId;
        private DownloadManager downloadManager;

        public DownloadReceiver(Context context, long downloadId) {
            mContext = context;
            this.downloadId = downloadId;
        }

        // 当监测到dm下载完成就触发onreceiver方法
        @Override
        public void onReceive(Context context, Intent intent) {
            // The manager is stored in a field because installApp uses it to query the status; a
            // notification click is only logged.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                ToastUtils.showStr("下载完成");
                Logger.d("下载完成");
                installApp(context);
            }
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                Log.i("updater", "下载中点击");
                Logger.d("下载中点击");
            }
        }

        private void installApp(Context context) {
            // The query filters by the stored id rather than by an id carried in the broadcast.
            // The cursor is kept in the activity field, and installApk also reads that field.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            cursor = downloadManager.query(query);
            if (cursor != null) {
                // Only STATUS_SUCCESSFUL leads to installation; paused, pending, running and
                // failed downloads are logged and nothing else happens.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            Log.i("updater", "下载暂停");
                            break;
                        case DownloadManager.STATUS_PENDING:
                            Log.i("updater", "下载等待");
                            Logger.d("下载等待");
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            Log.i("updater", "下载中");
                            Logger.d("下载中");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.i("updater", "下载成功");
                            Logger.d("下载成功");
                            try {
                                int index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                String uriString = cursor.getString(index);
                                // From Android N a file URI may not be passed to another app, so
                                // the path is wrapped in a FileProvider content URI and read
                                // access is granted to the installer.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (!StringUtils.isEmpty(uriString)) {
                                        String path = Uri.parse(uriString).getPath();
                                        // The installer is launched only if the downloaded archive
                                        // has this app's package name and signatures; otherwise a
                                        // verification-failed toast appears.
                                        if (hasSameSignature(path)) {
                                            File file = new File(path);
                                            Uri contentUri = FileProvider.getUriForFile(context, "com.aiwaiqin.ui.fileprovider", file);
                                            Intent install = new Intent(Intent.ACTION_VIEW);
                                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                            context.startActivity(install);
                                        } else {
                                            ToastUtils.showStr("安装包校验失败");
                                        }
                                    }
                                } else {
                                    // Below N, the local filename column gives a plain path that
                                    // goes straight into a file URI.
                                    int columnviindex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                                    String path = cursor.getString(columnviindex);
                                    if (hasSameSignature(path)) {
                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                                        context.startActivity(install);
                                    } else {
                                        ToastUtils.showStr("安装包校验失败");
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while reading the row or starting the installer is
                                // printed and swallowed, so the code after the switch still runs.
                                e.printStackTrace();
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Log.i("updater", "下载失败");
                            break;
                    }
                }
            }
            cursor.close();
            // Unregistering here means each receiver handles at most one completion broadcast.
            unregisterReceiver(this);
            // 已注销，onDestroy中不再重复注销
            downloadReceiver = null;
        }
    }

    /**
     * Only the GPS provider decides whether to prompt; when it is off, the user is offered the
     * location settings page.
     */
    public void prepareLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //判断GPS是否正常启动
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //判断网络是否正常开启
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps) {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialog.setMessage("为了更好的获取当前位置，请打开GPS定位功能");
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialog.setPositiveButton("确定", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // If no activity handles the location settings action, the same intent
                            // retries with the general settings action, and a second failure is
                            // ignored.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setAction(Settings.ACTION_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
            alertDialog.create().show();

        }
    }

    /**
     * Covers a download that never finished while the activity lived: the receiver is unregistered
     * here only while the field still holds it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Non-null only between registration in downloadApp and unregistration in installApp.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Download status row from the last installApp query, shared with installApk.
     */
    private Cursor cursor;


    /**
     * Hands the platform result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 安装应用
     */
    private void installApk() {
        // On Android O and later the install permission is checked first. Without it, a request is
        // made, and this method runs again from onPermissionsGranted or, after the settings page,
        // from onActivityResult.
        try {
            Logger.d("安装了");
            int index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String uriString = cursor.getString(index);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!StringUtils.isEmpty(uriString)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //先获取是否有安裝未知來源應用的權限
                        boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                        if (!haveInstallPermission) {//没有权限
                            EasyPermissions.requestPermissions(this, "需要安装权限", INSTALL_PACKAGES_REQUESTCODE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                        } else {
                            // With the permission present, this uses the same signature check and
                            // FileProvider launch as DownloadReceiver.installApp.
                            String path = Uri.parse(uriString).getPath();
                            if (hasSameSignature(path)) {
                                File file = new File(path);
                                Uri contentUri = FileProvider.getUriForFile(mContext, "com.aiwaiqin.ui.fileprovider", file);
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                mContext.startActivity(install);
                            } else {
                                ToastUtils.showStr("安装包校验失败");
                            }
                        }
                    }
                }
            } else {
                // Below N, the path comes from the local filename column and reaches the installer
                // as a file URI.
                int columnviindex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                String path = cursor.getString(columnviindex);
                if (hasSameSignature(path)) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    mContext.startActivity(install);
                } else {
                    ToastUtils.showStr("安装包校验失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验安装包与当前应用的包名及签名是否一致
     */
    private boolean hasSameSignature(String apkPath) {
        // An empty path fails at once, before PackageManager is touched.
        if (StringUtils.isEmpty(apkPath)) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            // Signatures are read from the APK file and from the installed package; an unreadable
            // archive, or missing signatures on either side, counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // Both the package name and the full signature arrays must match; Arrays.equals
            // compares element by element, so a different order or count fails.
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package cannot be found, the check returns false instead of
            // throwing.
            return false;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once the install permission is granted, installation is retried.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            installApk();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial sends the user to the unknown-sources settings page instead of giving up.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            startInstallPermissionSettingActivity();
        }
    }
}
