/*
 * Completes password recovery. It reads the phone number and verification code passed in by
 * FindPwdActivity, lets the user type a new password twice, and posts all four values in a nested
 * userInfo map. The modify button is enabled only while both fields hold at least four characters,
 * tracked by two flags that each watcher sets and the other reads. On success the reply is logged
 * as JSON and the screen closes.
 */
package cn.mr.venus.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;

import com.orhanobut.logger.Logger;

import java.util.HashMap;

public class ModPwdActivity extends BaseVenusActivity {
    private EditText etNewPwd, etConfirmNewPwd;
    private Button btnModPwd;
    /**
     * Each flag is true while its field has at least four characters, and both are needed for the
     * button.
     */
    private boolean isValidNewPwd, isValidSecondNewPwd;
    private String phoneNum, vertifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        initView();
        initListener();
    }

    private void initView() {
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etConfirmNewPwd = (EditText) findViewById(R.id.et_second_new_pwd);
        btnModPwd = (Button) findViewById(R.id.btn_mod_pwd);
        // These extras use the keys written by FindPwdActivity, and they are null if the screen is
        // opened without them.
        phoneNum = getIntent().getStringExtra("phoneNum");
        vertifyCode = getIntent().getStringExtra("vertifyCode");
    }

    private void initListener() {
        etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 4) {
                    isValidNewPwd = true;
                    // The button turns on only when the other field also passes, and a short entry
                    // in either field turns it off.
                    if (isValidSecondNewPwd) {
                        btnModPwd.setEnabled(true);
                    }
                } else {
                    isValidNewPwd = false;
                    btnModPwd.setEnabled(false);
                }
            }
        });
        etConfirmNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 4) {
                    isValidSecondNewPwd = true;
                    if (isValidNewPwd) {
                        btnModPwd.setEnabled(true);
                    }
                } else {
                    isValidSecondNewPwd = false;
                    btnModPwd.setEnabled(false);
                }
            }
        });
        btnModPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modPwd();
            }
        });
    }

    /**
     * 修改密码
     * modifyType=6
     */
    private void modPwd() {
        String newPwd = etNewPwd.getText().toString().trim();
        String secondNewPwd = etConfirmNewPwd.getText().toString().trim();
        // The checks run on trimmed text: both fields must be non-empty and equal, so "abcd" and
        // "abcd " match after trimming.
        if (!StringUtils.isEmpty(newPwd) && !StringUtils.isEmpty(secondNewPwd)) {
            if (!newPwd.equals(secondNewPwd)) {
                ToastUtils.showStr("两次密码输入不一样");
                return;
            }
        } else {
            ToastUtils.showStr("密码不能为空");
            return;
        }
        // The phone number is sent as username and the code as captcha, next to both passwords.
        HashMap<String, Object> params = new HashMap<>();
        params.put("modifyType", 6);
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put("username", phoneNum);
        userInfo.put("captcha", vertifyCode);
        userInfo.put("password", newPwd);
        userInfo.put("confirmPassword", secondNewPwd);
        params.put("userInfo", userInfo);
        SendRequeUtil.getInstance().sendPostRequest("https://api.example/mobileUserMgmt/modifyUserInfo.do", params, new ReqSuccess() {
            @Override
            public void success(Object object) {
                // The screen closes right after the reply is logged.
                Logger.json((String) object);
                finish();
            }
        }, this, true);
    }

}
