/*
 * Shows a titled payment screen from the pay-code layout and keeps a reference to the code image
 * view.
 */
package cn.mr.venus.taskdetails;

import android.os.Bundle;
import android.widget.ImageView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;

public class OrderPayActivity extends BaseVenusActivity {

    private ImageView ivPayCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_code);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("支付",true);
        ivPayCode = findViewById(R.id.iv_pay_code);
    }

    private void initData() {

    }
}
