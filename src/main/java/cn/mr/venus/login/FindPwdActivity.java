/*
 * Runs the first step of password recovery: it checks the phone number as it is typed, requests a
 * verification code for it, and passes the trimmed number and code on to ModPwdActivity. Two
 * flags, set by the two text watchers, decide together whether the next button is enabled. After a
 * successful code request, startTimer runs a 60-second countdown on the get-code button through a
 * shared Timer and TimerTask. stopTimer cancels and clears both, and onDestroy calls it so no task
 * outlives the screen.
 */
package cn.mr.venus.login;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 * 1.获取验证码
 * 2.下一步跳转至修改密码界面
 */
public class FindPwdActivity extends BaseVenusActivity {
    private EditText etPhoneNum, etCheckNum;
    private Button btnGetCheckNum, btnNext;
    /**
     * Each flag is written only by its own watcher and read by the other one, so the next button
     * is enabled only while both fields currently pass.
     */
    private boolean isValidPhone, isValidCode;
    private Timer timer;
    private TimerTask timerTask;
    private int timess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initView();
        initListener();
    }

    private void initView() {
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etCheckNum = (EditText) findViewById(R.id.et_check_num);
        btnGetCheckNum = (Button) findViewById(R.id.btn_get_check_num);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    private void initListener() {
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the 11-character length and the phone check must pass. On success the next
                // button follows the code flag, so fixing the phone after the code was typed
                // enables it at once.
                if (s.length() == 11 && StringUtils.isVaildPhone(s.toString())) {
                    isValidPhone = true;
                    btnGetCheckNum.setEnabled(true);
                    btnNext.setEnabled(isValidCode);
                } else {
                    isValidPhone = false;
                    btnGetCheckNum.setEnabled(false);
                    btnNext.setEnabled(false);
                }
            }
        });
        etCheckNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here, so any code of four or more characters counts
                // as valid.
                if (s.length() >= 4) {
                    isValidCode = true;
                    btnNext.setEnabled(isValidPhone);
                } else {
                    isValidCode = false;
                    btnNext.setEnabled(false);
                }
            }
        });
        btnGetCheckNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifCode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ModPwdActivity.class);
                // ModPwdActivity reads both values under these exact extra keys, and finish()
                // removes this screen so back does not return to it.
                intent.putExtra("phoneNum", etPhoneNum.getText().toString().trim());
                intent.putExtra("vertifyCode", etCheckNum.getText().toString().trim());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifCode() {
        String phoneNum = etPhoneNum.getText().toString().trim();
        // The phone watcher already keeps the get-code button off for an invalid number, so these
        // checks only catch an empty or wrongly sized field.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtils.showStr("请输入手机号");
            return;
        } else if (phoneNum.length() != 11) {
            ToastUtils.showStr("请输入正确的手机号码");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("buzType", 2);
        params.put("receiver", phoneNum);
        // The countdown starts only in the success callback, so a failed request leaves the button
        // free for another try.
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/tools/verifycode/mobile/fetchVerifyCode.do", params, new ReqSuccess() {
            @Override
            public void success(Object object) {
                startTimer();
            }
        }, this, true);
        // This runs right after the request is sent, not after its reply, so the next button stays
        // off until either field is edited again.
        btnNext.setEnabled(false);
    }

    public void startTimer() {
        timess = 60;
        // A running countdown is dropped first; stopTimer re-enables the button once the new
        // one ends
        stopTimer();
        btnGetCheckNum.setEnabled(false);
        // stopTimer has just nulled both fields, so a fresh task and timer are built each time; a
        // cancelled Timer cannot take new tasks.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the button update is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first tick comes one second after scheduling: 60 becomes 59 and
                            // the button shows 59s. On the sixtieth tick the value reaches 0 and
                            // stopTimer restores the label.
                            timess--;
                            if (timess > 0) {
                                btnGetCheckNum.setText("获取校验码(" + timess + "s)");
                            } else {
                                stopTimer();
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

    private void stopTimer() {
        if (timer != null) {
            // Both objects are cancelled and nulled so a later startTimer rebuilds them; a second
            // call finds both null and only resets the button.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        btnGetCheckNum.setText("获取校验码");
        btnGetCheckNum.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
