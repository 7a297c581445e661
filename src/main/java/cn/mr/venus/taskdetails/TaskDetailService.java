/*
 * Sends task-detail requests from a mobile client to a task server and turns each JSON reply into
 * typed DTOs. Each public method does the same two steps: it installs a fresh HttpMessage on the
 * shared mClient, which carries mHandler, one of the message codes, and a parseResponse override,
 * and then it posts a parameter map built from initBaseRequest with sendAsync. Each parseResponse
 * deserializes the reply into a ResponseData of the expected payload type. On failure it shows the
 * server message as a toast, and it returns null when the reply is unsuccessful or cannot be
 * parsed. The executor is always set before the send, so the reply is parsed by the matching
 * method's logic.
 */
package cn.mr.venus.taskdetails;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.amap.dto.MapPersonPositionDto;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.http.HttpMessage;
import cn.mr.venus.http.HttpService;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.taskdetails.dto.MobileTaskCandidateDto;
import cn.mr.venus.taskdetails.dto.MobileTaskOperationRecordDto;
import cn.mr.venus.taskdetails.dto.MobileTaskTrackDto;
import cn.mr.venus.taskdetails.dto.MobileTaskdealInfoDto;
import cn.mr.venus.taskdetails.dto.TaskValidateDto;
import cn.mr.venus.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 任务详情服务
 */
public class TaskDetailService extends HttpService {

    /**
     * Message codes. Each request method below passes one of these codes into its HttpMessage
     * together with mHandler. TASK_DETAIL_MESSAGE belongs to listTaskDealInfosByTaskId.
     */
    public static final int TASK_DETAIL_MESSAGE = 0x2101;
    public static final int FIND_TASK_BY_ID = 0x1256;  // 根据ID查询任务
    public static final int LIST_TASK_OPERATION_RECORDS_BY_TASK_ID = 0x1257;  // 根据ID查询任务流程
    public static final int CREATE_TASK_DEAL_INFO_CONTENT = 0x1258;  // 添加文字备注
    public static final int FINISH_TASK_VALIDATE = 0x1259;  // 任务签到
    public static final int FINISH_TASK = 0x1260;  // 完成任务
    public static final int TRANSFER_TASK = 0x1261;  //   转发任务
    public static final int MOD_DIAPATCH_DATE = 0x2100;
    public static final int MODIFY_TASK_CANDIDATES = 0x7412; //  任务改派人
    public static final int SEARCH_ORG_USR_TREE = 0x6666;  //  根据姓名选择人员

    public static final int CREATE_TASK_DEAL_INFO_IMAGE = 0x1270;  // 添加图片
    public static final int CREATE_TASK_DEAL_INFO_RECORD = 0x1271;  // 添加录音
    public static final int CREATE_TASK_DEAL_INFO_VEDIO = 0x1272;  // 添加视频
    public static final int LIST_TASK_TRACKS = 0x5555;
    public static final int LIST_USEER_POSITIONS_BY_NAME = 0x8555;

