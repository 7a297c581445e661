/*
 * Shows one contact's details and lets the user call the contact. The client name comes from
 * cached JSON, and the avatar choice and colour come from the intent extras. The contact id from
 * the intent is posted to the server, and the reply fills the name, phone, email, task ability,
 * address and role labels. The organisation ids in that reply are then sent in a second request,
 * and the first returned node names the department. The call button runs through EasyPermissions
 * for CALL_PHONE, and request code 1000 links the permission request to onPermissionsGranted.
 */
package cn.mr.venus.main.contacts;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.cacheservice.CacheType;
import cn.mr.venus.cacheservice.JsonCacheService;
import cn.mr.venus.dto.MobileClientDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.supertextview.SuperTextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ContactsDetailActivity extends BaseVenusActivity implements EasyPermissions.PermissionCallbacks {

    private SuperTextView superTextView;
    private ImageView ivPortail;
    private TextView tvClientName;
    private TextView tvContactName;
    private TextView tvContactPhone;
    private ImageView ivCallPhone;
    private TextView tvContactEmail;
    private TextView tvDepartment;
    private TextView tvRole;
    private TextView tvAbility;
    private TextView tvContactAddress;
    private String logo;
    private String clientId;
    /**
     * Holds just CALL_PHONE, set in initData; it is checked before calling and requested when
     * missing.
     */
    private String[] perms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        initTitleBar("",true);
        mToolbar.setNavigationIcon(R.drawable.bt_title_back_normal);
        mToolbar.setBackgroundColor(UIUtils.getColor(R.color.title_blue));
        superTextView= (SuperTextView) findViewById(R.id.super_textview);
        ivPortail= (ImageView) findViewById(R.id.iv_portail);
        tvContactPhone= (TextView) findViewById(R.id.tv_contact_phone);
        ivCallPhone= (ImageView) findViewById(R.id.iv_call_phone);
        tvContactEmail= (TextView) findViewById(R.id.tv_contact_email);
        tvDepartment= (TextView) findViewById(R.id.tv_department);
        tvRole= (TextView) findViewById(R.id.tv_role);
        tvAbility= (TextView) findViewById(R.id.tv_task_num);
        tvContactAddress= (TextView) findViewById(R.id.tv_contact_address);
        tvContactName= (TextView) findViewById(R.id.tv_contact_name);
        tvClientName= (TextView) findViewById(R.id.tv_contact_client);
    }

    private void initData() {
        perms=new String[]{Manifest.permission.CALL_PHONE};
        // The client name is read from the JSON cache stored under CacheType.ClientInfo, not from
        // the server reply.
        String clientJson=new JsonCacheService().queryCacheData(CacheType.ClientInfo.name());
        MobileClientDto clientInfoDto = GsonUtils.getGson().fromJson(clientJson, MobileClientDto.class);
        tvClientName.setText(clientInfoDto.getName());
        final String dataId = getIntent().getStringExtra("dataId");
        logo = getIntent().getStringExtra("logo");
        clientId =getIntent().getStringExtra("clientId");
        // The colour extra is passed through UIUtils.getColor before it is used as the avatar's
        // fill.
        int color = getIntent().getIntExtra("color", UIUtils.getColor(R.color.red));
        superTextView.setSolid(UIUtils.getColor(color));
        HashMap<String, Object> paramsMap = HttpUtil.initBaseRequest();
        // The intent's "dataId" is sent as "linkmanId" and is also given to the portrait loader
        // below.
        paramsMap.put("linkmanId", dataId);
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/mobileUserMgmt/findInfoByLinkManId.do", paramsMap, new ReqSuccess() {
            @Override
            public void success(Object response) {
                try {
                    // Values are read from data.formInstDto.formFieldInst; any missing key throws
                    // JSONException, which is caught below, so the labels after the failing read
                    // are left unset.
                    JSONObject data=new JSONObject((String) response).getJSONObject("data");
                    JSONObject formInstDto=data.getJSONObject("formInstDto");
                    JSONObject formFieldInst = formInstDto.getJSONObject("formFieldInst");
                    String roles=formFieldInst.getString("roles");
                    String[] roleValues;
                    // Example: "a,b" gives ["a", "b"], while "a" gives ["a"]; these values are
                    // later matched against the checkbox options.
                    if(roles.contains(",")){
                        roleValues=roles.split(",");
                    }else {
                        roleValues=new String[]{roles};
                    }
                    String name = formFieldInst.getString("name");
                    String mobile = formFieldInst.getString("mobile");
                    String email = formFieldInst.getString("email");
                    String ability = formFieldInst.getString("ability");
                    tvContactPhone.setText(mobile);
                    tvContactEmail.setText(email);
                    // Department and role are cleared first; they are filled later from the option
                    // lookup and from the second request.
                    tvDepartment.setText("");
                    tvRole.setText("");
                    // The ability count is shown with a per-day unit only when it is present;
                    // otherwise the label keeps its layout text.
                    if(!StringUtils.isEmpty(ability)){
                        tvAbility.setText(ability+"个/天");
                    }
                    tvContactName.setText(name);
                    // Without a logo, a coloured text avatar of the name is shown in place of the
                    // portrait image.
                    if(StringUtils.isEmpty(logo)){
                        superTextView.setVisibility(View.VISIBLE);
                        ivPortail.setVisibility(View.GONE);
                        // Only the last two characters are shown: "ABCD" gives "CD", while a name
                        // of one or two characters is shown whole.
                        if(name.length()>2){
                            String subName=name.subSequence(name.length()-2,name.length()).toString();
                            superTextView.setText(subName);
                        }else {
                            superTextView.setText(name);
                        }
                    }else {
                        superTextView.setVisibility(View.GONE);
                        ivPortail.setVisibility(View.VISIBLE);
                        ImageLoaders.loadUserPortail(UIUtils.dip2px(25), logo,dataId,clientId,ivPortail);
                    }
                    StringBuilder roleNames=new StringBuilder();
                    JSONObject formDto = data.getJSONObject("formDto");
                    JSONArray genFormField = formDto.getJSONArray("genFormField");
                    // Role values are codes; each one is mapped to the description of the matching
                    // option in the form's checkbox field.
                    for (int i = 0; i < genFormField.length(); i++) {
                        JSONObject jsonObject = genFormField.getJSONObject(i);
                        String componentCode = jsonObject.getString("componentCode");
                        if("COMPONENT_CHECKBOX".equals(componentCode)){
                            JSONArray options = jsonObject.getJSONArray("options");
                            for (int i1 = 0; i1 < options.length(); i1++) {
                                JSONObject option = options.getJSONObject(i1);
                                String value = option.getString("value");
                                for (int i2 = 0; i2 < roleValues.length; i2++) {
                                    if(roleValues[i2].equals(value)){
                                        String description = option.getString("description");
                                        roleNames.append(description+",");
                                    }
                                }
                            }
                            // Only the first COMPONENT_CHECKBOX field is used; the loop ends once
                            // it has been handled.
                            break;
                        }
                    }
                    if(roleNames.length()>0){
                        // Drops the trailing comma: "Admin,Tech," becomes "Admin,Tech". When
                        // nothing matched, the role label stays empty.
                        tvRole.setText(roleNames.substring(0,roleNames.length()-1));
                    }

                    // The organisation ids are turned into OrgUsrNodeDto objects and sent to the
                    // server to look up their names.
                    String orgUsrNode=formFieldInst.getJSONArray("organizationId").toString();
                    Type type = new TypeToken<List<OrgUsrNodeDto>>() {}.getType();
                    List<OrgUsrNodeDto> orgUsrNodeDtos= GsonUtils.getGson().fromJson(orgUsrNode, type);
                    getOrgNameByValue(orgUsrNodeDtos);
                    String address = formFieldInst.getJSONObject("address").getString("address");
                    tvContactAddress.setText(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    private void initListener() {
        ivCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls at once when the permission is already held; otherwise asks for it, and
                // the call is made from onPermissionsGranted.
                if(EasyPermissions.hasPermissions(mContext,perms))
                    callPhone();
                else
                    EasyPermissions.requestPermissions(ContactsDetailActivity.this,"需要打电话权限",1000,perms);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpUtil.cancel(this);
    }

    private void getOrgNameByValue(List<OrgUsrNodeDto> orgUsrNodeDtos) {
        // An empty list sends no request, so the department label stays cleared.
        if(orgUsrNodeDtos.size()>0){
            HashMap<String, Object> paramsMap = HttpUtil.initBaseRequest();
            paramsMap.put("values",orgUsrNodeDtos);
            SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByValues.do", paramsMap, new ReqSuccess() {
                @Override
                public void success(Object response) {
                    Type type = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() {}.getType();
                    ResponseData<List<OrgUsrNodeDto>> responseData= GsonUtils.getGson().fromJson((String) response, type);
                    List<OrgUsrNodeDto> orgUsrNodeDtos=responseData.getData();
                    if(orgUsrNodeDtos != null && !orgUsrNodeDtos.isEmpty()){
                        // Only the first returned node's name is shown, even when several
                        // organisations come back.
                        tvDepartment.setText(orgUsrNodeDtos.get(0).getDataName());
                    }
                }
            }, mContext, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 1000 is the request code used in the call button's permission request.
        if(1000==requestCode){
            callPhone();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
       ToastUtils.showStr("电话权限被禁止");
    }

    private void callPhone(){
        // The number is read from the phone label, so nothing is dialled until the detail reply
        // has filled it.
        String phone=tvContactPhone.getText().toString().trim();
        if(!StringUtils.isEmpty(phone)){
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

}
