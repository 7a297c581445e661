/*
 * Drives the shop sign-up screen: the user enters shop name, contact, phone, verification code,
 * password and product categories. The address is prefilled by a one-shot AMap location or picked
 * in AddOrLookAddressActivity. A tap on the register button first posts the phone and code to the
 * verification endpoint, and only that request's success callback runs registerStore, which checks
 * the fields locally and posts the form. Categories are fetched when first needed, split into
 * service and physical lists, and shown in CategorySelectDialog, whose callback fills dataIdList
 * for the request. Fetching a code disables its button and starts a 60-second Timer countdown that
 * re-enables it.
 */
package cn.mr.venus.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dto.ProductCategoryDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.formwidget.coordinateWidget.AddOrLookAddressActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我要开店的activity
 */
@SuppressWarnings("all")
public class ShopLoginActivity extends BaseVenusActivity {
    private EditText etShopName, etShopContact, etShopContactPhone, etVerifyCode, etShopPwd;
    private TextView tvShopAddress, tvCategory;
    private ImageView ivShopAddress, ivSelePdCategory;
    private CheckBox cbUserSystem;
    private Button btnGetVerifyCode, btnRegisterStore;
    /**
     * Character caps enforced by the text watchers below; the two password limits are instead
     * checked only when registering.
     */
    private static final int CONTACT_MAX_NUM = 20;
    private static final int SHOP_NAME_MAX_NUM = 20;
    private static final int CONTACT_PHONE_MAX_NUM = 11;
    private static final int PWD_MIN_NUM = 6;
    private static final int PWD_MAX_NUM = 12;
    private List<ProductCategoryDto> categoryList;//所有的商品类目
    private List<ProductCategoryDto> serviceCategoryList = new ArrayList<>();//服务类的商品类目
    private List<ProductCategoryDto> physicalCategoryList = new ArrayList<>();//实体类的商品类目
    private CategorySelectDialog categorySelectDialog;
    /**
     * Address sent on registration; set by the location callback or by the address picker's
     * result, whichever arrives last.
     */
    private GeoPoint mGeoPoint;
    private ProgressDialog progressDialog;
    /**
     * Countdown timer and its task; stopTimer nulls both so the next startTimer builds fresh ones,
     * since a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Category dataIds from the latest dialog selection; null until the user picks something, and
     * registerStore refuses to submit without them.
     */
    private List<String> dataIdList;
    /**
     * Seconds left in the verify-code countdown, changed only inside the runOnUiThread block.
     */
    private int timess;
    private AMapLocationClientOption mLocationOption;
    /**
     * Province and city sent with registration, always set together with mGeoPoint.
     */
    private String province;
    private String city;
    //声明AMapLocationClient类对象
    private AMapLocationClient aMapLocationClient;
    //声明AMapLocationListener监听定位地址结果
    public MyLocationListenner locationListensr = new MyLocationListenner();
    private StringBuilder sb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_login);
        // Views must be bound before listeners attach to them, and initData's location callback
        // writes into tvShopAddress.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        etShopName = (EditText) findViewById(R.id.et_shop_name);
        etShopContact = (EditText) findViewById(R.id.et_shop_contact);
        etShopContactPhone = (EditText) findViewById(R.id.et_shop_contact_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        btnGetVerifyCode = (Button) findViewById(R.id.btn_get_verify_code);
        etShopPwd = (EditText) findViewById(R.id.et_shop_pwd);
        tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
        ivShopAddress = (ImageView) findViewById(R.id.iv_shop_address);
        ivSelePdCategory = (ImageView) findViewById(R.id.iv_select_industry);
        tvCategory = (TextView) findViewById(R.id.tv_industry);
        cbUserSystem = (CheckBox) findViewById(R.id.cb_use_system);
        btnRegisterStore = (Button) findViewById(R.id.tv_register_shop);
    }

    private void initListener() {
        ivSelePdCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // categoryList is empty until listProductCategories succeeds, so the first tap
                // fetches and the fetch's success opens the dialog; later taps reuse the filled
                // lists, and a failed fetch leaves the list empty so the next tap tries again.
                if (categoryList.size() == 0) {
                    listProductCategories();//所有的商品类目
                } else {
                    showChooseDialog();
                }
            }
        });

        ivShopAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择编辑位置，查看位置点
                Intent intent = new Intent(mContext, AddOrLookAddressActivity.class);
                intent.putExtra("coordinate_value", 0);
                // The current address text is passed so the picker can show it; request code 200
                // is what onActivityResult matches.
                intent.putExtra("addressText", tvShopAddress.getText().toString().trim());
                startActivityForResult(intent, 200);
            }
        });

        btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        //注册店铺
        btnRegisterStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先调校验验证码的接口，在注册
                validateVerifyCode();
            }
        });

        // Caps the shop name by deleting the character just before the cursor once the limit is
        // passed: typing a 21st character at the end gives selectionStart 21, and delete(20, 21)
        // trims the text back to 20.
        etShopName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etShopName.getSelectionStart();
                selectionEnd = etShopName.getSelectionEnd();
                if (temp.length() > SHOP_NAME_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText re-enters this watcher, but the text is then within the cap, so
                    // nothing more is deleted.
                    etShopName.setText(s);
                    etShopName.setSelection(tempSelection);
                }
            }
        });

        // Same truncation as the shop name watcher, with a 20-character cap for the contact.
        etShopContact.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etShopContact.getSelectionStart();
                selectionEnd = etShopContact.getSelectionEnd();
                if (temp.length() > CONTACT_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etShopContact.setText(s);
                    etShopContact.setSelection(tempSelection);
                }
            }
        });

        // Same truncation again, here capping the phone number at 11 characters.
        etShopContactPhone.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etShopContactPhone.getSelectionStart();
                selectionEnd = etShopContactPhone.getSelectionEnd();
                if (temp.length() > CONTACT_PHONE_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etShopContactPhone.setText(s);
                    etShopContactPhone.setSelection(tempSelection);
                }
            }
        });
    }

    private void showChooseDialog() {
        // The dialog is built once and handed the two category lists; later calls only show it
        // again.
        if (categorySelectDialog == null) {
            categorySelectDialog = new CategorySelectDialog(mContext);
            categorySelectDialog.setPhysicalCategoryList(physicalCategoryList);
            categorySelectDialog.setServiceCategoryList(serviceCategoryList);
        }
        categorySelectDialog.show();
        // The callback is set anew on each show. Every selection rebuilds dataIdList and the label
        // from scratch, physical categories first and then service ones, each with its own prefix
        // and a separator; the final trim removes only the trailing space.
        categorySelectDialog.setSelectItemCallback(new CategorySelectDialog.SelectItemCallback() {
            @Override
            public void selectItemList(List<ProductCategoryDto> serviceProductCategories, List<ProductCategoryDto> physicalProductCategories) {
                dataIdList = new ArrayList<>();
                StringBuilder stringBuilder = new StringBuilder();
                if (physicalProductCategories.size() > 0) {
                    for (ProductCategoryDto productCategoryDto : physicalProductCategories) {
                        stringBuilder.append("实物类>" + productCategoryDto.getName() + "、 ");
                        dataIdList.add(productCategoryDto.getDataId());
                    }
                }
                if (serviceProductCategories.size() > 0) {
                    for (ProductCategoryDto productCategoryDto : serviceProductCategories) {
                        stringBuilder.append("服务类>" + productCategoryDto.getName() + "、 ");
                        dataIdList.add(productCategoryDto.getDataId());
                    }
                }
                String str = stringBuilder.toString().trim();
                tvCategory.setText(str);

            }
        });
    }

    /**
     * 注册/开店
     */
    private void registerStore() {
        // These local checks run only after the server has accepted the verification code; each
        // failure shows a toast and returns before any request is sent.
        String shopName = etShopName.getText().toString().trim();
        if (StringUtils.isEmpty(shopName)) {
            ToastUtils.showStr("请输入名称");
            return;
        }
        String shopContact = etShopContact.getText().toString().trim();
        if (StringUtils.isEmpty(shopContact)) {
            ToastUtils.showStr("请输入联系人");
            return;
        }
        String shopContactPhone = etShopContactPhone.getText().toString().trim();
        if (StringUtils.isEmpty(shopContactPhone)) {
            ToastUtils.showStr("请输入联系电话");
            return;
        }
        //验证码
        String verifyCode = etVerifyCode.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showStr("验证码不能为空");
            return;
        }
        String pwd = etShopPwd.getText().toString().trim();
        if (StringUtils.isEmpty(pwd)) {
            ToastUtils.showStr("登录密码不能为空");
            return;
        }
        // The trim above strips only outer spaces, so this catches spaces inside the password.
        if (pwd.indexOf(" ") != -1) {
            ToastUtils.showStr("密码不能含有空格");
            return;
        }
        if (pwd.length() < PWD_MIN_NUM) {
            ToastUtils.showStr("密码不能少于六位");
            return;
        }
        if (pwd.length() > PWD_MAX_NUM) {
            ToastUtils.showStr("密码不能超过十二位");
            return;
        }
        String shopCategory = tvCategory.getText().toString().trim();
        if (StringUtils.isEmpty(shopCategory)) {
            ToastUtils.showStr("商品类目不能为空");
            return;
        }
        // Created on first submit and reused on later attempts; touches outside it do not dismiss
        // it while the request runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ShopLoginActivity.this);
            progressDialog.setTitle("正在提交");
            progressDialog.setMessage("请稍等...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", shopContact);
        map.put("mobile", shopContactPhone);
        map.put("password", pwd);
        map.put("clientName", shopName);
        // A non-empty label alone is not enough: dataIdList must also hold ids from a dialog
        // selection, or the request is refused with the same message.
        if (dataIdList != null && dataIdList.size() != 0) {
            map.put("productCategoryIds", dataIdList);
            // address, province and city can still be null here if neither the location callback
            // nor the picker has supplied them.
            map.put("address", mGeoPoint);
            map.put("province", province);
            map.put("city", city);
            map.put("isUseSystem", cbUserSystem.isChecked());
        } else {
            ToastUtils.showStr("商品类目不能为空");
            return;
        }
        // On success the screen closes; on error only the progress dialog is dismissed, so the
        // filled form stays in place for a retry.
        SendRequeUtil.getInstance().sendPostRequestIncludeError("https://app.example/humans/mobile/client/clientMgmt/registerClient.do", map,
                new ReqSuccess() {
                    @Override
                    public void success(final Object object) {
                        progressDialog.dismiss();
                        ToastUtils.showStr("注册成功");
                        finish();
                    }
                }, new ReqError() {
                    @Override
                    public void error(String msg) {
                        progressDialog.dismiss();
                    }
                },this, true);
    }

    /**
     * 校验验证码
     */
    private void validateVerifyCode() {
        // Sends the same receiver and buzType as getVerifyCode, plus the typed code.
        String shopContactPhone = etShopContactPhone.getText().toString().trim();
        if (StringUtils.isEmpty(shopContactPhone)) {
            ToastUtils.showStr("联系电话不能为空");
            return;
        }
        String verifyCode = etVerifyCode.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showStr("验证码不能为空");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("receiver", shopContactPhone);
        map.put("buzType", "3");
        map.put("vcCode", verifyCode);
        SendRequeUtil.getInstance().sendPostRequestIncludeError("http://app.example/tools/verifycode/mobile/validateVerifyCode.do",
                        map, new ReqSuccess() {
                    @Override
                    public void success(Object result) {
                        // Registration starts only from this callback, so a rejected code never
                        // reaches registerStore.
                        registerStore();
                    }
                }, new ReqError() {
                    @Override
                    public void error(String msg) {
                        // 进度框只在注册时创建
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                },this, true);
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        HashMap<String, Object> map = new HashMap<>();
        String number = etShopContactPhone.getText().toString().trim();
        if (StringUtils.isEmpty(number)) {
            ToastUtils.showStr("请输入手机号");
            return;
        }
        map.put("receiver", number);
        map.put("buzType", "3");
        SendRequeUtil.getInstance().sendPostRequestIncludeError("http://app.example/tools/verifycode/mobile/fetchVerifyCode.do", map,
                new ReqSuccess() {
                    @Override
                    public void success(Object result) {
                        ToastUtils.showStr("获取验证码成功");
                        // The button is disabled only after the server confirms, so a failed
                        // request leaves it clickable.
                        btnGetVerifyCode.setEnabled(false);
                        startTimer();
                    }
                }, new ReqError() {
                    @Override
                    public void error(String msg) {
                        // 获取失败再变回来
                        btnGetVerifyCode.setEnabled(true);
                    }
                }, this, true);

    }
    private void initData() {
        initTitleBar("我要开店",true);

        // Starts empty so that the first category tap triggers a fetch.
        categoryList = new ArrayList<>();

        initLoc();
    }

    private void initLoc() {
        // The client and its options are built once; later calls only start it again.
        if (aMapLocationClient == null) {
            //初始化定位
            aMapLocationClient = new AMapLocationClient(UIUtils.getContext());
            //设置定位回调监听
            aMapLocationClient.setLocationListener(locationListensr);
            mLocationOption = new AMapLocationClientOption();
            //设置当地定位的模式，高精度
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //需要地址信息
            mLocationOption.setNeedAddress(true);
            //只定位一次
            mLocationOption.setOnceLocation(true);
            //打开wifi的扫描
            mLocationOption.setWifiActiveScan(true);
            //不允许模拟位置
            mLocationOption.setMockEnable(false);
            //给定位客户端选项设置定位参数
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        //启动定位
        aMapLocationClient.startLocation();
    }

    /**
     * 获取所有的商品类目
     */
    private void listProductCategories() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("parentId", "");//商品的父级别id
        // Unlike the other requests, this one goes through MyHttpBuilder, with the map serialized
        // into a single reqJson parameter. It is tagged with this activity, the same object
        // onDestroy passes to HttpUtil.cancel.
        new MyHttpBuilder("http://app.example/prodcategory/mobile/prodcategory/prodcatrgoryquery/listProductCategories.do")
                .params("reqJson", GsonUtils.getGson().toJson(map))
                .tag(this)
                // 获取商品类目
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object object) {
                        String result = (String) object;
                        Logger.json(result);
                        // The TypeToken keeps the generic list type, so Gson builds
                        // ProductCategoryDto objects rather than plain maps.
                        Type type = new TypeToken<ResponseData<List<ProductCategoryDto>>>() {
                        }.getType();
                        ResponseData responseData = GsonUtils.getGson().fromJson(result, type);
                        List<ProductCategoryDto> data = (List<ProductCategoryDto>) responseData.getData();
                        // All three lists are cleared before refilling, so a repeated fetch does
                        // not duplicate entries in them.
                        categoryList.clear();
                        serviceCategoryList.clear();
                        physicalCategoryList.clear();
                        categoryList.addAll(data);
                        for (int i = 0; i < categoryList.size(); i++) {
                            ProductCategoryDto productCategoryDto = categoryList.get(i);
                            //商品类型  (1服务，其余为实物)
                            if (1 == productCategoryDto.getCategoryTypeVal()) {
                                serviceCategoryList.add(productCategoryDto);
                            } else {
                                physicalCategoryList.add(productCategoryDto);
                            }
                        }
                        showChooseDialog();
                    }
                }).error(new ReqError() {
            // Failures are ignored; categoryList stays empty, so the next tap on the category icon
            // retries the fetch.
            @Override
            public void error(String msg) {
            }
        })
                .post(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used when launching the address picker; a cancelled picker
        // leaves the earlier address unchanged.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The picker's point, province and city replace any location fix, and its address text
            // is shown in the field.
            mGeoPoint = (GeoPoint) data.getSerializableExtra("mGeoPoint");
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            String addressText = mGeoPoint.getAddress();
            tvShopAddress.setText(addressText);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 界面销毁时，不再定位，销毁定位
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AMap client is released, pending tagged requests are cancelled, and the timer is
        // cancelled so countdown ticks stop once the screen is gone.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
        }
        // 注销请求task
        HttpUtil.cancel(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /*****
     * 定位结果回调，重写onLocationChanged方法
     *
     */
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result or a non-zero error code counts as failure: the message is logged, and
            // a toast asks the user to locate again, leaving any earlier address untouched.
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                String msg = aMapLocation == null ? "定位失败,"
                        : "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", msg);
                ToastUtils.showStr("定位失败,请重新定位");
            } else {
                //可在其中解析amapLocation获取相应内容。
                province = aMapLocation.getProvince();
                city = aMapLocation.getCity();
                mGeoPoint = new GeoPoint();
                GeoJsonPoint mBaiDulocation = new GeoJsonPoint();
                mBaiDulocation.setType("Point");
                // Coordinates go in longitude, latitude order, as GeoJSON points require.
                mBaiDulocation.setCoordinates(new double[]{aMapLocation.getLongitude(), aMapLocation
                        .getLatitude()});
                mGeoPoint.setAddress(aMapLocation.getAddress());
                mGeoPoint.setBaidu(mBaiDulocation);
                tvShopAddress.setText(aMapLocation.getAddress());
            }
        }
    }

    //倒计时60s的计时器
    public void startTimer() {
        // timess is reset before the early return, so a call while a countdown is running restarts
        // it at 60 without scheduling a second task.
        timess = 60;
        if (timerTask != null) {
            return;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                public void run() {
                    //要定时执行的代码
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timess--;
                            if (timess <= 0) {
                                stopTimer();
                            } else {
                                btnGetVerifyCode.setText("获取校验码(" + timess + "s)");
                            }
                        }
                    });
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(timerTask, 1000, 1000);//表示1000毫秒之後，每隔1000毫秒執行一次
    }

    /**
     * Restores the button label and enables it again; nulling both fields lets the next startTimer
     * create a new task and Timer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        btnGetVerifyCode.setText("获取校验码");
        btnGetVerifyCode.setEnabled(true);
    }
}