    /**
     * mClient, mHandler and the helpers getGson, showToast and initBaseRequest all come from
     * HttpService through this constructor.
     */
    public TaskDetailService(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * @param taskTypeId : 任务id
     */
    public void listTaskOperationRecordsByTaskId(String taskTypeId, final String taskGatherDate) {

        // The executor replaces any previous one on mClient. It has to be installed before
        // sendAsync below so that this request's reply goes through this parser.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, LIST_TASK_OPERATION_RECORDS_BY_TASK_ID) {
            @Override
            public Object parseResponse(String json) {
                List<MobileTaskOperationRecordDto> mMobileTaskOperationRecord = null;
                try {

                    // The anonymous TypeToken subclass keeps the full generic type
                    // ResponseData<List<MobileTaskOperationRecordDto>>. A plain class literal
                    // would lose the element type to erasure, and Gson would then fill the list
                    // with untyped maps.
                    Type type = new TypeToken<ResponseData<List<MobileTaskOperationRecordDto>>>() {
                    }.getType();
                    ResponseData<List<MobileTaskOperationRecordDto>> responseData = TaskDetailService.this.getGson().fromJson(json, type);

                    // The data is read before the success check. An unsuccessful reply therefore
                    // still returns whatever data it carried, alongside the toast.
                    mMobileTaskOperationRecord = responseData.getData();


                    if (responseData.isSuccess()) {
                        mMobileTaskOperationRecord = responseData.getData();
                    } else {
                        TaskDetailService.this.showToast(responseData.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception lands here, including a NullPointerException when Gson returns
                    // null for an empty body. The method then returns the value assigned so far,
                    // or null.
                    e.printStackTrace();
                }

                return mMobileTaskOperationRecord;
            }
        });

        HashMap<String, Object> params = initBaseRequest();
        // The parameter named taskTypeId is sent under the key "taskId".
        params.put("taskId", taskTypeId);
        // The gather date is added only when StringUtils.isEmpty rejects it, so a null or empty
        // date leaves the key out of the request entirely.
        if (!StringUtils.isEmpty(taskGatherDate)) {
            params.put("taskGatherDate", taskGatherDate);
        }
        this.mClient.sendAsync("http://api.example/task/mobile/taskoperationrecord/taskOperaRecQuery/listByTaskId.do",
                "POST", params);
    }

    /**
     * 创建任务 添加文字
     */
    public void createTaskDealInfo_Content(String taskId, String content, int contentType, final String taskGatherDate) {
        // This parser keeps the whole ResponseData, not just getData(), so the receiver gets both
        // the success flag and the created MobileTaskdealInfoDto.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, CREATE_TASK_DEAL_INFO_CONTENT) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<MobileTaskdealInfoDto> responseData = null;
                // The raw reply is logged as JSON before parsing, so it appears in the log even
                // when parsing later fails.
                Logger.json(json);
                try {

                    Type type = new TypeToken<ResponseData<MobileTaskdealInfoDto>>() {
                    }.getType();
                    ResponseData<MobileTaskdealInfoDto> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {
                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });
        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        // Unlike listTaskOperationRecordsByTaskId, this puts taskGatherDate unconditionally, so a
        // null date is still placed in the map under its key.
        params.put("taskGatherDate", taskGatherDate);
        // The text goes under "comment". The image, record and video variants send no such field
        // and rely on contentType alone.
        params.put("comment", content);
        params.put("contentType", contentType);
        this.mClient.sendAsync("http://api.example/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskDealInfo.do",
                "POST", params);
    }




    /**
     * 创建任务 添加图片
     */
    public void createTaskDealInfo_Image(String taskId, int contentType, final String taskGatherDate) {
        // This is the same parser as the text variant, without the JSON logging. Only the message
        // code CREATE_TASK_DEAL_INFO_IMAGE differs.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, CREATE_TASK_DEAL_INFO_IMAGE) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<MobileTaskdealInfoDto> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<MobileTaskdealInfoDto>>() {
                    }.getType();
                    ResponseData<MobileTaskdealInfoDto> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {
                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });
        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        params.put("taskGatherDate", taskGatherDate);
        params.put("contentType", contentType);
        // The parameter map is logged before the request is sent, which shows exactly what the
        // server receives for an image entry.
        Logger.d(params);
        // This posts to the same createTaskDealInfo endpoint as the text variant. The
        // caller-supplied contentType is what distinguishes the entry.
        this.mClient.sendAsync("http://api.example/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskDealInfo.do",
                "POST", params);
    }

    /**
     * 创建任务 添加录音
     */
    public void createTaskDealInfo_Record(String taskId, int contentType, final String taskGatherDate) {
        // This parser is identical to the image one except for the message code
        // CREATE_TASK_DEAL_INFO_RECORD.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, CREATE_TASK_DEAL_INFO_RECORD) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<MobileTaskdealInfoDto> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<MobileTaskdealInfoDto>>() {
                    }.getType();
                    ResponseData<MobileTaskdealInfoDto> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {

                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });
        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        params.put("taskGatherDate", taskGatherDate);
        params.put("contentType", contentType);
        // This reuses the shared createTaskDealInfo endpoint. It sends taskId, taskGatherDate and
        // contentType but no comment.
        this.mClient.sendAsync("http://api.example/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskDealInfo.do",
                "POST", params);
    }

    /**
     * 创建任务 添加视频
     */
    public void createTaskDealInfo_Vedio(String taskId, int contentType, final String taskGatherDate) {
        // This parser is identical to the image and record ones except for the message code
        // CREATE_TASK_DEAL_INFO_VEDIO.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, CREATE_TASK_DEAL_INFO_VEDIO) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<MobileTaskdealInfoDto> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<MobileTaskdealInfoDto>>() {
                    }.getType();
                    ResponseData<MobileTaskdealInfoDto> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {

                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });
        // The parameters match the record variant exactly, so only contentType and the reply's
        // message code set video apart from audio.
        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        params.put("taskGatherDate", taskGatherDate);
        params.put("contentType", contentType);
        this.mClient.sendAsync("http://api.example/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskDealInfo.do",
                "POST", params);
    }



    /**
     * 完成任务验证
     */
    public void finishTaskValidate(String taskId, PointDto point) {

        // The reply payload is a TaskValidateDto. On success the whole ResponseData is returned;
        // on failure or a parse error the return value is null.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, FINISH_TASK_VALIDATE) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<TaskValidateDto> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<TaskValidateDto>>() {
                    }.getType();
                    ResponseData<TaskValidateDto> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {

                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });

        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        // The PointDto object itself goes into the map under "finishAddress". How it is encoded on
        // the wire is left to mClient.
        params.put("finishAddress", point);
        this.mClient.sendAsync("http://api.example/task/mobile/core/taskMgmt/finishTaskValidate.do", "POST", params);
    }

    /**
     * 完成任务
     */
    public void finishTask(String taskId, int finishStatus, PointDto finishAddress, int outOfRange, Boolean
            isOverTime) {
        // Unlike the other parsers, this one toasts the server message on success too. The user
        // therefore sees feedback either way, but only a successful reply is returned.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, FINISH_TASK) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<String> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    ResponseData<String> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {
                        TaskDetailService.this.showToast(result.getMessage());
                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });

        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        params.put("finishStatus", finishStatus);
        params.put("finishAddress", finishAddress);
        params.put("outOfRange", outOfRange);
        // isOverTime is a boxed Boolean, so a null is placed in the map as is. The other flags,
        // finishStatus and outOfRange, are plain ints.
        params.put("isOverTime", isOverTime);
        this.mClient.sendAsync("http://api.example/task/mobile/core/taskMgmt/finishTask.do", "POST", params);
    }


    /**
     * 转发任务
     */
    public void transferTask(String taskId, String userId, String taskContent) {

        // This parser behaves like the one in finishTask: it toasts on both success and failure
        // and returns ResponseData<String> only when the reply succeeds.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, TRANSFER_TASK) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<String> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    ResponseData<String> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {
                        TaskDetailService.this.showToast(result.getMessage());
                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });
        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        // The target user goes under "transferTargetId", and the free text goes under the key
        // spelled "describtion", exactly as written here.
        params.put("transferTargetId", userId);
        params.put("describtion", taskContent);
        this.mClient.sendAsync("http://api.example/task/mobile/core/taskMgmt/transferTask.do", "POST", params);
    }


    /**
     * 根据任务获取任务流程
     */
    public void listTaskDealInfosByTaskId(String taskTypeId, int taskTypeStatus) {

        // This request uses TASK_DETAIL_MESSAGE, not one of the CREATE_TASK_DEAL_INFO codes. The
        // receiver must expect a List of MobileTaskdealInfoDto, or null, under that code.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, TASK_DETAIL_MESSAGE) {
            @Override
            public Object parseResponse(String json) {
                List<MobileTaskdealInfoDto> mMobileTaskdealInfo = null;
                try {

                    Type type = new TypeToken<ResponseData<List<MobileTaskdealInfoDto>>>() {
                    }.getType();
                    ResponseData<List<MobileTaskdealInfoDto>> responseData = TaskDetailService.this.getGson().fromJson(json, type);


                    if (responseData.isSuccess()) {
                        mMobileTaskdealInfo = responseData.getData();
                    } else {
                        TaskDetailService.this.showToast(responseData.getMessage());
                    }
                } catch (Exception e) {
                    // Exceptions are logged through Logger.e as a single line, not through
                    // printStackTrace. The method then returns null.
                    Logger.e(e.toString());
                }
                return mMobileTaskdealInfo;
            }
        });
        HashMap<String, Object> params = initBaseRequest();
        // Only taskId is sent. The parameter named taskTypeId supplies its value.
        params.put("taskId", taskTypeId);
        this.mClient.sendAsync("http://api.example/task/mobile/taskdealinfo/taskDealInfoQuery/listByTaskId.do", "POST", params);
    }

    //查询指定任务下人员轨迹
    public void listTaskTracks(String taskId) {

        // The parser returns only the list from getData(), not the wrapper, so the receiver never
        // sees the message or the success flag.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, LIST_TASK_TRACKS) {
            @Override
            public Object parseResponse(String json) {
                List<MobileTaskTrackDto> mMobileTaskTrackDtoData = null;
                try {

                    Type type = new TypeToken<ResponseData<List<MobileTaskTrackDto>>>() {
                    }.getType();
                    ResponseData<List<MobileTaskTrackDto>> responseData = TaskDetailService.this.getGson().fromJson(json, type);


                    if (responseData.isSuccess()) {
                        mMobileTaskTrackDtoData = responseData.getData();
                    } else {
                        TaskDetailService.this.showToast(responseData.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return mMobileTaskTrackDtoData;
            }
        });

        HashMap<String, Object> params = initBaseRequest();
        params.put("taskId", taskId);
        // The request carries just taskId on top of the base parameters.
        this.mClient.sendAsync("http://api.example/task/mobile/core/taskQuery/listTaskTracks.do", "POST", params);

    }

    //根据姓名查人
    public void searchOrgUsrTree(String name) {

        // A failed search toasts the server message and returns null. A successful one returns the
        // list as the server sent it, which may be empty.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, SEARCH_ORG_USR_TREE) {
            @Override
            public Object parseResponse(String json) {
                List<OrgUsrNodeDto> data = null;

                try {
                    Type type = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() {
                    }.getType();
                    ResponseData<List<OrgUsrNodeDto>> responseData = TaskDetailService.this.getGson().fromJson(json, type);

                    if (responseData.isSuccess()) {
                        data = responseData.getData();
                    } else {
                        TaskDetailService.this.showToast(responseData.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return data;
            }
        });
        HashMap<String, Object> params = initBaseRequest();
        // treeType is sent as the fixed string "2", not as a number.
        params.put("treeType", "2");
        params.put("name", name);
        this.mClient.sendAsync("http://api.example/humans/orgusr/mobile/orgUserQuery/searchOrgUsrTree.do", "POST", params);

    }


    //根据姓名搜索地图上的人
    public void listUserPositionsByName(String s) {

        // The result variable is assigned on every path: the success branch, the failure branch
        // and the catch block. That is why it needs no initializer, and the compiler's
        // definite-assignment check enforces this if a branch is edited.
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, LIST_USEER_POSITIONS_BY_NAME) {
            @Override
            public Object parseResponse(String json) {
                List<MapPersonPositionDto> TaskTrEntityEntities;

                try {
                    Type type = new TypeToken<ResponseData<List<MapPersonPositionDto>>>() {
                    }.getType();
                    ResponseData<List<MapPersonPositionDto>> responseData = TaskDetailService.this.getGson().fromJson(json, type);

                    if (responseData.isSuccess()) {
                        TaskTrEntityEntities = responseData.getData();
                    } else {
                        TaskDetailService.this.showToast(responseData.getMessage());
                        TaskTrEntityEntities = null;
                    }
                } catch (Exception e) {
                    TaskTrEntityEntities = null;
                    e.printStackTrace();
                }
                return TaskTrEntityEntities;
            }
        });

        HashMap<String, Object> params = initBaseRequest();
        // topOrgId and control come from the inherited userInfo, not from the caller. userInfo
        // must therefore be populated before this method runs, or these calls on it fail.
        params.put("topOrgId", userInfo.getTopOrgId());
        params.put("control", userInfo.getControl());
        // The caller's search text goes under "name", the same key searchOrgUsrTree uses.
        params.put("name", s);
        this.mClient.sendAsync("http://api.example/location/mobile/coordinate/recentCoordQuery/listUserPositionsByName.do",
                "POST", params);
    }


    /**
     * This method replaces the task's candidate list with mMobileTaskCandidates in a single
     * request. The reply is ResponseData<String>, toasted only on failure.
     */
    public void modifyTaskCandidates(String taskId, List<MobileTaskCandidateDto> mMobileTaskCandidates) {
        this.mClient.setOnResponseExecutor(new HttpMessage(this.mHandler, MODIFY_TASK_CANDIDATES) {
            @Override
            public Object parseResponse(String json) {
                ResponseData<String> responseData = null;
                try {

                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    ResponseData<String> result = TaskDetailService.this.getGson().fromJson(json, type);


                    if (result.isSuccess()) {

                        responseData = result;
                    } else {
                        TaskDetailService.this.showToast(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseData;
            }
        });
        // The base parameters come from the static HttpUtil.initBaseRequest, not from the
        // inherited initBaseRequest that every other method here calls.
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("taskId", taskId);
        // The whole candidate DTO list is placed in the map as one value under "candidates". A
        // null list is stored as null.
        params.put("candidates", mMobileTaskCandidates);
        this.mClient.sendAsync("http://api.example/task/mobile/core/taskMgmt/modifyTaskCandidates.do", "POST", params);
    }
}
