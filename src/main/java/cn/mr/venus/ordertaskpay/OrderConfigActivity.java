/*
 * Records the amount actually paid for a finished task order and routes payment by the method the
 * user picks. initData reads the payment info from the intent, shows its budget total and builds
 * the method list. A face-to-face entry is always added first, then a WeChat QR entry for each
 * matching type code the store configuration returns. On confirm, submitActualPrice checks the
 * amount and the selection. Face-to-face posts an offline payment and closes the screen, while any
 * other method opens QRcodePayActivity to show a code.
 */
package cn.mr.venus.ordertaskpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.ordertaskpay.dto.ConfigType;
import cn.mr.venus.ordertaskpay.dto.MobileToPayInfo;
import cn.mr.venus.ordertaskpay.dto.PayConfigDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.filepicker.DividerListItemDecoration;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderConfigActivity extends BaseVenusActivity {

    private EditText etMoney;
    private Button btnSure;
    private PayConfigAdapter mAdapter;
    private RecyclerView rvPayMode;
    /**
     * This is the same list instance the adapter displays. Rows added here appear after
     * notifyDataSetChanged, and the selected flags the adapter sets are read back on confirm.
     */
    private ArrayList<PayConfigDto> payConfigDtos;
    private TextView tvBudgetPrice;

    private String totalActualPrice;
    /**
     * Type code of the chosen entry, set on confirm; it picks the payment branch and is passed on
     * to the QR screen.
     */
    private int configType;
    private String taskGatherDate;
    private String taskId;
    /**
     * 任务标题
     */
    private String taskTitle;
    /**
     * 支付信息
     */
    private MobileToPayInfo payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_config);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        initTitleBar("任务完成", true);
        etMoney = (EditText) findViewById(R.id.et_money);
        btnSure = (Button) findViewById(R.id.btn_Ok);
        rvPayMode = (RecyclerView) findViewById(R.id.rv_pay_mode);
        tvBudgetPrice = (TextView) findViewById(R.id.tv_total_budget_Price);
        payConfigDtos = new ArrayList<>();
        rvPayMode.setLayoutManager(new LinearLayoutManager(mContext));
        rvPayMode.addItemDecoration(new DividerListItemDecoration(mContext, 1));
        mAdapter = new PayConfigAdapter(mContext, payConfigDtos);
        rvPayMode.setAdapter(mAdapter);
    }

    private void initListener() {
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActualPrice();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        taskGatherDate = intent.getStringExtra("taskGatherDate");
        taskTitle = intent.getStringExtra("taskTitle");
        // The payInfo extra is required: it is dereferenced right away and later supplies the
        // store id, order id and user shard value.
        payInfo = (MobileToPayInfo) getIntent().getSerializableExtra("payInfo");

        tvBudgetPrice.setText(payInfo.getTotalBudgetPrice() + "");

        getListConfigsByStore();
    }

    /**
     * 获取任务支持的支付方式
     */
    private void getListConfigsByStore() {
        /**
         * 增加一个线下付款支付方式
         */
        payConfigDtos.add(new PayConfigDto(ConfigType.FTF_Payment.getIndex(), R.drawable.icon_face_pay_logo, "当面收款"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", payInfo.getStoreId());
        params.put("useWay", 1);
        // This variant takes an error callback, so on failure the list still refreshes and shows
        // the face-to-face row alone.
        SendRequeUtil.getInstance().sendPostRequestIncludeError("http://app-server.example/payment/mobile/config/paymentConfigQuery/listConfigsByStore.do", params, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                // The response data is a comma-separated list of type codes, and each token must
                // parse as an integer or parseInt throws.
                ResponseData<String> responseData = GsonUtils.getGson().fromJson((String) data, type);
                String orderPayMode = responseData.getData();
                if (!StringUtils.isEmpty(orderPayMode)) {
                    String[] splitStr = orderPayMode.split(",");
                    for (int i = 0; i < splitStr.length; i++) {
                        /**
                         * 扫码
                         */
                        if (ConfigType.Wecaht_QrCode.getIndex() == Integer.parseInt(splitStr[i])) {
                            PayConfigDto payConfigDto = new PayConfigDto(Integer.parseInt(splitStr[i]), R.drawable.wechatpay, "微信收款");
                            payConfigDtos.add(payConfigDto);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new ReqError() {
            @Override
            public void error(String msg) {
                mAdapter.notifyDataSetChanged();
            }
        }, OrderConfigActivity.this, true);
    }

    /**
     * 支付费用
     */
    private void submitActualPrice() {
        // Emptiness and number format are checked here. The trimmed text is later read with
        // Double.parseDouble, either here or in QRcodePayActivity.
        totalActualPrice = etMoney.getText().toString().trim();
        // Blank input and non-numeric input show the same toast and stop the submission.
        if (StringUtils.isEmpty(totalActualPrice)) {
            ToastUtils.showStr("请填写实付金额");
            return;
        }
        try {
            Double.parseDouble(totalActualPrice);
        } catch (NumberFormatException e) {
            ToastUtils.showStr("请填写实付金额");
            return;
        }

        /**
         * 判断用户选择的支付方式
         */
        boolean isPayment = false;
        // The loop does not break, so the last selected entry would win; the adapter's click
        // handler leaves at most one selected.
        for (PayConfigDto payConfigDto : payConfigDtos) {
            if (payConfigDto.isSelected()) {
                isPayment = true;
                configType = payConfigDto.getPayConfigType();
            }
        }
        if (!isPayment) {
            ToastUtils.showStr("请选择支付方式");
            return;
        }

        /**
         * 当面收款
         */
        if (ConfigType.getConfigTypeByIndex(configType) == ConfigType.FTF_Payment) {
            // Sends the base request parameters plus the order's origin id, the origin shard value
            // as the customer user id, and the amount as a double, so text "12.50" is sent as
            // 12.5.
            Map<String, Object> params = HttpUtil.initBaseRequest();
            params.put("orderId", payInfo.getInfo().getOriginId());
            params.put("csrUserId", payInfo.getInfo().getOriginShardValue());
            params.put("totalActualPrice", Double.parseDouble(totalActualPrice));
            SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/order/mobile/order/orderMgmt/doOfflinePay.do", params, new ReqSuccess() {
                @Override
                public void success(Object data) {
                    // The screen closes only after the server accepts the offline payment.
                    finish();
                }
            }, OrderConfigActivity.this, true);

        } else { /// 其余的支付方式都是需要生成二维码
            // The QR path passes the amount as the trimmed text rather than a number, along with
            // the payment info, the task title as description and the type code.
            Intent intent = new Intent(mContext, QRcodePayActivity.class);
            intent.putExtra("payInfo", payInfo);
            intent.putExtra("paymentAmount", totalActualPrice);
            intent.putExtra("description", taskTitle);
            intent.putExtra("configType", configType);
            startActivity(intent);
        }
    }
}
