/*
 * Activates an account by phone number: the user enters a phone number, requests a verification
 * code, types the code and a password twice, then submits. Text watchers cap each field's length
 * and keep two validity flags that decide which buttons are enabled. A successful code request
 * starts a 60-second countdown on the request button, driven by a Timer whose ticks hop to the UI
 * thread. The countdown is torn down on restart, on expiry and in onDestroy.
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
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveActivity extends BaseVenusActivity {

    private static final int PWD_MIN_NUM = 6;
    /**
     * Longest password either password field accepts.
     */
    private static final int PWD_MAX_NUM = 12;
    /**
     * Longest code the code field accepts; a code of 4 up to this many characters counts as valid.
     */
    private static final int VERIFICATION_CODE_MAX_NUM = 6;
    private EditText etPhoneNum, etPwd, etCheckNum, etConfirmPwd;
    private Button btnGetCheckNum, btnActive;
    /**
     * Set by the phone and code watchers; the activate button is enabled only while both are true,
     * and each watcher reads the other's flag.
     */
    private boolean isValidPhone, isValidCode;//验证码是否有效

    //计时器
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown, shown in the request button label.
     */
    private int timess;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);

        // initView must come first, because initListener attaches to the views it looks up.
        initView();
        initListener();
    }

    private void initView() {
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etCheckNum = (EditText) findViewById(R.id.et_check_num);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_comfirm_pwd);

        btnGetCheckNum = (Button) findViewById(R.id.btn_get_check_num);
        btnActive = (Button) findViewById(R.id.btn_next);
    }

    private void initListener() {
        etPhoneNum.addTextChangedListener(new TextWatcher() {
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
                selectionStart = etPhoneNum.getSelectionStart();
                selectionEnd = etPhoneNum.getSelectionEnd();
                // Over 11 characters, the range from one before the cursor to the selection end is
                // deleted, which removes the character just typed at the cursor; e.g. typing a
                // 12th digit at the end with the cursor at 12 deletes index 11 to 12.
                if (temp.length() > 11) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etPhoneNum.setText(s);
                    etPhoneNum.setSelection(tempSelection);//设置光标在最后
                }
                //验证手机号是否有效
                if (s.length() == 11 && StringUtils.isVaildPhone(s.toString())) {
                    isValidPhone = true;
                    btnGetCheckNum.setEnabled(true);
                    btnActive.setEnabled(isValidCode);
                } else {
                    isValidPhone = false;
                    btnGetCheckNum.setEnabled(false);
                    btnActive.setEnabled(false);
                }

            }
        });

        etCheckNum.addTextChangedListener(new TextWatcher() {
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
                selectionStart = etCheckNum.getSelectionStart();
                selectionEnd = etCheckNum.getSelectionEnd();
                if (temp.length() > VERIFICATION_CODE_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etCheckNum.setText(s);
                    etCheckNum.setSelection(tempSelection);//设置光标在最后
                }

                // E.g. 3 characters make the code invalid and disable activation; 4, 5 or 6 mark
                // it valid and enable activation only if the phone is valid too.
                if (temp.length() >= 4 && temp.length() <= VERIFICATION_CODE_MAX_NUM) {
                    isValidCode = true;
                    btnActive.setEnabled(isValidPhone);
                } else {
                    isValidCode = false;
                    btnActive.setEnabled(false);
                }
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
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
                selectionStart = etPwd.getSelectionStart();
                selectionEnd = etPwd.getSelectionEnd();
                // The password fields only enforce the length cap; emptiness and matching are
                // checked when activating.
                if (temp.length() > PWD_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etPwd.setText(s);
                    etPwd.setSelection(tempSelection);//设置光标在最后
                }
            }
        });

        etConfirmPwd.addTextChangedListener(new TextWatcher() {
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
                selectionStart = etConfirmPwd.getSelectionStart();
                selectionEnd = etConfirmPwd.getSelectionEnd();
                if (temp.length() > PWD_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etConfirmPwd.setText(s);
                    etConfirmPwd.setSelection(tempSelection);//设置光标在最后
                }
            }
        });

        btnGetCheckNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifCode();
            }
        });

        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activePhone();
            }
        });
    }

    /**
     * Validates in this order: code, password, confirmation, then equality, toasting and stopping
     * at the first failure. The phone is not rechecked, because the activate button is only
     * enabled while it is valid. On success it toasts and closes the activity.
     */
    private void activePhone() {
        String phone = etPhoneNum.getText().toString().trim();
        String verificationCode = etCheckNum.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String confirmPwd = etConfirmPwd.getText().toString().trim();

        if (StringUtils.isEmpty(verificationCode)) {
            ToastUtils.showStr("请输入验证码吗");
            return;
        }

        if (StringUtils.isEmpty(pwd)) {
            ToastUtils.showStr("请输入密码");
            return;
        }

        if (StringUtils.isEmpty(confirmPwd)) {
            ToastUtils.showStr("请再次输入密码");
            return;
        }

        if (!pwd.equals(confirmPwd)) {
            ToastUtils.showStr("两次密码不一致");
            return;
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("mobile", phone);
        parameter.put("vcCode", verificationCode);
        parameter.put("passwd", pwd);
        parameter.put("repPwd", confirmPwd);
        // Same buzType value as sent when the code was requested.
        parameter.put("buzType", 6);
        SendRequeUtil.getInstance().sendPostRequest("https://app-server.example/humans/user/mobile/maintain/activateUser.do",
                parameter, new ReqSuccess() {
                    @Override
                    public void success(Object respose) {
                        ToastUtils.showStr("激活成功");
                        finish();
                    }
                }, ActiveActivity.this, true);
    }

    //获取验证码
    private void getVerifCode() {
        // Rejects an empty phone, then one that is not 11 characters or fails isVaildPhone,
        // toasting a message for each.
        String phone = etPhoneNum.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showStr("请输入手机号");
            return;
        }

        if (phone.length() != 11 || !StringUtils.isVaildPhone(phone)) {
            ToastUtils.showStr("请输入正确的手机号码");
            return;
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("buzType", 6);
        parameter.put("receiver", phone);

        SendRequeUtil.getInstance().sendPostRequestIncludeError("https://app-server.example/tools/verifycode/mobile/fetchVerifyCode.do", parameter,
                new ReqSuccess() {
                    @Override
                    public void success(Object respose) {
                        // The countdown starts only after the server accepts the request; the
                        // error callback does nothing, so the button stays usable for another try.
                        startTimer();
                    }
                }, new ReqError() {
                    @Override
                    public void error(String errorStr) {

                    }
                }, ActiveActivity.this, true);

        // Disables activation as soon as the request is sent, whatever its outcome; the next edit
        // of the phone or code field enables it again once both are valid.
        btnActive.setEnabled(false);
    }

    //开启倒计时
    public void startTimer() {
        // Counts down from 60 with the first tick after one second. Each tick runs on the UI
        // thread, so timess and the button label only change there. A running countdown is
        // dropped first, and the button stays off until the new one ends.
        stopTimer();
        // Disabled after stopTimer, which re-enables the button, so this order matters.
        btnGetCheckNum.setEnabled(false);
        timess = 60;
        // stopTimer has just nulled both fields, so a fresh task and Timer are always built here;
        // java.util.Timer refuses to schedule a cancelled task or to use a cancelled timer.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: the first tick turns 60 into 59 and shows 59s; the sixtieth
                            // tick reaches 0 and calls stopTimer instead, which restores the
                            // label.
                            timess--;
                            if (timess <= 0) {
                                stopTimer();
                            } else {
                                btnGetCheckNum.setText("获取校验码(" + timess + "s)");
                            }
                        }
                    });
                }
            };
        }

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 停止倒计时
     */

    private void stopTimer() {
        // Cancelling a Timer ends its background thread; both references are cleared so that
        // startTimer builds new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Re-enables the request button whatever the phone field holds; the phone watcher disables
        // it again on the next edit if the number is not valid.
        btnGetCheckNum.setText("获取校验码");
        btnGetCheckNum.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so the Timer stops scheduling ticks for an activity that is going
        // away.
        stopTimer();
        super.onDestroy();
    }
}
