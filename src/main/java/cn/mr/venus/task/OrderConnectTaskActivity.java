/*
 * Shows the tasks linked to one order, whose fields arrive as a JSON string in the context_value
 * extra. onCreate binds the views first, then initData creates the shared task list and adapter
 * and posts the order fields to the task query, and only then is the item listener attached. The
 * success callback refills the list the adapter holds. With exactly one task it opens that task's
 * detail screen and closes itself; otherwise it shows the list or the empty view.
 */
package cn.mr.venus.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.GsonUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConnectTaskActivity extends BaseVenusActivity {
    /**
     * Raw JSON from the launching intent; parsed only in listTaskByOrder.
     */
    private String webValue;
    private View emptyView,mRoot;
    private ListView lvOrderConnectTask;
    /**
     * Same list instance given to the adapter, so clearing and refilling it here changes what the
     * adapter shows once it is notified.
     */
    private List<MobileTaskListDto> tasks;
    private OrderConnectTasktAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_connect_task);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        lvOrderConnectTask = (ListView) findViewById(R.id.lv_order_task);
        mRoot = findViewById(R.id.root);
        emptyView=findViewById(R.id.tv_no_task);
    }

    private void initData() {
        initTitleBar("订单关联任务",true);
        webValue = getIntent().getStringExtra("context_value");
        tasks = new ArrayList<>();
        adapter = new OrderConnectTasktAdapter(mContext, tasks);
        lvOrderConnectTask.setAdapter(adapter);
        listTaskByOrder();

    }

    /**
     * Builds the request from the parsed order fields and sends it; a JSON failure does not stop
     * the request.
     */
    private void listTaskByOrder() {
        // values read before a parse error are kept, the rest stay empty
        String orderId = "", clientId = "", csrUserId = "", orderCreateDate = ""; int status = 0;
        HashMap<String, Object> param = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(webValue);
            orderId = jsonObject.getString("orderId");
            clientId = jsonObject.getString("clientId");
            csrUserId = jsonObject.getString("csrUserId");
            orderCreateDate = jsonObject.getString("orderCreateDate");
            // status is read last, so any earlier missing key leaves it 0.
            status = jsonObject.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.put("csrUserId", csrUserId);
        // Appends seconds to the creation time, so a value ending 10:30 is sent as 10:30:00; if
        // parsing failed before this key, only :00 is sent.
        param.put("orderCreateDate", orderCreateDate + ":00");
        param.put("orderId", orderId);
        param.put("clientId", clientId);
        param.put("orderStatus", status);
        SendRequeUtil.getInstance().sendPostRequest("http://tasks.example/task/mobile/core/taskQuery/listTasksByOrder.do", param, new ReqSuccess() {
                    @Override
                    public void success(Object t) {
                        Type type = new TypeToken<ResponseData<List<MobileTaskListDto>>>() {
                        }
                                .getType();
                        // The response body arrives as a string and is decoded into the generic
                        // wrapper through the TypeToken type, which keeps the list element type.
                        ResponseData<List<MobileTaskListDto>> responseData = GsonUtils.getGson().fromJson((String) t, type);
                        List<MobileTaskListDto> data = responseData.getData();
                        tasks.clear();
                        tasks.addAll(data);
                        // A single result skips the list: the detail screen opens, this activity
                        // finishes, and the root view is hidden.
                        if (tasks.size() == 1) {
                            skipTaskActivity(data.get(0));
                            finish();
                            mRoot.setVisibility(View.GONE);
                        } else {
                            mRoot.setVisibility(View.VISIBLE);
                            // Zero results, or two or more, go to the adapter, which toggles the
                            // empty view and redraws.
                            adapter.freshView(emptyView);
                        }
                    }
                }, this, true
        );
    }

    private void initListener() {
        lvOrderConnectTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tasks directly because the adapter reads the same list.
                MobileTaskListDto mobileTaskListDto = tasks.get(position);
                skipTaskActivity(mobileTaskListDto);
            }
        });
    }

    private void skipTaskActivity(MobileTaskListDto mobileTaskListDto) {
        // Used both for the single-result jump and for list clicks.
        Intent intent = new Intent(mContext, TaskDetailActivity.class);
        intent.putExtra("task_id", mobileTaskListDto.getDataId());
        intent.putExtra("gatherDate", mobileTaskListDto.getGatherDate());
        intent.putExtra("taskStatus", mobileTaskListDto.getTaskStatus());
        startActivity(intent);
    }
}
