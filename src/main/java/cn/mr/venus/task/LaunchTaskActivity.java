/*
 * Lets a user fill in and submit a new service task: title, description, customer, contacts,
 * address, deadline, dispatch time, handlers and a server-defined custom form. On start it
 * requests a serial number, the most recent task template and the user's customer list, and each
 * response fills its part of the screen. Choosing a customer fills in the contact fields and
 * builds an address popup; choosing an address loads that workplace's staff as suggested handlers.
 * Submitting runs checkText, then getTemplateData collects the custom form values into
 * formFileMap. uploadFileToServe then sends picture attachments one widget at a time, and
 * createNewTask posts everything and opens the launched-task list.
 */
package cn.mr.venus.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.CalendarActivity;
import cn.mr.venus.R;
import cn.mr.venus.amap.AMapFormActivity;
import cn.mr.venus.attendance.dto.MobileAttachFileSrcDto;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.BaiduBean;
import cn.mr.venus.dto.BaseFieldDto;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.dto.PointInfoBean;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.dto.FormInstDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.PhotoUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.filter.entity.ImageFile;
import cn.mr.venus.widget.formwidget.MultiselectWidget;
import cn.mr.venus.widget.formwidget.PictureWidget;
import cn.mr.venus.widget.formwidget.SingleOrMultiTextWidget;
import cn.mr.venus.widget.formwidget.SingleSelectWidget;
import cn.mr.venus.widget.formwidget.TimerWidget;
import cn.mr.venus.widget.formwidget.coordinateWidget.CoordinateWidget;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserTreeActivity;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserWidget;
import cn.mr.venus.widget.formwidget.orgUser.OrgWidgetDto;
import cn.mr.venus.widget.formwidget.orgUser.SelectedOrgUserAdapter;
import cn.mr.venus.widget.formwidget.videoWidget.PicWidgetDto;
import cn.mr.venus.widget.imageshowpickerview.ImageBean;
import cn.mr.venus.widget.video.EditFormTemplate;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起任务界面
 */
