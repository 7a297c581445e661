/*
 * Collects a new contact's name, mobile, optional email, organisation and address, checks them,
 * and posts them to the server as a create-user request. The organisation and the address are
 * picked in separate screens started for a result; onActivityResult keeps the returned objects in
 * orgUsrNodeDto and mGeoPoint and shows their names in the form. Text watchers cap the phone at 11
 * characters and the name at 20 while typing. After a successful save the screen closes and
 * broadcasts "action_contact_change" so that listening contact lists can reload.
 */
package cn.mr.venus.main.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.formwidget.coordinateWidget.AddOrLookAddressActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 新增联系人
 */
public class AddContactActivity extends BaseVenusActivity {
    /**
     * Request codes let onActivityResult tell the organisation picker's result apart from the
     * address picker's.
     */
    private static final int GET_ORG_REQ_CODE=17;//获取机构请求码
    private static final int ADD_ADDRESS_REQ_CODE=18;//地址请求码
    private static final int CONTACT_PHONE_MAX_NUM = 11;
    private EditText etContactName;
    private EditText etContactPhone;
    private EditText etContactEmail;
    private TextView tvDepartment;
    private TextView tvAddress;
    private ImageView ivAddress;
    private Button btnAddContact;
    /**
     * Filled only from the address picker's result, and sent whole as the "address" request
     * parameter.
     */
    private GeoPoint mGeoPoint;
    //所属机构
    private OrgUsrNodeDto orgUsrNodeDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // initView must run before initListener, because the listeners are attached to the views
        // it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        etContactName = (EditText) findViewById(R.id.et_contact_name);
        etContactPhone = (EditText) findViewById(R.id.et_contact_phone);
        etContactEmail= (EditText) findViewById(R.id.et_contact_email);
        tvDepartment= (TextView) findViewById(R.id.tv_contact_department);
        tvAddress= (TextView) findViewById(R.id.tv_address);
        setContactField();
        ivAddress= (ImageView) findViewById(R.id.iv_address);
        btnAddContact= (Button) findViewById(R.id.btn_add_contact);
    }

    /**
     * 设置联系人字段
     */
    private void setContactField(){
        TextView tv1= (TextView) findViewById(R.id.tv1);
        TextView tv2= (TextView) findViewById(R.id.tv2);
        TextView tv4= (TextView) findViewById(R.id.tv4);
        TextView tv5= (TextView) findViewById(R.id.tv5);
        // The red asterisk marks a required field; these four labels match the four fields that
        // createUse rejects when empty, while email stays unmarked because it is optional there.
        tv1.setText(Html.fromHtml("姓名<font color = 'red'>*</font>"));
        tv2.setText(Html.fromHtml("手机号<font color = 'red'>*</font>"));
        tv4.setText(Html.fromHtml("隶属于<font color = 'red'>*</font>"));
        tv5.setText(Html.fromHtml("常用地址<font color = 'red'>*</font>"));
    }

    private void initListener() {
        tvDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,OrgTreeActivity.class);
                // The chosen organisation comes back in onActivityResult under GET_ORG_REQ_CODE as
                // the "selectedOrgDot" extra.
                startActivityForResult(intent,GET_ORG_REQ_CODE);
            }
        });
        ivAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,AddOrLookAddressActivity.class);
                intent.putExtra("coordinate_value",0);
                // Passes the address already shown, so the picker can start from the current
                // value.
                intent.putExtra("addressText",tvAddress.getText().toString().trim());
                startActivityForResult(intent,ADD_ADDRESS_REQ_CODE);
            }
        });
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUse();
            }
        });
        // Enforces CONTACT_PHONE_MAX_NUM while typing: once the text is longer, the character just
        // before the cursor is removed.
        etContactPhone.addTextChangedListener(new TextWatcher() {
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
                selectionStart=etContactPhone.getSelectionStart();
                selectionEnd=etContactPhone.getSelectionEnd();
                // Example: typing a twelfth digit at the end gives length 12 and a cursor at 12,
                // so delete(11, 12) drops that digit and leaves 11.
                if(temp.length()>CONTACT_PHONE_MAX_NUM){
                    s.delete(selectionStart-1,selectionEnd);
                    int tempSelection=selectionEnd;
                    etContactPhone.setText(s);
                    etContactPhone.setSelection(tempSelection);
                }
            }
        });
        etContactName.addTextChangedListener(new TextWatcher() {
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
                selectionStart=etContactName.getSelectionStart();
                selectionEnd=etContactName.getSelectionEnd();
                // Same trimming as the phone watcher, with a limit of 20 characters for the name.
                if(temp.length()>20){ //长度限制
                    s.delete(selectionStart-1,selectionEnd);
                    int tempSelection=selectionEnd;
                    etContactName.setText(s);
                    etContactName.setSelection(tempSelection);
                }
            }
        });
    }

    private void initData() {
        initTitleBar("新增联系人",true);
    }

    /**
     * 添加联系人
     */
    private void createUse() {
        String name = etContactName.getText().toString().trim();
        String mobile = etContactPhone.getText().toString().trim();
        String email = etContactEmail.getText().toString().trim();
        String address = tvAddress.getText().toString().trim();
        String orgName = tvDepartment.getText().toString().trim();
        // Checks run in a fixed order and return at the first failure, so only one toast is shown
        // per tap.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showStr("姓名不能为空");
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showStr("手机号不能为空");
            return;
        }
        if(!StringUtils.checkMobilePhone(mobile)){
            ToastUtils.showStr("手机号格式不对");
            return;
        }
        // Email is optional: an empty value passes, and the format is checked only when something
        // was typed.
        if(!StringUtils.isEmpty(email) && !StringUtils.checkEmail(email)){
            ToastUtils.showStr("邮箱格式错误");
            return;
        }
        // The organisation and address are checked through their shown text, which
        // onActivityResult sets only after a non-null object was returned.
        if(StringUtils.isEmpty(orgName)){
            ToastUtils.showStr("隶属于不能为空");
            return;
        }
        if(StringUtils.isEmpty(address)){
            ToastUtils.showStr("地址不能为空");
            return;
        }

        // Starts from the common request fields from HttpUtil and adds the contact fields; the
        // organisation is sent by its id, not by the shown name.
        HashMap<String, Object> paramsMap = HttpUtil.initBaseRequest();
        paramsMap.put("name", name);
        paramsMap.put("mobile", mobile);
        paramsMap.put("email", email);
        paramsMap.put("organizationId", orgUsrNodeDto.getDataId());
        paramsMap.put("address", mGeoPoint);
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/mobileUserMgmt/createUser.do", paramsMap, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> responseData = GsonUtils.getGson().fromJson((String) response, type);
                ToastUtils.showStr(responseData.getMessage());
                // After closing, the "action_contact_change" broadcast tells
                // ContactsAndOrgFragment to reload both contact lists.
                finish();
                Intent intent=new Intent();
                intent.setAction("action_contact_change");
                sendBroadcast(intent);
            }
        }, this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker does not give RESULT_OK, so the earlier selection and its text stay
        // unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case GET_ORG_REQ_CODE:
                    orgUsrNodeDto = (OrgUsrNodeDto) data.getSerializableExtra("selectedOrgDot");
                    // The field is overwritten even when the extra is missing, but the label is
                    // updated only for a non-null result.
                    if(orgUsrNodeDto!=null)
                        tvDepartment.setText(orgUsrNodeDto.getDataName());
                    break;
                case ADD_ADDRESS_REQ_CODE:
                    mGeoPoint = (GeoPoint) data.getSerializableExtra("mGeoPoint");
                    if(mGeoPoint!=null)
                        tvAddress.setText(mGeoPoint.getAddress());
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
