/*
 * A list adapter for tasks that have not been accepted yet. Each row shows the task's name,
 * distance, order number, service date, address and required finish time, plus a grab button. A
 * tap on the button posts an accept request for that row's task id while a progress dialog is up.
 * On success, the adapter removes that task from its backing list and calls refreshData.
 * refreshData redraws the rows and shows the remembered empty-state view only when the list is
 * empty.
 */
package cn.mr.venus.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.dto.MobileUnAcceptedTaskListDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.AmapUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class GrabTasksAdapter extends MyBaseAdapter<MobileUnAcceptedTaskListDto> {
    /**
     * A single progress dialog shared by every row. It cannot be closed by touching outside it, so
     * it stays up until a response or an error arrives.
     */
    private final ProgressDialog progressDialog;
    /**
     * The empty-state view last passed to refreshData. A successful accept calls refreshData with
     * this field, so refreshData must have been called once before any grab succeeds.
     */
    private View view;

    public GrabTasksAdapter(Context context, List<MobileUnAcceptedTaskListDto> data) {
        super(context, data);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("请稍等...");
        progressDialog.setTitle("抢单中");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MobileUnAcceptedTaskListDto mobileUnAcceptedTaskListDto = getData().get(position);

        ViewHolder viewHolder;
        // Rows are inflated and their child views cached in a ViewHolder only on first use.
        // Recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.item_grab_task);
            viewHolder = new ViewHolder();
            viewHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_task_name);
            viewHolder.tvTaskDistance = (TextView) convertView.findViewById(R.id.tv_task_distance);
            viewHolder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
            viewHolder.tvTaskDispatchTime = (TextView) convertView.findViewById(R.id.tv_task_dispatchTime);
            viewHolder.tvTaskAddress = (TextView) convertView.findViewById(R.id.tv_task_address);
            viewHolder.tvTaskFinishTime = (TextView) convertView.findViewById(R.id.tv_task_finishTime);
            viewHolder.tvGrabTask = (TextView) convertView.findViewById(R.id.btn_grab_task);
            viewHolder.orderRoot = convertView.findViewById(R.id.ll_order_root);
            viewHolder.FinishTimeRoot = convertView.findViewById(R.id.ll_finish_root);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.FinishTimeRoot.setVisibility(View.VISIBLE);
        viewHolder.orderRoot.setVisibility(View.VISIBLE);
        String orderSerialNumber = mobileUnAcceptedTaskListDto.getOrderSerialNumber();
        String requiredFinishTime = mobileUnAcceptedTaskListDto.getRequiredFinishTime();
        // Visibility is set again on every bind because rows are recycled. The order-number row is
        // hidden when the serial number is empty, and the finish-time row is hidden when the
        // required finish time is empty.
        viewHolder.orderRoot.setVisibility(StringUtils.isEmpty(orderSerialNumber) ? View.GONE : View.VISIBLE);
        viewHolder.FinishTimeRoot.setVisibility(StringUtils.isEmpty(requiredFinishTime) ? View.GONE : View.VISIBLE);

        viewHolder.tvTaskName.setText(mobileUnAcceptedTaskListDto.getName());
        // The distance is cast to int before formatting, which drops any fraction, so 1234.9 is
        // passed as 1234.
        viewHolder.tvTaskDistance.setText(AmapUtil.getFriendlyLength((int) mobileUnAcceptedTaskListDto.getDistance()));
        viewHolder.tvOrderNumber.setText(mobileUnAcceptedTaskListDto.getOrderSerialNumber());
        viewHolder.tvTaskDispatchTime.setText(mobileUnAcceptedTaskListDto.getServiceDate());
        // The task's address object must be non-null, because its getAddress is called directly.
        viewHolder.tvTaskAddress.setText(mobileUnAcceptedTaskListDto.getAddress().getAddress());
        viewHolder.tvTaskFinishTime.setText(mobileUnAcceptedTaskListDto.getRequiredFinishTime());
        // A fresh listener is attached on every bind and captures this row's task id. A recycled
        // button therefore always grabs the task it currently shows.
        viewHolder.tvGrabTask.setOnClickListener(new GrabTasksAdapter.GrabTaskOnClickListener(mobileUnAcceptedTaskListDto.getTaskId()));

        return convertView;
    }

    /**
     * Redraws the rows, then shows replaceView only when the list is empty and hides it otherwise.
     * The view is also stored for later refreshes.
     */
    public void refreshData(View replaceView) {
        this.view = replaceView;
        notifyDataSetChanged();
        if (getData().size() == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    private void acceptTask(final String taskId) {
        progressDialog.show();
        //初始化请求的包体
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        // The accept request is the shared base body plus the task id.
        map.put("taskId", taskId);
        SendRequeUtil.getInstance().sendPostRequestIncludeError(
                "http://tasks.example/task/mobile/core/taskMgmt/acceptTask.do", map, new ReqSuccess() {
                    @Override
                    public void success(Object resultInfo) {
                        Type type = new TypeToken<ResponseData<String>>() {
                        }.getType();
                        // The response body is read as a ResponseData wrapping a String. Its
                        // success flag picks the branch, and its message is shown in both
                        // branches.
                        ResponseData<String> baseobj = GsonUtils.getGson().fromJson((String) resultInfo, type);
                        try {
                            // The progress dialog is closed before branching, so it closes on both
                            // server success and server failure.
                            progressDialog.dismiss();
                            if (baseobj.isSuccess()) {
                                ToastUtils.showStr(baseobj.getMessage());
                                //请求成功以后刷新列表
                                List<MobileUnAcceptedTaskListDto> data = getData();
                                // A linear search finds the first task with the same id and
                                // removes it. The loop stops right after the removal because the
                                // list has just changed. If no task matches, for example because
                                // it was already removed, nothing is refreshed.
                                for (int i = 0; i < data.size(); i++) {
                                    if (taskId.equals(data.get(i).getTaskId())) {
                                        getData().remove(data.get(i));
                                        refreshData(view);
                                        break;
                                    }
                                }
                            } else {
                                // When the server refuses the grab, only its message is shown and
                                // the list stays unchanged.
                                ToastUtils.showStr(baseobj.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new ReqError() {
                    @Override
                    public void error(String msg) {
                        // The request error path only closes the progress dialog and leaves the
                        // list as it was.
                        progressDialog.dismiss();
                    }
                }, this, true);
    }

    class ViewHolder {
        TextView tvTaskName;
        TextView tvTaskDistance;
        TextView tvOrderNumber;
        TextView tvTaskDispatchTime;
        TextView tvTaskAddress;
        TextView tvTaskFinishTime;
        TextView tvGrabTask;
        View orderRoot;
        View FinishTimeRoot;
    }

    /**
     * Binds one task id to a grab button, so a click sends that id to acceptTask.
     */
    class GrabTaskOnClickListener implements View.OnClickListener {
        private String taskId;

        public GrabTaskOnClickListener(String taskId) {
            this.taskId = taskId;
        }

        @Override
        public void onClick(View v) {
            acceptTask(taskId);
        }
    }
}
