/*
 * List adapter that renders a task's operation records, one row each, with the row's content
 * chosen by the numeric operation type. Each bind first resets the row to a hidden baseline. It
 * then shows the description, status icons, address or dispatch instruction according to the type.
 * The type label is resolved against the dictionary set through setListDic. Tapping the operator's
 * name loads that record's phone into one shared CallPhoneSelectDialog. Tapping the location icon
 * opens the map screen with the record's address.
 */
package cn.mr.venus.taskdetails;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.amap.AMapFormActivity;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.taskdetails.dto.MobileTaskOperationRecordDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.StringUtils;

import java.util.List;

public class OperationRecordAdapter extends MyBaseAdapter<MobileTaskOperationRecordDto> {



    public List<MobileDictRecordDto> getListDic() {
        return listDic;
    }

    public void setListDic(List<MobileDictRecordDto> listDic) {
        this.listDic = listDic;
    }

    /**
     * Passed straight to CommonUtil.textDic for each row's type label, so it should be set before
     * rows are bound.
     */
    private  List<MobileDictRecordDto> listDic;

    public OperationRecordAdapter(Context context, List<MobileTaskOperationRecordDto> data) {
        super(context, data);
        // Created once per adapter; every row reuses this one dialog and only changes its number
        // before showing it.
        callPhoneSelectDialog = new CallPhoneSelectDialog(context);
    }
    private CallPhoneSelectDialog callPhoneSelectDialog ;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are looked up once per inflated row and reused through the tag on recycled rows.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_operationrecord, null);
            vh.mTvName = (TextView) convertView.findViewById(R.id.tv_ist_name);
            vh.mTvOperationType = (TextView) convertView.findViewById(R.id.tv_ist_operationtype);
            vh.mIvOperationStatus = (ImageView) convertView.findViewById(R.id.iv_ist_operationstatus);
            vh.mTvOperationTime = (TextView) convertView.findViewById(R.id.tv_ist_operationtime);
            vh.mIvOperationTimeStatus = (ImageView) convertView.findViewById(R.id.iv_ist_operationtimestatus);
            vh.mTvAddress = (TextView) convertView.findViewById(R.id.tv_ist_address);
            vh.mIvAddressStatus = (ImageView) convertView.findViewById(R.id.iv_ist_addressstatus);
            vh.mIvOperationLocation = (ImageView) convertView.findViewById(R.id.iv_ist_operationlocation);
            vh.mTvOperationDiscription = (TextView) convertView.findViewById(R.id.tv_ist_operationdiscription);
            vh.mTvDispathInstruction = (TextView) convertView.findViewById(R.id.tv_ist_dispathinstruction);
            vh.mLlAddressLayout = (LinearLayout) convertView.findViewById(R.id.ll_ist_addreslayout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final MobileTaskOperationRecordDto dto = getData().get(position);
        int operationType = dto.getOperationType();
        vh.mTvName.setText(dto.getGathererName());
        vh.mTvOperationType.setText(CommonUtil.textDic(operationType,listDic));
        vh.mTvOperationTime.setText("操作时间：" + dto.getGatherDate());
        // Rows are recycled, so every optional view is reset first. Otherwise icons or text from a
        // previously bound record would stay visible.
        hideView(vh);
        if (!StringUtils.isEmpty(dto.getOperationBehavior())) {
            vh.mTvOperationDiscription.setVisibility(View.VISIBLE);
            vh.mTvOperationDiscription.setText(dto.getOperationBehavior());
        }
        // Type 1 shows a status icon when the finish status or sign type is 2, and an overtime
        // icon when overtime. It always shows the address row, falling back to "无". It shows an
        // out-of-range icon when getOutOfRange is 2.
        if (operationType == 1) {
            if (dto.getFinishStatus()==2||dto.getTaskSignType()==2) {
                vh.mIvOperationStatus.setVisibility(View.VISIBLE);
            }
            if (dto.getOverTime()) {
                vh.mIvOperationTimeStatus.setVisibility(View.VISIBLE);
            }
            vh.mLlAddressLayout.setVisibility(View.VISIBLE);
            if (null != dto.getAddress() && !StringUtils.isEmpty(dto.getAddress().getAddress())) {
                vh.mTvAddress.setText("地址：" + dto.getAddress().getAddress());
            } else {
                vh.mTvAddress.setText("地址：无");
            }
            if (dto.getOutOfRange()==2) {
                vh.mIvAddressStatus.setVisibility(View.VISIBLE);
            }

        } else if (operationType == 6) {
            // Type 6 shows the address row only when a non-empty address exists, and shows the
            // address icon when the sign type is 2.
            if (null != dto.getAddress() && !StringUtils.isEmpty(dto.getAddress().getAddress())) {
                vh.mLlAddressLayout.setVisibility(View.VISIBLE);
                vh.mTvAddress.setText("地址：" + dto.getAddress().getAddress());
            }
            if (dto.getTaskSignType()==2) {
                vh.mIvAddressStatus.setVisibility(View.VISIBLE);
            }
        } else if (operationType == 2) {
            // Type 2 adds the instruction text. Other types show only the name, type label, time
            // and optional description.
            vh.mTvDispathInstruction.setVisibility(View.VISIBLE);
            vh.mTvDispathInstruction.setText("说明：" + dto.getDescribtion());
        }
        // Listeners are attached again on every bind, so they capture this position's record
        // rather than the one a recycled row last showed.
        vh.mIvOperationLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AMapFormActivity.class);//跳转到查看地图界面
                intent.putExtra("operation", dto.getAddress());//传值
                intent.putExtra("status", 1);//传值
                getContext().startActivity(intent);
            }
        });
        vh.mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A record with no phone makes the name tap do nothing.
                if(!StringUtils.isEmpty(dto.getGathererPhone())){
                    callPhoneSelectDialog.setPhoneNumber(dto.getGathererPhone());
                    callPhoneSelectDialog.show();
                }
            }
        });

        return convertView;
    }

    private void hideView(ViewHolder vh) {
        // Icons become INVISIBLE and keep their space, while the text blocks become GONE and
        // collapse.
        vh.mIvOperationStatus.setVisibility(View.INVISIBLE);
        vh.mIvOperationTimeStatus.setVisibility(View.INVISIBLE);
        vh.mIvAddressStatus.setVisibility(View.INVISIBLE);
        vh.mLlAddressLayout.setVisibility(View.GONE);
        vh.mTvOperationDiscription.setVisibility(View.GONE);
        vh.mTvDispathInstruction.setVisibility(View.GONE);
    }

    class ViewHolder {
        TextView mTvName;
        TextView mTvOperationType;
        TextView mTvOperationTime;
        TextView mTvAddress;
        TextView mTvOperationDiscription;
        TextView mTvDispathInstruction;
        ImageView mIvOperationStatus;
        ImageView mIvAddressStatus;
        ImageView mIvOperationLocation;
        ImageView mIvOperationTimeStatus;
        LinearLayout mLlAddressLayout;
    }

}
