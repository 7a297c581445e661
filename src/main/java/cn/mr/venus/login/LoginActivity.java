/*
 * Checks a login name and password, then posts them together with the cache versions stored for
 * that account. On success it saves the account, sets up the user's local database and cache, and
 * opens VenusMainActivity. Text watchers keep the login button enabled only while the name and
 * password look valid, and the name field offers phone numbers from UserAccountTableDao as
 * suggestions. fetchLoginAccount loads the stored version map into versionCacheFromDb before the
 * request. The success callback merges that map with the versions the server sends and saves the
 * result for the next login. Server errors and reply-parsing failures appear both as a toast and
 * in the red hint text.
 */
package cn.mr.venus.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.cacheservice.CacheService;
import cn.mr.venus.cacheservice.CacheType;
import cn.mr.venus.dao.UserAccountTableDao;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileLoginInfoDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.main.VenusMainActivity;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseVenusActivity {
    private UserAccountTableDao accountTableDao;
    /**
     * This flag is set only by the login name watcher and read by the password watcher. It is not
     * reset when the name field is emptied.
     */
    private boolean isValidLoginName;
    /**
     * Holds the versions saved at the previous login, or null when none could be read.
     * attemptLogin sets it just before the request, and the success callback reads it.
     */
    private Map<String, Integer> versionCacheFromDb;
    private TextView mActivePhone, mFindPwd, tvHint, tvOpenShop;
    private AutoCompleteTextView mLoginName;
    private EditText mPasswordView;
    private Button btnLogin;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
        setProgressDialog();
    }

    private void initView() {
        mLoginName = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        mActivePhone = (TextView) findViewById(R.id.tv_active);
        mFindPwd = (TextView) findViewById(R.id.tv_find_pwd);
        tvHint = (TextView) findViewById(R.id.tv_red_hint);
        tvOpenShop = (TextView) findViewById(R.id.tv_open_shop);
        // The DAO is created here so the name watcher can query it from the first keystroke.
        accountTableDao = new UserAccountTableDao();
    }

    private void setProgressDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("登录中");
        progressDialog.setMessage("请稍等");
        // Back can dismiss the dialog but a touch outside cannot. The success, parse-failure and
        // error paths each dismiss it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initListener() {
        mActivePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ActiveActivity.class));
            }
        });
        mFindPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FindPwdActivity.class));
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button changes only when the password changes, so a name fixed after the
                // password waits for the next password edit to enable it.
                if (isValidPassword(s.toString()) && isValidLoginName) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        mLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field skips both the flag update and the suggestion query.
                if (s.toString().length() > 0) {
                    isValidLoginName = isValidLoginName(s.toString());
                    // Each non-empty edit queries the account table with the current text and
                    // replaces the dropdown adapter with the result.
                    List<String> phoneNums = accountTableDao.queryPhoneNums(s.toString());
                    addEmailsToAutoComplete(phoneNums);
                }
            }
        });
        tvOpenShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ShopLoginActivity.class));
            }
        });
    }

    private boolean isValidLoginName(String tel) {
        //名字带“@”也可作为用户名，或者输入11位有效手机号码
        return tel.contains("@") || StringUtils.isVaildPhone(tel);
    }


    private boolean isValidPassword(String password) {
        // Only length is checked: four or more characters pass, whatever they contain.
        return password.length() >= 4;
    }

    /**
     * The list comes from the phone-number query in the name watcher, and each call sets a new
     * adapter.
     */
    private void addEmailsToAutoComplete(List<String> phoneNums) {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, phoneNums);
        mLoginName.setAdapter(adapter);
    }

    /**
     * 从数据库中获取该登录用户包含缓存版本号数据
     */
    private Map<String, Integer> fetchLoginAccount() {
        // The trimmed name is the lookup key, matching the trimmed name sent in the login request.
        String loginName = mLoginName.getText().toString().trim();
        AccountInfoModel infoModel = AuthenService.getInstance().fetchLoginAccount(loginName);
        if (infoModel != null) {
            String versionParams = infoModel.getVersionParams();
            if (!StringUtils.isEmpty(versionParams)) {
                //从数据库读取上次缓存的版本数据
                try {
                    Type type = new TypeToken<Map<String, Integer>>() {
                    }.getType();
                    // A stored string mapping SystemSysProps to 3 yields a map with that entry.
                    // Malformed JSON is printed and falls through to return null.
                    return GsonUtils.getGson().fromJson(versionParams, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null covers three cases: no stored account, an empty version string, or a parse failure.
        // It is sent as is in the request.
        return null;
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mLoginName.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the login attempt.
        String loginName = mLoginName.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        // Check for a valid email address.
        if (TextUtils.isEmpty(loginName)) {
            mLoginName.setError(getString(R.string.error_field_required));
            focusView = mLoginName;
            cancel = true;
        } else if (!isValidLoginName(loginName)) {
            mLoginName.setError(getString(R.string.error_invalid_email));
            focusView = mLoginName;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            progressDialog.show();
            // The stored versions are read before sending, so the server gets them and the
            // callback can fall back to them.
            versionCacheFromDb = fetchLoginAccount();
            HashMap<String, Object> params = new HashMap<>();
            // The request sends trimmed values, while the form checks above ran on the untrimmed
            // text.
            params.put("loginName", mLoginName.getText().toString().trim());
            params.put("password", mPasswordView.getText().toString().trim());
            params.put("versionParams", versionCacheFromDb);
            // This variant also takes an error callback, so server errors reach the ReqError
            // handler below instead of the success path.
            SendRequeUtil.getInstance().sendPostRequestIncludeError("https://api.example/security/core/mobile/authenMgmt/login.do", params, new ReqSuccess() {
                        @Override
                        public void success(Object obj) {
                            try {
                                Type type = new TypeToken<ResponseData<MobileLoginInfoDto>>() {
                                }.getType();
                                // The reply is parsed twice. Gson gives the typed DTO that is
                                // handed to the cache, and JSONObject gives the raw sections whose
                                // versions and user fields are read below.
                                MobileLoginInfoDto mobileLoginInfoDto =
                                        ((ResponseData<MobileLoginInfoDto>) GsonUtils.getGson().fromJson((String) obj, type)).getData();
                                //2.解析缓存数据，并更新缓存版本号
                                JSONObject jsonObject = new JSONObject((String) obj);
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject cacheData = data.getJSONObject("cacheData");
                                JSONObject userInfo = data.getJSONObject("userInfo");
                                //获取当前缓存版本
                                Map<String, Object> cacheDataFromServer = mobileLoginInfoDto.getCacheData();
                                JSONObject SystemSysPropsj = null, ClientSysPropsj = null, Permissionj = null;
                                // A cache section is read only when the DTO's cacheData map holds
                                // a non-null entry under that CacheType name.
                                if (cacheDataFromServer.get(CacheType.SystemSysProps.name()) != null) {
                                    SystemSysPropsj = cacheData.getJSONObject(CacheType.SystemSysProps.name());
                                }
                                if (cacheDataFromServer.get(CacheType.ClientSysProps.name()) != null) {
                                    ClientSysPropsj = cacheData.getJSONObject(CacheType.ClientSysProps.name());
                                }
                                if (cacheDataFromServer.get(CacheType.Permission.name()) != null) {
                                    Permissionj = cacheData.getJSONObject(CacheType.Permission.name());
                                }
                                int systemSysProps, clientSysProps, permission;
                                // With no stored versions, every section's version must come from
                                // the reply.
                                if (versionCacheFromDb == null) {
                                    //第一次登陆，缓存数据从服务器全部拉取
                                    systemSysProps = SystemSysPropsj.getInt("version");
                                    clientSysProps = ClientSysPropsj.getInt("version");
                                    permission = Permissionj.getInt("version");
                                } else {
                                    // Each section takes the server's version when one is sent,
                                    // otherwise the stored one. Example: stored SystemSysProps 3,
                                    // ClientSysProps 5 and Permission 2, with only Permission
                                    // version 4 in the reply, saves 3, 5 and 4.
                                    if (SystemSysPropsj != null) {
                                        systemSysProps = SystemSysPropsj.getInt("version");
                                    } else {
                                        systemSysProps = versionCacheFromDb.get(CacheType.SystemSysProps.name());
                                    }
                                    if (ClientSysPropsj != null) {
                                        clientSysProps = ClientSysPropsj.getInt("version");
                                    } else {
                                        clientSysProps = versionCacheFromDb.get(CacheType.ClientSysProps.name());
                                    }
                                    if (Permissionj != null) {
                                        permission = Permissionj.getInt("version");
                                    } else {
                                        permission = versionCacheFromDb.get(CacheType.Permission.name());
                                    }
                                }
                                Map<String, Integer> versionParamsMap = new HashMap<>();
                                versionParamsMap.put(CacheType.SystemSysProps.name(), systemSysProps);
                                versionParamsMap.put(CacheType.ClientSysProps.name(), clientSysProps);
                                versionParamsMap.put(CacheType.Permission.name(), permission);
                                //3.写入auth数据库,更新最后一次登陆信息
                                AccountInfoModel infoModel = new AccountInfoModel();
                                String userId = userInfo.getString("dataId");
                                infoModel.setUserId(userId);
                                String clientId = userInfo.getString("clientId");
                                infoModel.setClientId(clientId);
                                String mobile = userInfo.getString("mobile");
                                infoModel.setMobile(mobile);
                                String email = userInfo.getString("email");
                                infoModel.setEmail(email);
                                String serverDate = data.getString("serverDate");
                                infoModel.setLoginTime(serverDate);
                                infoModel.setAuthenStatus("login");
                                // The merged map is stored as JSON, in the form fetchLoginAccount
                                // parses on the next login.
                                infoModel.setVersionParams(GsonUtils.getGson().toJson(versionParamsMap));
                                // The account is saved before the user database and cache are set
                                // up. The user database is keyed by the dataId read from userInfo.
                                AuthenService.getInstance().updateLoginAccountInfo(infoModel);
                                //4.初始化用户数据库
                                AuthenService.getInstance().initUserDataDb(userId);
                                //5.初始化缓存数据
                                CacheService.getInstance().initCacheData(mobileLoginInfoDto);
                                // The dialog is dismissed before leaving, and finish() drops the
                                // login screen from the back stack.
                                progressDialog.dismiss();
                                //6.跳转主界面
                                startActivity(new Intent(mContext, VenusMainActivity.class));
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showStr("登录失败");
                                        tvHint.setText("登录失败");
                                    }
                                });
                            }
                        }
                    }, new ReqError() {
                        @Override
                        public void error(final String msg) {
                            // The server's error text is shown both as a toast and in the red hint
                            // below the form.
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showStr(msg);
                                    tvHint.setText(msg);
                                }
                            });
                        }
                    }, this, true
            );
        }
    }
}