public class LaunchTaskActivity extends BaseVenusActivity implements View.OnClickListener {
    /**
     * Holds the serial code returned by the server; createNewTask reads it back from this view as
     * the task's serialNumber.
     */
    private TextView tvSerialNumber;
    private TextView tvFinishTime;
    private EditText etTaskTitle;
    private EditText etTaskDesc;
    private TextView tvCustomer;
    private EditText etInputCustomer;
    private EditText etContacts;
    private EditText etContactPhone;
    private TextView tvCustomerAddress;
    private ImageView ivAddAddress;
    private ImageView ivArrowDown;
    private ImageView ivPickOrg;
    /**
     * When checked the task is sent with finishType "1", otherwise "2"; starts unchecked.
     */
    private CheckBox ssGrab;
    /**
     * Starts checked, which hides the handler picker; unchecking it shows the picker, and
     * checkText then requires at least one handler.
     */
    private CheckBox ssAutoDispatch;
    /**
     * Built only after the customer list arrives, so it stays null until then and
     * showCustomerPopup does nothing.
     */
    private PopupWindow customerSelectPopup;
    /**
     * Rebuilt each time a customer is chosen and reset to null first, so a customer without
     * workplaces leaves no stale address list.
     */
    private PopupWindow addressSelectPopup;
    private RecyclerView mRecyclerView;
    /**
     * Its data set is the list of chosen handlers that checkText, checkUserAbility and
     * createNewTask read as candidate ids.
     */
    private SelectedOrgUserAdapter mOrgadapter;
    private ListView mCustomerList;
    private ListView mAddressList;
    private Button btnSubmitTask;
    private ImageView ivFinishTime;
    private ProgressDialog progressDialog;
    /**
     * The picture widget currently being uploaded; uploadFileToServe and the upload callbacks read
     * its tag to store the result under the right key.
     */
    private PictureWidget pictureWidget;
    private EditFormTemplate editFormTemplate;
    private CustomerAdapter customerAdapter;
    private CustomerAddressAdapter addressAdapter;
    /**
     * Suggested handlers for the chosen workplace, filled by findStaffByWorkPlace or replaced by
     * the org tree result, and passed to the tree as preselected candidates.
     */
    private ArrayList<OrgUsrNodeDto> servicePersons = new ArrayList<>();
    /**
     * Full customer list from the server; never null once initCustomerSelectPopup has run.
     */
    private List<MobileCustomerDto> customers;
    /**
     * What the customer list currently shows and what item clicks index into; it is either the
     * same list as customers or a new list of prefix matches.
     */
    private List<MobileCustomerDto> filterCustomers;
    /**
     * The task location sent as "address"; set by choosing a workplace or by the map screen, and
     * cleared when the customer changes.
     */
    private PointDto pointDto;
    private MobileCustomerDto customer;
    /**
     * Created by getTemplateData only when a template view exists; createNewTask sends an empty
     * string while it is null.
     */
    private FormInstDto formInstDto;
    /**
     * Custom form values keyed by each widget's tag; picture widgets get an upload record here,
     * which also marks them as already uploaded.
     */
    private Map<String, Object> formFileMap;
    private String formId;
    private String templateId;
    private String taskTitle;
    private String contacts;
    private String contactsPhoneNum;
    private String address;
    private String finishTime;
    /**
     * Character limits enforced by the text watchers below and, for contacts, by
     * autoCompleteCustomerInfo.
     */
    private int TITLE_MAX_NUM = 30;
    private int DES_MAX_NUM = 128;
    private int CONTACT_MAX_NUM = 20;
    /**
     * The chosen customer workplace; its id is sent as workPlaceId, or an empty string when none
     * was chosen.
     */
    private MobileWorkPlaceDto mWorkPlaceDto;
    private ArrayList<OrgUsrNodeDto> orgUsers;
    private View pickOrgRoot;
    private ImageView ivDispatchTime;
    private TextView tvDispatchTime;
    private String dispatchTime;
    private String handlePerson;
    /**
     * Message codes that worker threads in getBase64Str use to report a finished or failed
     * encoding to mHandler.
     */
    private static final int BASE64_FILE_SUCCESS = 17;
    private static final int BASE64_FILE_FAILURE = 18;
    /**
     * Base64 file entries for the current upload request.
     */
    private List<MobileAttachFileSrcDto> fileList;
    /**
     * Created on the thread that builds the activity, so messages from the encoding threads are
     * handled on that thread where views and dialogs can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An encoded file arrived; the upload request below is sent only when fileList
                // holds as many entries as the picture widget has images.
                case BASE64_FILE_SUCCESS:
                    if (fileList == null) {
                        fileList = new ArrayList<>();
                    }
                    fileList.clear();
                    fileList.add((MobileAttachFileSrcDto) msg.obj);
                    if (fileList.size() == pictureWidget.getData().size()) {
                        //文件都转换为base64字符串
                        HashMap<String, Object> map = HttpUtil.initBaseRequest();
                        map.put("attType", "MODULE_TASK");
                        map.put("files", fileList);
                        // The attachment response is read from data.LEAVE; its size, amount and
                        // packet id become the widget's form value before the task is created.
                        SendRequeUtil.getInstance().sendPostRequestIncludeError("http://fieldservice.example/mobileAttMgmt/uploadFile.do", map, new ReqSuccess() {
                            @Override
                            public void success(Object data) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) data);
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    JSONObject jsonLeave = dataJson.getJSONObject("LEAVE");
                                    int size = jsonLeave.getInt("size");
                                    int amount = jsonLeave.getInt("amount");
                                    String attPacketId = jsonLeave.getString("attPacketId");
                                    formFileMap.put(pictureWidget.getTagCom(), new PicWidgetDto(size, amount, attPacketId));
                                    createNewTask();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new ReqError() {
                            @Override
                            public void error(String error) {
                                // A failed upload only closes the progress dialog, so the user can
                                // press submit again.
                                progressDialog.dismiss();
                            }
                        }, this, true);
                    }
                    break;
                // Any file that cannot be read stops the submission here by closing the dialog.
                case BASE64_FILE_FAILURE:
                    progressDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before listeners are attached, and both before initData starts
        // requests whose callbacks write into those views.
        setContentView(R.layout.activity_launch_task);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Cancelable by back but not by touching outside, so it stays up during the upload and
        // create requests and is closed by their callbacks.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在上传任务");
        progressDialog.setMessage("请稍等...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        tvSerialNumber = (TextView) findViewById(R.id.tv_serial_number);
        etTaskTitle = (EditText) findViewById(R.id.et_task_title);
        etTaskDesc = (EditText) findViewById(R.id.et_task_desc);
        tvCustomer = (TextView) findViewById(R.id.tv_customer);
        etContacts = (EditText) findViewById(R.id.et_contacts);
        etContactPhone = (EditText) findViewById(R.id.et_contact_phone);
        tvCustomerAddress = (TextView) findViewById(R.id.tv_task_address);
        ivArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        ivAddAddress = (ImageView) findViewById(R.id.iv_address);
        ivFinishTime = (ImageView) findViewById(R.id.iv_finish_time);
        ivDispatchTime = (ImageView) findViewById(R.id.iv_dispatch_date);
        tvFinishTime = (TextView) findViewById(R.id.tv_finish_time);
        tvDispatchTime = (TextView) findViewById(R.id.tv_dispatch_date);
        ssGrab = (CheckBox) findViewById(R.id.ss_grab);
        ssAutoDispatch = (CheckBox) findViewById(R.id.ss_auto_dispatch);
        // Grab mode off and auto dispatch on by default, so the handler picker and its list start
        // hidden.
        ssGrab.setChecked(false);
        ssAutoDispatch.setChecked(true);
        pickOrgRoot = findViewById(R.id.ll_pick_org_root);
        pickOrgRoot.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_selected);
        mRecyclerView.setVisibility(View.GONE);
        ivPickOrg = (ImageView) findViewById(R.id.iv_pick_org);
        btnSubmitTask = (Button) findViewById(R.id.btn_submit_task);
        editFormTemplate = (EditFormTemplate) findViewById(R.id.edit_form_template);
        // The screen title uses the user's term for a task: the self-defined name when it is not
        // empty, else the default name, else the built-in word when there is no entry.
        TermTableDao dao = new TermTableDao();
        MobileTerminologyDto mobileTerminologyDto = dao.queryTerm("任务");
        String task = "任务";
        String taskName = "";
        if (mobileTerminologyDto != null) {
            taskName = mobileTerminologyDto.getSelfDefineName();
            task = !StringUtils.isEmpty(taskName) ? taskName : mobileTerminologyDto.getDefaultName();
        }
        initTitleBar("发起" + task, true);
    }

    private void initListener() {
        ivAddAddress.setOnClickListener(this);
        ivArrowDown.setOnClickListener(this);
        tvCustomerAddress.setOnClickListener(this);
        ivPickOrg.setOnClickListener(this);

        // Manual dispatch needs a handler, so the picker row and selected-handler list are shown
        // only while auto dispatch is off.
        ssAutoDispatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pickOrgRoot.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    pickOrgRoot.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Keeps the title within TITLE_MAX_NUM by deleting the character just before the cursor
        // whenever the text grows past the limit; with a limit of 30, typing a 31st character at
        // the end removes index 30.
        etTaskTitle.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so afterTextChanged can compare its length with the limit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etTaskTitle.getSelectionStart();
                selectionEnd = etTaskTitle.getSelectionEnd();
                if (temp.length() > TITLE_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etTaskTitle.setText(s);
                    etTaskTitle.setSelection(tempSelection);
                }
            }
        });
        // Same rule as the title watcher, with the description limit of DES_MAX_NUM (128).
        etTaskDesc.addTextChangedListener(new TextWatcher() {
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
                selectionStart = etTaskDesc.getSelectionStart();
                selectionEnd = etTaskDesc.getSelectionEnd();
                if (temp.length() > DES_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etTaskDesc.setText(s);
                    etTaskDesc.setSelection(tempSelection);
                }
            }
        });
        // Same rule with CONTACT_MAX_NUM (20); any exception from the trimming or cursor move is
        // caught and dropped, so input that cannot be trimmed does not stop the screen.
        etContacts.addTextChangedListener(new TextWatcher() {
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
                selectionStart = etContacts.getSelectionStart();
                selectionEnd = etContacts.getSelectionEnd();
                if (temp.length() > CONTACT_MAX_NUM) {
                    try {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        etContacts.setText(s);
                        etContacts.setSelection(tempSelection);

                    } catch (Exception e) {

                    }

                }
            }
        });
        ivFinishTime.setOnClickListener(this);
        btnSubmitTask.setOnClickListener(this);
        ivDispatchTime.setOnClickListener(this);
    }

    private void initData() {
        // The three requests are independent and finish in any order; each callback only writes
        // its own part of the screen.
        getSerialNumber();
        getRecentTaskTemplate();
        loadCustomerList();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given the orgUsers list object, so the adapter and the field share the
        // same list.
        if (orgUsers == null) {
            orgUsers = new ArrayList<>();
        }
        mOrgadapter = new SelectedOrgUserAdapter(this, orgUsers);
        mRecyclerView.setAdapter(mOrgadapter);
        // Removing a selected handler only redraws the list; the adapter's own data set already
        // reflects the removal.
        mOrgadapter.setOnDelectListener(new SelectedOrgUserAdapter.OnDelectListener() {
            @Override
            public void onDelectItem(String name) {
                mOrgadapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the most recent task template; its id and form id are kept for submission and its
     * custom fields are drawn by editFormTemplate.
     */
    private void getRecentTaskTemplate() {
        HashMap<String, Object> hashMap = HttpUtil.initBaseRequest();
        hashMap.put("templateType", "TASK");
        // An empty templateId is sent with the TASK type in the request.
        hashMap.put("templateId", "");
        SendRequeUtil.getInstance().sendPostRequest("http://fieldservice.example/task/mobile/core/mobileTaskTemplateMgmt/findTaskRecentTemplate.do", hashMap, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Type resultType = new TypeToken<ResponseData<Map<String, Object>>>() {
                }.getType();
                ResponseData<Map<String, Object>> responseData = GsonUtils.getGson().fromJson((String) data, resultType);
                Map<String, Object> taskTemplateDataMap = responseData.getData();
                Map<String, Object> formDtoMap = (Map<String, Object>) taskTemplateDataMap.get("formDto");
                templateId = (String) taskTemplateDataMap.get("id");
                formId = (String) taskTemplateDataMap.get("formId");
                // The fields come back as generic maps inside the response map, so they are
                // written back to JSON and parsed again as BaseFieldDto objects.
                String custFormFieldsStr = GsonUtils.getGson().toJson(formDtoMap.get("custFormField"));
                Type custFormFieldType = new TypeToken<List<? extends BaseFieldDto>>() {
                }.getType();
                List<BaseFieldDto> dtoList = GsonUtils.getGson().fromJson(custFormFieldsStr, custFormFieldType);
                // A template with no custom fields leaves the form view empty instead of setting
                // an empty list.
                if (dtoList != null && dtoList.size() > 0) {
                    editFormTemplate.setCustFormFields(dtoList);
                }
            }
        }, LaunchTaskActivity.this, false);
    }

    /**
     * Requests all of the user's customers by sending an empty name filter; the popup is built
     * only once the list arrives.
     */
    private void loadCustomerList() {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("customerName", "");
        SendRequeUtil.getInstance().sendPostRequest("http://fieldservice.example/customer/mobile/customer/customerQuery/listMyCustomers.do", map, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Type resultType = new TypeToken<ResponseData<List<MobileCustomerDto>>>() {
                }.getType();
                ResponseData<List<MobileCustomerDto>> responseData = GsonUtils.getGson().fromJson((String) data, resultType);
                customers = responseData.getData();
                initCustomerSelectPopup();
            }
        }, LaunchTaskActivity.this, true);
    }

    /**
     * Fills the form from the chosen customer and resets everything tied to the previous
     * customer's location before building the new address list.
     */
    private void autoCompleteCustomerInfo() {
        tvCustomer.setText(customer.getName());
        etContactPhone.setText(customer.getContactNumber());
        String contacts = customer.getContacts();
        // Long contact names are cut to the 20-character limit; a 25-character name keeps its
        // first 20 characters.
        if (contacts != null && contacts.length() > CONTACT_MAX_NUM) {
            contacts = contacts.substring(0, CONTACT_MAX_NUM);
        }
        etContacts.setText(contacts);
        tvCustomerAddress.setText("");
        // The previous workplace, point and popup belong to the old customer, so they are cleared
        // before the new workplaces are loaded.
        mWorkPlaceDto = null;
        pointDto = null;
        addressSelectPopup = null;
        if (customer.getWorkPlace() != null) {
            initAddressSelectPopup(customer.getWorkPlace());
        }
    }

    /**
     * Loads the staff of a workplace as suggested handlers; the list is cleared first, so a
     * workplace without staff leaves no suggestions.
     */
    private void findStaffByWorkPlace(String workPlaceId) {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("workPlaceId", workPlaceId);
        SendRequeUtil.getInstance().sendPostRequest("http://fieldservice.example/customer/mobile/workplace/workPlaceQuery/findStaffByWorkPlace.do", map, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Type type = new TypeToken<ResponseData<List<ServiceUserDto>>>() {
                }.getType();
                ResponseData<List<ServiceUserDto>> responseData = (ResponseData<List<ServiceUserDto>>) GsonUtils.getGson().fromJson((String) data, type);
                List<ServiceUserDto> serviceUserDtos = responseData.getData();
                servicePersons.clear();
                if (serviceUserDtos != null && serviceUserDtos.size() > 0) {
                    // Each person gets a colour cycled from the palette by index; if the palette
                    // held 5 colours, the sixth person would reuse the first colour.
                    int[] colorArray = ImageUtils.getColorArray();
                    for (int i = 0; i < serviceUserDtos.size(); i++) {
                        ServiceUserDto dto = serviceUserDtos.get(i);
                        OrgUsrNodeDto nodeDto = new OrgUsrNodeDto();
                        nodeDto.setDataId(dto.getUserId());
                        nodeDto.setDataName(dto.getUserName());
                        // Data type 2 is assigned to every entry built from the staff list.
                        nodeDto.setDataType(2);
                        nodeDto.setColor(colorArray[i % colorArray.length]);
                        servicePersons.add(nodeDto);
                    }
                }
            }
        }, LaunchTaskActivity.this, false);
    }

    /**
     * Asks the server for a new task serial code and shows it; the shown text is what gets
     * submitted.
     */
    private void getSerialNumber() {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        SendRequeUtil.getInstance().sendPostRequest("http://fieldservice.example/task/mobile/core/taskMgmt/createTaskSerialCode.do", map, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> serialNumber = GsonUtils.getGson().fromJson((String) data, type);
                tvSerialNumber.setText(serialNumber.getData());
            }
        }, LaunchTaskActivity.this, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the map screen for the task location and passes the current point, if any, so
            // the map can start from it.
            case R.id.iv_address:
                Map<String, Object> serializableMap = new HashMap<>();
                serializableMap.put("type", "Point");
                String customerId = "";
                int status = 0;
                // Status 2 with the customer id is sent only when an address is shown, a point is
                // known and a customer is chosen; otherwise status 0 and an empty id.
                if (!StringUtils.isEmpty(tvCustomerAddress.getText().toString().trim()) && pointDto != null
                        && customer != null) {
                    status = 2;
                    customerId = customer.getDataId();
                }
                serializableMap.put("status", status);
                serializableMap.put("customerId", customerId);
                if (pointDto != null) {
                    List<PointInfoBean> pointInfoBeanList = new ArrayList<>();
                    PointInfoBean pointInfoBean;
                    pointInfoBean = new PointInfoBean();
                    pointInfoBean.setAddress(pointDto.getAddress());
                    BaiduBean baiduBean = new BaiduBean();
                    baiduBean.setType("lauchtask");
                    // Coordinates are packed longitude first, then latitude; the map result in
                    // onActivityResult is read back in that same order.
                    List<Double> coordinateList = new ArrayList<>();
                    coordinateList.add(pointDto.getLongitude());
                    coordinateList.add(pointDto.getLatitude());
                    baiduBean.setCoordinates(coordinateList);
                    pointInfoBean.setBaidu(baiduBean);
                    pointInfoBean.setAddress(pointDto.getAddress());
                    pointInfoBeanList.add(pointInfoBean);
                    serializableMap.put("pointInfo", pointInfoBeanList);
                }
                Intent intent1 = new Intent(mContext, AMapFormActivity.class);
                intent1.putExtra("lauchtask_point", true);
                intent1.putExtra("context_value", GsonUtils.getGson().toJson(serializableMap));
                // Request code 200 is matched in onActivityResult, where the chosen point replaces
                // pointDto.
                startActivityForResult(intent1, 200);
                break;
            case R.id.iv_arrow_down:
                // Nothing happens until the customer list has loaded and the adapter exists.
                if (customerAdapter == null) {
                    break;
                }
                tvCustomer.setText("");
                // Resetting the filter to empty shows every customer and makes sure
                // filterCustomers is set before any item can be clicked.
                filterCustomer("");
                showCustomerPopup();
                break;
            case R.id.tv_task_address:
                showCustomerAddressPopup();
                break;
            case R.id.iv_pick_org:
                Intent intent = new Intent(mContext, OrgUserTreeActivity.class);
                // Workplace staff are passed as preselected candidates only when there are some;
                // the tree type is always "0".
                if (servicePersons != null && servicePersons.size() > 0) {
                    intent.putExtra("selectedCandidates", servicePersons);
                    intent.putExtra("source", "launchTask");
                }
                intent.putExtra("treeType", "0");
                startActivityForResult(intent, 210);
                break;
            case R.id.iv_finish_time:
                Intent finishTimeIntent = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFinishTime", true);
                bundle.putBoolean("isShowAfternoon", false);
                bundle.putBoolean("isShowHour", true);
                bundle.putBoolean("isShowMinute", true);
                // The default deadline offered depends on the current time: before 18:00 today it
                // suggests 18:00, after it 23:50; at 19:30 the calendar opens with 23:50.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 18, 0);
                long time = calendar1.getTime().getTime();
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis > time) {
                    bundle.putString("dateType", "23:50");
                } else {
                    bundle.putString("dateType", "18:00");
                }
                finishTimeIntent.putExtras(bundle);
                startActivityForResult(finishTimeIntent, 220);
                break;
            case R.id.btn_submit_task:
                // Submission starts with field checks; nothing is sent if any check fails.
                checkText();
                break;
            case R.id.iv_dispatch_date:
                Intent dispatchTimeIntent = new Intent(mContext, CalendarActivity.class);
                Bundle dispatchBundle = new Bundle();
                dispatchBundle.putBoolean("isShowAfternoon", false);
                dispatchBundle.putBoolean("isShowHour", true);
                dispatchBundle.putBoolean("isShowMinute", true);
                // The dispatch calendar always suggests 09:00.
                dispatchBundle.putString("dateType", "09:00");
                dispatchTimeIntent.putExtras(dispatchBundle);
                startActivityForResult(dispatchTimeIntent, 230);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the customer list under the description's parent view and dims the window; it does
     * nothing if the popup is not built yet or already showing.
     */
    private void showCustomerPopup() {
        if (customerSelectPopup != null && !customerSelectPopup.isShowing()) {
            customerSelectPopup.showAsDropDown((ViewGroup) etTaskDesc.getParent());
            setWindowBackground(0.3f);
        }
    }

    /**
     * Shows the address list just below the address row; it does nothing when the chosen customer
     * had no workplaces and so no popup was built.
     */
    private void showCustomerAddressPopup() {
        if (addressSelectPopup != null && !addressSelectPopup.isShowing()) {
            addressSelectPopup.showAsDropDown((ViewGroup) tvCustomerAddress.getParent(), 0, 5);
            setWindowBackground(0.3f);
        }
    }

    /**
     * 初始化客户选择提示框
     */
    private void initCustomerSelectPopup() {
        View customerPopupView = UIUtils.inflate(R.layout.popuplayout);
        etInputCustomer = (EditText) customerPopupView.findViewById(R.id.et_input_customer);
        mCustomerList = (ListView) customerPopupView.findViewById(R.id.lv_customer);
        // A response with no data still gets an empty list, so the adapter and filter never work
        // on null.
        if (customers == null) {
            customers = new ArrayList<>();
        }
        customerAdapter = new CustomerAdapter(mContext, customers);
        mCustomerList.setAdapter(customerAdapter);
        mCustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list shown, not the full customer list.
                customer = filterCustomers.get(position);
                autoCompleteCustomerInfo();
                dismissCustomerSelectPopup();
                // This clear runs before any staff response can arrive, so a single workplace's
                // staff loaded by autoCompleteCustomerInfo fills the list afterwards.
                servicePersons.clear();

            }
        });
        customerSelectPopup = new PopupWindow(customerPopupView);
        customerSelectPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        customerSelectPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A background drawable is set so outside touches and back can close the popup.
        customerSelectPopup.setBackgroundDrawable(new BitmapDrawable());
        customerSelectPopup.setOutsideTouchable(true);
        customerSelectPopup.setFocusable(true);
        // Closing by any means, such as an outside touch, also restores the window brightness
        // through the dismiss helper.
        customerSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissCustomerSelectPopup();
            }
        });

        if (etInputCustomer != null) {
            // Every edit of the search box re-filters the list; clearing the box shows all
            // customers again.
            etInputCustomer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!StringUtils.isEmpty(s.toString())) {
                        filterCustomer(s.toString());
                    } else {
                        filterCustomer("");
                    }
                }
            });
        }
    }

    /**
     * Builds the address list for a customer's workplaces; choosing one sets the workplace and
     * point, shows its address and loads its staff.
     */
    private void initAddressSelectPopup(final List<MobileWorkPlaceDto> workPlaceDtos) {
        mAddressList = new ListView(this);
        addressAdapter = new CustomerAddressAdapter(mContext, workPlaceDtos);
        mAddressList.setAdapter(addressAdapter);
        mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mWorkPlaceDto = workPlaceDtos.get(position);
                pointDto = mWorkPlaceDto.getGeo();
                String address = mWorkPlaceDto.getGeo().getAddress();
                tvCustomerAddress.setText(address);
                dismissAddressSelectPopup();
                findStaffByWorkPlace(mWorkPlaceDto.getDataId());
            }
        });
        addressSelectPopup = new PopupWindow(mAddressList);
        addressSelectPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        addressSelectPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        addressSelectPopup.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.bg_popup));
        addressSelectPopup.setFocusable(true);
        addressSelectPopup.setOutsideTouchable(true);
        addressSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissAddressSelectPopup();
            }
        });
        // With exactly one workplace it is chosen at once, without opening the popup.
        if (workPlaceDtos.size() == 1) {
            mWorkPlaceDto = workPlaceDtos.get(0);
            pointDto = workPlaceDtos.get(0).getGeo();
            String address = pointDto.getAddress();
            tvCustomerAddress.setText(address);
            findStaffByWorkPlace(workPlaceDtos.get(0).getDataId());
        }
    }

    /**
     * Customers whose names start with the text are kept, so "Li" matches "Lin" but not "Ali";
     * empty text shows the full list itself.
     */
    private void filterCustomer(String filterStr) {
        filterCustomers = new ArrayList<>();
        if (StringUtils.isEmpty(filterStr)) {
            filterCustomers = customers;
        } else {
            filterCustomers.clear();
            for (MobileCustomerDto dto : customers) {
                if (dto.getName().startsWith(filterStr)) {
                    filterCustomers.add(dto);
                }
            }
        }
        customerAdapter.updateListView(filterCustomers);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A camera photo goes to the template's picture widget as a new image named after the
            // file without its extension.
            case PictureWidget.REQUEST_CODE_GET_IMAGE_BY_CARMEN:
                if (resultCode == RESULT_OK && data != null) {
                    PictureWidget pictureWidget = editFormTemplate.getPictureWidget();
                    String filePath = data.getStringExtra("takephoto_and_vedio_value");
                    pictureWidget.setData(new ImageBean(filePath,
                            PhotoUtils.getPicFileNameNoWithSuffix(filePath)));
                    Logger.d(filePath + "\n " + PhotoUtils.getPicFileNameNoWithSuffix(filePath));
                }
                break;
            // Calendar results for custom time fields are routed by the "com" tag to the matching
            // widget; the loop stops at the first match.
            case TimerWidget.REQUEST_CODE_CALENDAR:
                if (resultCode == RESULT_OK) {
                    String dateTime = data.getStringExtra("dateTime");
                    String com = data.getStringExtra("com");
                    if (editFormTemplate != null) {
                        List<TimerWidget> timerWidgetList = editFormTemplate.getTimerWidgetList();
                        for (TimerWidget timerWidget : timerWidgetList) {
                            if (com.equals(timerWidget.getTagCom())) {
                                timerWidget.setData(dateTime);
                                break;
                            }
                        }
                    }
                }
                break;

            // Deadline and dispatch results are shown as text only; checkText and createNewTask
            // read them back from these views.
            case 220:
                if (resultCode == RESULT_OK) {
                    String finishTime = data.getStringExtra("dateTime");
                    tvFinishTime.setText(finishTime);
                }
                break;
            case 230:
                if (resultCode == RESULT_OK) {
                    String dispatchTime = data.getStringExtra("dateTime");
                    tvDispatchTime.setText(dispatchTime);
                }
                break;
            // Picked album images replace the data of every picture widget whose tag matches
            // "com".
            case PictureWidget.REQUEST_CODE_GET_IMAGE_BY_ALBUM:
                if (resultCode == RESULT_OK) {
                    ArrayList<ImageFile> result = data.getParcelableArrayListExtra("ResultPickImage");
                    String com = data.getStringExtra("com");
                    if (result != null) {
                        List<ImageBean> imageBeanList = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            imageBeanList.add(new ImageBean(result.get(i).getPath(), result.get(i).getName()));
                        }
                        if (editFormTemplate != null) {
                            List<PictureWidget> pictureWidgetList = editFormTemplate.getPictureWidgetList();
                            for (PictureWidget pictureWidget : pictureWidgetList) {
                                if (com.equals(pictureWidget.getTagCom())) {
                                    pictureWidget.setData(imageBeanList);
                                }
                            }
                        }
                    }
                }
                break;
            // The org tree returns result code 200, not RESULT_OK; the chosen people replace the
            // suggestions and the adapter's list.
            case 210:
                if (resultCode == 200) {
                    String resultRet = data.getExtras().getString("context_result");
                    Type orgUserDtosType = new TypeToken<List<OrgUsrNodeDto>>() {
                    }.getType();
                    List<OrgUsrNodeDto> orgUserDtos = GsonUtils.getGson().fromJson(resultRet, orgUserDtosType);
                    if (servicePersons == null) {
                        servicePersons = new ArrayList<>();
                    }
                    servicePersons.clear();
                    servicePersons.addAll(orgUserDtos);
                    mOrgadapter.refresh(orgUserDtos);
                }
                break;

            // The map screen also answers with 200; its point replaces pointDto with coordinates
            // read as longitude at index 0 and latitude at index 1.
            case 200:
                if (resultCode == 200) {
                    Bundle mBundle = data.getExtras();
                    String resultRet = mBundle.getString("context_result");
                    pointDto = new PointDto();
                    GeoPoint geoPoint = GsonUtils.getGson().fromJson(resultRet, GeoPoint.class);
                    pointDto.setAddress(geoPoint.getAddress());
                    pointDto.setLongitude(geoPoint.getBaidu().getCoordinates()[0]);
                    pointDto.setLatitude(geoPoint.getBaidu().getCoordinates()[1]);
                    tvCustomerAddress.setText(geoPoint.getAddress());
                }
                break;
            // Coordinate picks are routed by tag to the first matching coordinate widget.
            case CoordinateWidget.REQUEST_CODE_COORDINATE:
                if (resultCode == RESULT_OK) {
                    GeoPoint coordinateBean = (GeoPoint) data.getSerializableExtra("mGeoPoint");
                    String com = data.getStringExtra("com");
                    if (editFormTemplate != null) {
                        List<CoordinateWidget> coordinateWidgetList = editFormTemplate.getCoordinateWidgetList();
                        for (CoordinateWidget coordinateWidget : coordinateWidgetList) {
                            if (com.equals(coordinateWidget.getTagCom())) {
                                coordinateWidget.setData(coordinateBean);
                                break;
                            }
                        }
                    }
                }
                break;
            // Org/user picks for custom form fields are routed by tag, as with the other widgets.
            case OrgUserWidget.REQUEST_CODE_ORG_USER:
                if (resultCode == 200) {
                    Bundle mBundle = data.getExtras();
                    String resultRet = mBundle.getString("context_result");
                    String com = mBundle.getString("com");
                    Type orgUserDtosType = new TypeToken<List<OrgUsrNodeDto>>() {
                    }.getType();
                    List<OrgUsrNodeDto> orgUserDtos = GsonUtils.getGson().fromJson(resultRet, orgUserDtosType);
                    if (editFormTemplate != null) {
                        List<OrgUserWidget> orgUserWidgetList = editFormTemplate.getOrgUserWidgetList();
                        for (OrgUserWidget orgUserWidget : orgUserWidgetList) {
                            if (com.equals(orgUserWidget.getTagCom())) {
                                orgUserWidget.setData(orgUserDtos);
                                break;
                            }
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the fields in order and stops at the first failure with a message: title, contacts, a
     * phone of 7 to 12 characters, address, deadline, then times and handlers.
     */
    private void checkText() {
        taskTitle = etTaskTitle.getText().toString().trim();
        if (StringUtils.isEmpty(taskTitle)) {
            ToastUtils.showStr("请输入标题");
            return;
        }
        contacts = etContacts.getText().toString().trim();
        if (StringUtils.isEmpty(contacts)) {
            ToastUtils.showStr("请填写联系人");
            return;
        }
        contactsPhoneNum = etContactPhone.getText().toString().trim();
        // Only the length is checked: "1234567" passes, a 13-character number fails.
        if (contactsPhoneNum.length() < 7 || contactsPhoneNum.length() > 12) {
            ToastUtils.showStr("请输入7-12位联系电话");
            return;
        }
        address = tvCustomerAddress.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            ToastUtils.showStr("请选择地点");
            return;
        }
        finishTime = tvFinishTime.getText().toString().trim();
        if (StringUtils.isEmpty(finishTime)) {
            ToastUtils.showStr("请选择完成时限");
            return;
        }
        // compareDate must return 1, so a deadline equal to the current formatted time is rejected
        // as well as an earlier one.
        if (StringUtils.compareDate(finishTime, StringUtils.dateFormater2.get().format(new Date())) != 1) {
            ToastUtils.showStr("完成时限不能早于当前时间");
            return;
        }
        String dispatchTime = tvDispatchTime.getText().toString().trim();
        // The dispatch time is optional; the comparison runs only when it converts to a non-empty
        // value, and a dispatch time after the deadline is rejected.
        String dispatchTimeWithSecond = StringUtils.getDispatchTimeWithSecond(dispatchTime);
        if (!StringUtils.isEmpty(dispatchTimeWithSecond)) {
            int compareDateFlag = StringUtils.compareDate(dispatchTimeWithSecond, finishTime);
            if (compareDateFlag == 1) {
                ToastUtils.showStr("上门时间不能晚于完成时限");
                return;
            }
        }
        // Manual dispatch with handlers but no dispatch time asks for confirmation; only "yes"
        // continues, and the return stops the normal path below.
        if (!ssAutoDispatch.isChecked() && mOrgadapter.getDataSet().size() > 0) {
            if (StringUtils.isEmpty(dispatchTimeWithSecond)) {
                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ab.setTitle("提示").setMessage("未填写上门时间,任务还是需要调度,是否继续?");
                ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTemplateData();
                        dialog.dismiss();
                    }
                });
                ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ab.setCancelable(false);
                ab.create().show();
                return;
            }
        }

        List<OrgUsrNodeDto> list = mOrgadapter.getDataSet();
        // Manual dispatch with no handler chosen is rejected.
        if (!ssAutoDispatch.isChecked() && list.size() == 0) {
            ToastUtils.showStr("非智能调度，请选择处理人");
            return;
        }
        getTemplateData();
    }

    /**
     * Asks the server about the chosen handlers' availability on the dispatch date before creating
     * the task; without a dispatch time or handlers it creates the task at once.
     */
    private void checkUserAbility() {
        dispatchTime = tvDispatchTime.getText().toString().trim();
        if (!StringUtils.isEmpty(dispatchTime) && mOrgadapter != null && mOrgadapter.getDataSet().size() > 0) {
            HashMap<String, Object> map = HttpUtil.initBaseRequest();
            List<OrgUsrNodeDto> dataSet = mOrgadapter.getDataSet();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dataSet.size(); i++) {
                sb.append(dataSet.get(i).getDataId() + ",");
            }
            // Ids are joined with commas and the trailing comma removed: ids a and b give "a,b";
            // the size check above keeps sb from being empty here.
            String substring = sb.substring(0, sb.length() - 1);
            map.put("candidateIds", substring);
            map.put("dispatchDate", dispatchTime);
            SendRequeUtil.getInstance().sendPostRequestIncludeError("http://fieldservice.example/task/mobile/core/taskQuery/checkUserAbility.do", map, new ReqSuccess() {
                        @Override
                        public void success(Object data) {
                            Type type = new TypeToken<ResponseData<Boolean>>() {
                            }.getType();
                            ResponseData<Boolean> respData = (ResponseData<Boolean>) GsonUtils.getGson().fromJson((String) data, type);
                            boolean isWork = respData.getData();
                            // When the server answers true its message is shown and the task is
                            // created only if the user agrees; when it answers false, nothing
                            // further is done here.
                            if (isWork) {
                                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                                ab.setTitle("提示").setMessage(respData.getMessage());
                                ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        createNewTask();
                                    }
                                });
                                ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                ab.setCancelable(false);
                                ab.create().show();
                            }
                        }
                    },
                    new ReqError() {
                        @Override
                        public void error(String error) {
                            // A failed check does not block creation; the task is created anyway.
                            createNewTask();
                        }
                    },
                    LaunchTaskActivity.this, false);
        } else {
            createNewTask();
        }

    }

    /**
     * Builds the create-task request from the current views and fields; success shows the server
     * message, broadcasts the launch, opens the task list and closes this screen.
     */
    private void createNewTask() {
        String serializeFormInstDtoJson = "";
        // The collected form values are attached just before serialising; without a form instance
        // an empty string is sent.
        if (formInstDto != null) {
            formInstDto.setFormFieldInst(formFileMap);
            serializeFormInstDtoJson = GsonUtils.getGson().toJson(formInstDto);
        }
        String templateId = this.templateId;
        String customerId = "";
        if (customer != null) {
            customerId = customer.getDataId();
        }
        String contacts = etContacts.getText().toString().trim();
        String contactPhone = etContactPhone.getText().toString().trim();
        String workPlaceId = "";
        if (mWorkPlaceDto != null) {
            workPlaceId = mWorkPlaceDto.getDataId();
        }
        PointDto pointDto = this.pointDto;
        String candidateIds = "";
        List<OrgUsrNodeDto> dataSet = mOrgadapter.getDataSet();
        // Candidate ids are comma-joined only when handlers exist; otherwise an empty string is
        // sent.
        if (dataSet.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (OrgUsrNodeDto orgUsrNodeDto : dataSet) {
                sb.append(orgUsrNodeDto.getDataId() + ",");
            }
            candidateIds = sb.substring(0, sb.length() - 1);
        }
        String dispatchTime = this.tvDispatchTime.getText().toString().trim();
        String dispatchTimeWithSecond = StringUtils.getDispatchTimeWithSecond(dispatchTime);
        // Grab mode maps to "1", otherwise "2".
        String finishType = ssGrab.isChecked() ? "1" : "2";
        String serialNumber = tvSerialNumber.getText().toString().trim();
        String taskName = etTaskTitle.getText().toString().trim();
        String description = etTaskDesc.getText().toString().trim();
        String finishTime = tvFinishTime.getText().toString().trim();
        // The deadline text is converted by StringUtils before sending, as is the dispatch time
        // above.
        String requiredFinishTime = StringUtils.getRequiredFinishTime(finishTime);
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("formInstDto", serializeFormInstDtoJson);
        map.put("templateId", templateId);
        map.put("customerId", customerId);
        map.put("contacts", contacts);
        map.put("contactNumber", contactPhone);
        map.put("workPlaceId", workPlaceId);
        map.put("address", pointDto);
        map.put("candidates", candidateIds);
        map.put("dispatchDate", dispatchTimeWithSecond);
        map.put("finishType", finishType);
        map.put("serialNumber", serialNumber);
        map.put("name", taskName);
        map.put("description", description);
        map.put("requiredFinishTime", requiredFinishTime);
        GsonUtils.getGson().toJson(map);
        SendRequeUtil.getInstance().sendPostRequestIncludeError("http://fieldservice.example/task/mobile/core/taskMgmt/createTask.do", map, new ReqSuccess() {
                    @Override
                    public void success(Object data) {
                        Type type = new TypeToken<ResponseData<String>>() {
                        }.getType();
                        ResponseData<String> obj = GsonUtils.getGson().fromJson((String) data, type);
                        ToastUtils.showStr(obj.getMessage());
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        // The broadcast lets other screens that listen for this action react to
                        // the new task.
                        intent.setAction("action_lauch_task_success");
                        sendBroadcast(intent);
                        startActivity(new Intent(mContext, LaunchTaskListActivity.class));
                        finish();
                    }
                },
                new ReqError() {
                    @Override
                    public void error(String error) {
                        // On failure the screen stays open with its data, so the user can submit
                        // again.
                        progressDialog.dismiss();
                    }
                },
                LaunchTaskActivity.this, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the address popup first, then the customer popup, and only when neither is
        // showing does it act as a normal back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (addressSelectPopup != null && addressSelectPopup.isShowing()) {
                dismissAddressSelectPopup();
                return true;
            } else if (customerSelectPopup != null && customerSelectPopup.isShowing()) {
                dismissCustomerSelectPopup();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Changes the alpha of the whole window: 0.3 dims it while a popup shows, 1.0 restores it.
     */
    private void setWindowBackground(float value) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = value;
        getWindow().setAttributes(lp);
    }

    /**
     * Called both by the code and by the popup's dismiss listener, so the window brightness is
     * restored however the popup closes.
     */
    private void dismissAddressSelectPopup() {
        addressSelectPopup.dismiss();
        setWindowBackground(1.0f);
    }

    private void dismissCustomerSelectPopup() {
        customerSelectPopup.dismiss();
        setWindowBackground(1.0f);
    }

    /**
     * Shows the progress dialog, then collects every custom form widget's value into a fresh
     * formFileMap keyed by tag before pictures are uploaded.
     */
    private void getTemplateData() {
        progressDialog.show();
        if (editFormTemplate == null) {
            // With no template view there is no form to collect and the task is sent at once.
            createNewTask();
        } else {
            formInstDto = new FormInstDto();
            formInstDto.setFormId(formId);
            formInstDto.setModule("MODULE_TASK");
            // A new map each submission means no values or upload records carry over from an
            // earlier attempt, so all pictures are uploaded again.
            formFileMap = new HashMap<>();
            //获取布局中的各个控件，组装数据
            List<SingleOrMultiTextWidget> singleOrMultiTextWidgetList = editFormTemplate.getSingleOrMultiTextWidgetList();
            if (singleOrMultiTextWidgetList != null && singleOrMultiTextWidgetList.size() > 0) {
                //保存单行文本
                for (SingleOrMultiTextWidget singleOrMultiTextWidget : singleOrMultiTextWidgetList) {
                    formFileMap.put(singleOrMultiTextWidget.getTagCom(), singleOrMultiTextWidget.getText().toString().trim());
                }
            }
            List<SingleSelectWidget> singleSelectWidgetList = editFormTemplate.getSingleSelectWidgetList();
            if (singleSelectWidgetList != null && singleSelectWidgetList.size() > 0) {
                //保存单选
                for (SingleSelectWidget singleSelectWidget : singleSelectWidgetList) {
                    // A single-select with index "-1" has nothing chosen and is left out of the
                    // map.
                    if (!"-1".equals(singleSelectWidget.getSelectOptionIndex())) {
                        formFileMap.put(singleSelectWidget.getTagCom(),
                                singleSelectWidget.getSelectOptionValue());
                    }
                }
            }
            List<MultiselectWidget> multiselectWidgetList = editFormTemplate.getMultiselectWidgetList();
            if (multiselectWidgetList != null && multiselectWidgetList.size() > 0) {
                //保存多选
                for (MultiselectWidget multiselectWidget : multiselectWidgetList) {
                    formFileMap.put(multiselectWidget.getTagCom(),
                            multiselectWidget.getMultiOptionValue());
                }
            }
            List<CoordinateWidget> coordinateWidgetList = editFormTemplate.getCoordinateWidgetList();
            if (coordinateWidgetList != null && coordinateWidgetList.size() > 0) {
                for (CoordinateWidget coordinateWidget : coordinateWidgetList) {
                    formFileMap.put(coordinateWidget.getTagCom(),
                            coordinateWidget.getGeoPoint());
                }
            }
            List<TimerWidget> timerWidgetList = editFormTemplate.getTimerWidgetList();
            if (timerWidgetList != null && timerWidgetList.size() > 0) {
                //保存时间
                for (TimerWidget timerWidget : timerWidgetList) {
                    if (!StringUtils.isEmpty(timerWidget.getTime())) {
                        String time = timerWidget.getTime();
                        // For date format 1 seconds are appended, so a value ending 09:30 is sent
                        // ending 09:30:00.
                        if (timerWidget.getDateFormat() == 1) {
                            time = time + ":00";
                        }
                        formFileMap.put(timerWidget.getTagCom(),
                                time);
                    }
                }
            }
            List<OrgUserWidget> orgUserWidgetList = editFormTemplate.getOrgUserWidgetList();
            if (orgUserWidgetList != null && orgUserWidgetList.size() > 0) {
                for (OrgUserWidget orgUserWidget : orgUserWidgetList) {
                    List<OrgUsrNodeDto> mData = orgUserWidget.getmData();
                    List<OrgWidgetDto> orgWidgetDtoList = new ArrayList<>();
                    // Only each person's id and data type are kept for the form value.
                    for (OrgUsrNodeDto orgUsrNodeDto : mData) {
                        OrgWidgetDto dto = new OrgWidgetDto(orgUsrNodeDto.getDataId(),
                                orgUsrNodeDto.getDataType());
                        orgWidgetDtoList.add(dto);
                    }
                    formFileMap.put(orgUserWidget.getTagCom(),
                            orgWidgetDtoList);
                }

            }
            // Pictures are uploaded last because their upload records must be in formFileMap
            // before the task is created.
            uploadFileToServe();
        }
    }

    /**
     * Runs on a worker thread: reads the whole image file into memory, Base64-encodes it without
     * line breaks and posts the file entry, or a failure if reading fails, to mHandler.
     */
    private void getBase64Str(final ImageBean imageBean) {
        final File file = new File(imageBean.getFilePath());
        FileInputStream fis;
        Message message = Message.obtain();
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from the file length, so the file is read in one piece.
            byte[] data = new byte[(int) file.length()];
            try {
                fis.read(data);
            } finally {
                fis.close();
            }
            String hearImgBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
            MobileAttachFileSrcDto fileSrcDto = new MobileAttachFileSrcDto();
            fileSrcDto.setName(imageBean.getFileName());
            fileSrcDto.setSuffix(PhotoUtils.getPicFileSuffix(imageBean.getFilePath()));
            fileSrcDto.setContent(hearImgBase64);
            fileSrcDto.setMobileStorePath(imageBean.getFilePath());
            fileSrcDto.setKey("TASK");
            message.what = BASE64_FILE_SUCCESS;
            message.obj = fileSrcDto;
        } catch (IOException e) {
            e.printStackTrace();
            message.what = BASE64_FILE_FAILURE;
        }
        mHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the activity is handed to HttpUtil.cancel.
        HttpUtil.cancel(this);
    }

    /**
     * Encodes every image of the first picture widget, each on its own thread, and leaves the
     * upload to mHandler; with no widget or no images it creates the task directly.
     */
    private void uploadFile() {
        //获取布局中的各个控件，组装数据
        List<PictureWidget> pictureWidgetList = editFormTemplate.getPictureWidgetList();
        if (pictureWidgetList != null && pictureWidgetList.size() > 0) {
            //保存图片
            pictureWidget = pictureWidgetList.get(0);
            final ArrayList<ImageBean> data = pictureWidget.getData();
            if (data != null && data.size() > 0) {
                for (final ImageBean imageBean : data) {
                    new Thread() {
                        @Override
                        public void run() {
                            getBase64Str(imageBean);
                        }
                    }.start();
                }
            } else {
                createNewTask();
            }
        } else {
            createNewTask();
        }
    }

    /**
     * Uploads pictures one widget at a time and calls itself again after each success; the task is
     * created once no widget is left with images that is missing from formFileMap.
     */
    private void uploadFileToServe() {
        List<PictureWidget> pictureWidgetList = editFormTemplate.getPictureWidgetList();
        if (pictureWidgetList != null && pictureWidgetList.size() > 0) {
            pictureWidget = null;
            for (PictureWidget widget : pictureWidgetList) {
                // A widget already in formFileMap was uploaded earlier in this run; with widgets A
                // and B, the first call uploads A, the second B, the third creates the task.
                if (!formFileMap.containsKey(widget.getTagCom()) && widget.getData() != null && widget.getData().size() > 0) {
                    pictureWidget = widget;
                    break;
                }
            }
            if (pictureWidget == null) {
                createNewTask();
                return;
            }
            final ArrayList<ImageBean> datas = pictureWidget.getData();
            fileList = new ArrayList<>();
            if (datas != null && datas.size() > 0) {
                for (ImageBean imageBean : datas) {
                    MobileAttachFileSrcDto fileSrcDto = new MobileAttachFileSrcDto();
                    // The file name sent includes the suffix taken from the path, while the suffix
                    // is also sent on its own.
                    fileSrcDto.setName(imageBean.getFileName() + PhotoUtils.getPicFileSuffix(imageBean.getFilePath()));
                    fileSrcDto.setSuffix(PhotoUtils.getPicFileSuffix(imageBean.getFilePath()));
                    String base64Content = PhotoUtils.imageToBase64(imageBean.getFilePath());
                    fileSrcDto.setContent(base64Content);
                    fileSrcDto.setKey("TASK");
                    fileList.add(fileSrcDto);
                }
                //文件都转换为base64字符串
                HashMap<String, Object> map = HttpUtil.initBaseRequest();
                map.put("attType", "TASK");
                map.put("files", fileList);
                SendRequeUtil.getInstance().sendPostRequestIncludeError("http://fieldservice.example/mobileAttMgmt/uploadFile.do", map, new ReqSuccess() {
                    @Override
                    public void success(Object data) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) data);
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // This upload's record is read from data.TASK, matching the "TASK"
                            // attachment type sent above.
                            JSONObject jsonLeave = dataJson.getJSONObject("TASK");
                            int size = jsonLeave.getInt("size");
                            int amount = jsonLeave.getInt("amount");
                            String attPacketId = jsonLeave.getString("attPacketId");
                            formFileMap.put(pictureWidget.getTagCom(), new PicWidgetDto(size, amount, attPacketId));
                            // Storing the record first is what makes the next call skip this
                            // widget and move on.
                            uploadFileToServe();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable response stops the chain and closes the dialog instead
                            // of creating the task without the attachment.
                            progressDialog.dismiss();
                        }
                    }
                }, new ReqError() {
                    @Override
                    public void error(String error) {
                        progressDialog.dismiss();
                    }
                }, LaunchTaskActivity.this, true);
            } else {
                createNewTask();
            }
        } else {
            createNewTask();
        }
    }
}
