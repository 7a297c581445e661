/*
 * Shows one leave request read-only, taken from the AbsenceDto that the list screen puts in the
 * launching intent. initData reads that DTO and the leave-type names, and starts a photo request
 * when a photo id is present. initView then binds the widgets and copies the DTO's fields into
 * them through setView. initListener wires the type popup and the photo click. The photo request's
 * success callback fills mPhotoGridView, which initView assigns.
 */
package cn.mr.venus.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.dto.MobileAttPackageDto;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.widget.MyGridView;
import cn.mr.venus.widget.spn.AbstractSpinerAdapter;
import cn.mr.venus.widget.spn.SpinerPopWindow;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceLeaveDetailActivity extends AttendanceBaseActivity {

	/**
	 * Indexed by absenceType minus one in setView, so type 1 shows the first entry and type 8 the
	 * last.
	 */
	private static final String[] ASKTYPES = new String[]{"病假", "产假", "调休", "婚假","年假","丧假","事假","其他"};
    private static final String[] HANDLES = new String[]{"张三", "李斯", "王二", "麻子","其他"};
	/**
	 * Filled from the R.array.ask_type resource in initData; the spinner popup shows it and
	 * onItemClick looks values up in it by position.
	 */
	private List<String> askTypes = new ArrayList<String>();
	private EditText eat_absence_type;
	private EditText mEdtName;
	private EditText mEdtStartTime;
	private EditText mEdtEndTime;
	private TextView mTView;
	private EditText edt_interval_day;
	private EditText edt_interval_hour;
    private EditText spin_handle;
	private  EditText edt_ask_reason;
	private  EditText eat_handle_info;
    private RadioButton mApprovalRadio;
    private RadioButton mDisApprovalRadio;
	private AbsenceDto mAbsenceDto = null;
	private SpinerPopWindow mSpinerPopWindow;
	private ImageView mImageView;
	private MyGridView mPhotoGridView;
    private AbsentImageAdapter imageAdapter;
	/**
	 * One-based leave type, matching the numbering of absenceType; the popup selection rewrites
	 * it.
	 */
	private int ask_type = 1;
    private ArrayAdapter<String> adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before initView because setView reads mAbsenceDto; initListener comes
		// last since it registers on mSpinerPopWindow and mImageView, which initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_leave_detail);
		initData();
		initView();
		initListener();
	}

	private void initListener() {
		mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener(){
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= askTypes.size()){
					String value = askTypes.get(pos);
					// Popup positions are zero-based, so picking position 2 stores type 3.
					ask_type = pos + 1;
					mTView.setText(value);
				}
			}        	
        });
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the photo hides it; nothing in this class shows it again.
				mImageView.setVisibility(View.GONE);
			}
		});
	}
	
	private void initView() {
		initTitleBar("请假详情", true);
		mEdtName = (EditText)findViewById(R.id.edt_name);
		mEdtStartTime = (EditText)findViewById(R.id.edt_start_date);
		mEdtEndTime = (EditText)findViewById(R.id.edt_end_date);
		edt_interval_day = (EditText) findViewById(R.id.edt_interval_day);
		edt_interval_hour = (EditText) findViewById(R.id.edt_interval_hour);
		edt_ask_reason = (EditText)findViewById(R.id.edt_ask_reason);
		eat_handle_info = (EditText)findViewById(R.id.edt_ask_comment);
		eat_absence_type=(EditText)findViewById(R.id.absenceType);
		mImageView = (ImageView) findViewById(R.id.scene_photo);
		spin_handle = (EditText) findViewById(R.id.sp_handler);
        spin_handle.setVisibility(View.VISIBLE);
        mPhotoGridView = (MyGridView)findViewById(R.id.fragci_gv_scenephoto);
        mApprovalRadio = (RadioButton)findViewById(R.id.radio_approv);
        mDisApprovalRadio = (RadioButton)findViewById(R.id.radio_disapprov);
		mTView = (TextView)findViewById(R.id.tv_value);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(askTypes, 0);
		// These zeros are placeholders that setView overwrites with the DTO's hour and day counts.
		edt_interval_hour.setText("0");
		edt_interval_day.setText("0");
        initHandle();
		setView();
	}

	/**
	 * Requires mAbsenceDto to be non-null, so the activity must be started with the
	 * INTENT_ABSENCEDTO extra.
	 */
	private void setView() {
        StringBuilder stringBuilder = new StringBuilder();
        if(mAbsenceDto.getApprover()!=null&&mAbsenceDto.getApprover().size()>0){
            for (OrgUsrNodeDto orgUsrNodeDto : mAbsenceDto.getApprover()){
                // Names are joined with no separator, so approvers "A" and "B" show as "AB".
                stringBuilder.append(orgUsrNodeDto.getDataName());
            }
        }
				mEdtName.setText(mAbsenceDto.getApplicatName());
				mEdtStartTime.setText(mAbsenceDto.getStartTime());
				mEdtEndTime.setText(mAbsenceDto.getEndTime());
				edt_interval_hour.setText(mAbsenceDto.getHour()+"");
				edt_interval_day.setText(mAbsenceDto.getDay()+"");
				edt_ask_reason.setText(mAbsenceDto.getDescription()==null?"":mAbsenceDto.getDescription());
				eat_handle_info.setText(mAbsenceDto.getApproverComments()==null?"":mAbsenceDto.getApproverComments());
                // State 3 leaves both radio buttons unchecked; state 1 checks approval and any
                // other value checks disapproval.
                if(!(mAbsenceDto.getApproverState()==3)){
                    if(mAbsenceDto.getApproverState()==1){
                        mApprovalRadio.setChecked(true);
                    }else{
                        mDisApprovalRadio.setChecked(true);
                    }
                }
                spin_handle.setText(stringBuilder.toString());
		// Types of zero or below leave the field empty.
		if (mAbsenceDto.getAbsenceType() >= 1) {
			eat_absence_type.setText(ASKTYPES[mAbsenceDto.getAbsenceType() - 1]);
		}
	}
 
	private void initData() {
		// The key is the one AttendanceLeaveFragment uses when it opens this screen.
		mAbsenceDto = (AbsenceDto) getIntent().getSerializableExtra(AttendanceLeaveFragment.INTENT_ABSENCEDTO);
		
		String[] askTypes1 = this.getResources().getStringArray(R.array.ask_type);
		for(int i=0;i<askTypes1.length;i++){
			askTypes.add(askTypes1[i]);
		}
		// The photo list is fetched only when there is a DTO and it carries a non-empty photo id;
		// gatherTime is passed along as the owner creation date.
		if (mAbsenceDto != null && !StringUtils.isEmpty(mAbsenceDto.getPhotoId())) {
			String photoId = mAbsenceDto.getPhotoId();
			String gatherTime = mAbsenceDto.getGatherTime();
			this.getListFiles(photoId, gatherTime);
		}
	}
    /***
     * 获取图片
     * */
    public void getListFiles(final String attPacketId, final String ownerCreateDate) {
        // Builds the shared base request and adds the packet id, the owner date and the store type
        // before posting.
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("attPacketId", attPacketId);
        params.put("ownerCreateDate", ownerCreateDate);
        params.put("fileStoreType", 2);
        String url = "http://app.example/attachment/mobile/attQuery/listFiles.do";
        SendRequeUtil.getInstance().sendPostRequest(url, params,new ReqSuccess() {
            @Override
            public void success(Object result) {
                // The anonymous TypeToken subclass keeps the generic arguments at runtime, so Gson
                // can build a ResponseData that holds a MobileAttPackageDto.
                Type type = new TypeToken<ResponseData<MobileAttPackageDto>>() {
                }.getType();
                ResponseData<MobileAttPackageDto> attResultInfo = (ResponseData<MobileAttPackageDto>) GsonUtils.getGson().fromJson((String) result, type);
                MobileAttPackageDto resultFile = attResultInfo.getData();
                List<MobileAttachmentDto> needList = resultFile.getAttDtos();
                // The adapter also receives ownerCreateDate along with the attachment list.
                imageAdapter = new AbsentImageAdapter(AttendanceLeaveDetailActivity.this.mContext, needList, ownerCreateDate);
                mPhotoGridView.setAdapter(imageAdapter);
            }
        }, this,true);
    }
    private void initHandle() {
         // Builds a spinner-style adapter over the fixed HANDLES names, with separate layouts for
         // the closed view and the drop-down.
         adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                HANDLES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     }
}
