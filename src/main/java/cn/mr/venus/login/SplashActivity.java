/*
 * Shows the welcome screen, restores a cached login if there is one, and asks for location,
 * storage and phone-state permissions. After a two-second delay it opens the main screen or the
 * login screen. When an account is cached, its user database, global user info and cache data are
 * loaded before the permission check, and the same accountInfo later picks the next screen.
 */
package cn.mr.venus.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.cacheservice.CacheService;
import cn.mr.venus.cacheservice.CacheType;
import cn.mr.venus.cacheservice.JsonCacheService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.main.VenusMainActivity;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 欢迎页
 */
@SuppressWarnings("all")
public class SplashActivity extends BaseVenusActivity implements EasyPermissions.PermissionCallbacks{
    private View splash;
    private String[] needPermissions;
    private static final int RC_LOCATION = 273;

    //本地缓存的用户登录信息
    private AccountInfoModel accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splash = findViewById(R.id.splash);
        // A non-null account decides both this restoration and the later jump to the main screen
        // instead of login.
        accountInfo = AuthenService.getInstance().fetchCurrentAccount();
        if(accountInfo != null){
            //初始化db
            AuthenService.getInstance().initUserDataDb(accountInfo.getUserId());
            //用户信息 写入全局变量
            String loinstr = new JsonCacheService().queryCacheData(CacheType.UserInfo.name());
            // The cached UserInfo JSON is parsed into MobileLoginUserDto and stored on the context
            // returned by UIUtils.getContext().
            UIUtils.getContext().setLoginUserInfo(GsonUtils.getGson().fromJson(loinstr, MobileLoginUserDto.class));
            //初始化缓存数据
            CacheService.getInstance().initCacheData();
        }
        //检查权限
        checkPremission();
    }

    private void checkPremission() {
        needPermissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
        // If all five permissions are already held, the delayed jump starts at once; otherwise the
        // system's answer comes back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, needPermissions)) {
            //已有权限
            skipActivity();
        } else {
            //没有权限，申请权限
            EasyPermissions.requestPermissions(this, "示例应用需要定位权限", RC_LOCATION, needPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted,
        // onPermissionsDenied or both.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //权限被允许; on a partial grant onPermissionsDenied moves on
        if (perms.size() == needPermissions.length) {
            skipActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //权限被禁止
        ToastUtils.showStr("定位功能所需权限被禁止");
    // A denial still moves on, so the app opens without the permissions and only the toast reports
    // it.
    skipActivity();
    }

    /**
     * 跳转activity
     */
    private void skipActivity() {

        // Posting on the splash view with a 2000 ms delay keeps the welcome screen visible; finish
        // then removes it from the back stack, so Back does not return here.
        splash.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否登录
                if(accountInfo !=null ){
                    startActivity(new Intent(mContext,VenusMainActivity.class));
                }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                finish();
            }
        }, 2000);

    }
}
