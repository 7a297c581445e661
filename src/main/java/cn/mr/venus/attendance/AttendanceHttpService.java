/*
 * Wraps the attendance server's HTTP endpoints: work plans, face enrolment and recognition,
 * sign-in and sign-out, leave (absence) requests and approval, attendance records, work-time
 * tracking, and attachment upload and listing. Every public request method does the same three
 * things. It builds a body, either the map from initBaseRequest() plus extra keys or a DTO sent as
 * is. It gives mClient a HttpMessage bound to mHandler and one of the integer codes declared here.
 * Then it calls send or sendAsync. The handler tells replies apart by the code, and each
 * parseResponse override turns the raw JSON into the typed object that reaches it.
 */
package cn.mr.venus.attendance;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.attendance.dto.ApproverDto;
import cn.mr.venus.attendance.dto.AttachDataDto;
import cn.mr.venus.attendance.dto.AttendCfgDto;
import cn.mr.venus.attendance.dto.CurrentAnsenceDto;
import cn.mr.venus.attendance.dto.FacePhotoDto;
import cn.mr.venus.attendance.dto.MobileAttachDataDto;
import cn.mr.venus.attendance.dto.MobileAttachFileSrcDto;
import cn.mr.venus.attendance.dto.MobileExAttendanceDto;
import cn.mr.venus.attendance.dto.RecognitionDataDto;
import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.http.HttpMessage;
import cn.mr.venus.http.HttpService;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.utils.GsonUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All request state lives in the inherited mClient, mHandler and initBaseRequest(); this class
 * only adds the codes, the per-request Gson target types and the endpoint paths.
 */
public class AttendanceHttpService extends HttpService {

    /**
     * Codes in this block count up from 0x101 (257), so INPUT_FACE is 258 and ABSENCE is 265. The
     * handler switches on these values, so each code must stay distinct from all the others in
     * this class.
     */
    public static final int GET_ATTENDANCE_PLAN = 0x101;
    public static final int INPUT_FACE = GET_ATTENDANCE_PLAN + 1;
    public static final int RECOGNITION_FACE = GET_ATTENDANCE_PLAN + 2;
    public static final int CHECK_IN = GET_ATTENDANCE_PLAN + 3;
    public static final int CHECK_OUT = GET_ATTENDANCE_PLAN + 4;
    public static final int GET_ATTENDANCE_LIST = GET_ATTENDANCE_PLAN + 5;
    public static final int GET_EXCEP_ATTENDANCE_LIST = GET_ATTENDANCE_PLAN + 6;
    public static final int GET_ABSENCE_LIST = GET_ATTENDANCE_PLAN + 7;
    // 提交请假
    public static final int ABSENCE = GET_ATTENDANCE_PLAN + 8;
    /**
     * The offset jumps from +8 to +15, so this code is 272; GETMYATTENDANCELIST and
     * GETEXATTENDANCELIST continue at 273 and 274.
     */
    public static final int APPROVAL_ABSENCE = GET_ATTENDANCE_PLAN + 15;
    // 签到签退记录
    public static final int GETMYATTENDANCELIST = GET_ATTENDANCE_PLAN + 16;
    // 考勤异常记录
    public static final int GETEXATTENDANCELIST = GET_ATTENDANCE_PLAN + 17;

    /**
     * The context and handler go straight to HttpService; mHandler, which receives the parsed
     * replies, is presumably the handler passed here.
     */
    public AttendanceHttpService(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 获取考勤计划
     */
    public void getAttendancePlan(String version) {
        // Sends the base request fields plus the requested plan version.
        Map<String, Object> mapParams = initBaseRequest();
        mapParams.put("version", version);
        // The executor is installed on mClient before send, so the reply to this call is parsed
        // with the AttendCfgDto target type below.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GET_ATTENDANCE_PLAN) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<AttendCfgDto> data = null;
                try {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson can build ResponseData<AttendCfgDto> rather than a raw map.
                    Type type = new TypeToken<ResponseData<AttendCfgDto>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Unlike every other parser in this class, this one unwraps the envelope: the
                // handler gets the AttendCfgDto itself, or null when the JSON is malformed or
                // carries no data. Status fields in ResponseData are therefore not visible to the
                // receiver of GET_ATTENDANCE_PLAN.
                return data != null ? data.getData() : null;
            }
        });
        // The plan request goes out with a blocking-style send; the three query methods further
        // down use sendAsync instead.
        mClient.send("http://workforce.example/mobileAttendCfgMgmt/findAttendCfgById.do", "POST", mapParams);
    }

    /**
     * 录入人脸
     */
    public void inputFace(FacePhotoDto dto) {
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, INPUT_FACE) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A JSON syntax error is only printed, so the handler receives null instead of a
                // ResponseData and has to check for it.
                return data;
            }
        });
        // The FacePhotoDto itself is the whole body; no initBaseRequest() fields are added, unlike
        // the map-based requests.
        mClient.send("http://workforce.example/faceRecognitionMgmt/inputFace.do", "POST", dto);
    }

    /**
     * 刷脸
     */
    public void recognitionFace(FacePhotoDto dto) {
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, RECOGNITION_FACE) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<RecognitionDataDto> data = null;
                try {
                    Type type = new TypeToken<ResponseData<RecognitionDataDto>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Returns the whole envelope, so the handler can read both the status and the
                // RecognitionDataDto it holds.
                return data;
            }
        });
        mClient.send("http://workforce.example/faceRecognitionMgmt/recognitionFace.do", "POST", dto);
    }

    /**
     * 获取当前日期的考勤
     */
    public static final int QUERY_CURRENT_ATTENDANCE = 0x1116;
    /**
     * 0x1116 and 0x1117 are 4374 and 4375. They sit in the 0x111x range together with the
     * work-time, upload and file-list codes, well clear of the 0x101-based block.
     */
    public static final int QUERY_CURRENT_ABSENCE = 0x1117;

    /**
     * Needs only the base request fields; the reply is a single SignDto for the current date.
     */
    public void findCurrentAttendance() {
        HashMap<String, Object> mapParams = initBaseRequest();
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, QUERY_CURRENT_ATTENDANCE) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<SignDto> data = null;
                try {
                    Type type = new TypeToken<ResponseData<SignDto>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // Uses sendAsync, as do findCurrentAbsence and getAttendanceTimes; every other request in
        // this class uses send.
        mClient.sendAsync("http://workforce.example/mobileSignMgmt/findSignByCurrentDate.do", "POST", mapParams);
    }

    /**
     * 获取当前日期的请假
     */
    public void findCurrentAbsence() {
        HashMap<String, Object> mapParams = initBaseRequest();
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, QUERY_CURRENT_ABSENCE) {
            @Override
            public Object parseResponse(String response) {
                // The reply holds a list, because several absence entries can match the current
                // date.
                ResponseData<List<CurrentAnsenceDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<List<CurrentAnsenceDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // The path uses the spelling findAnsenceByCurrentDate, which has to match the server
        // exactly.
        mClient.sendAsync("http://workforce.example/mobileAbsenceMgmt/findAnsenceByCurrentDate.do", "POST", mapParams);
    }


    /**
     * 签到
     */
    public void checkin(SignDto sign) {
        Map<String, Object> mapParams = initBaseRequest();
        // The SignDto goes under the key signInfo inside the base map, unlike the face and absence
        // calls, which post their DTO as the bare body.
        mapParams.put("signInfo", sign);

        getGson().toJson(mapParams);

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, CHECK_IN) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<Object> data = null;
                try {
                    Type type = new TypeToken<ResponseData<Object>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // Sign-in and sign-out post to the same signInOut.do path with the same body shape.
        // Anything that tells the server which one is meant must therefore travel inside sign.
        // CHECK_IN and CHECK_OUT only label the reply for the handler.
        mClient.send("http://workforce.example/mobileSignMgmt/signInOut.do", "POST", mapParams);
    }

    /**
     * 签退
     */
    public void checkout(SignDto sign) {
        Map<String, Object> mapParams = initBaseRequest();
        mapParams.put("signInfo", sign);

        getGson().toJson(mapParams);

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, CHECK_OUT) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<Object> data = null;
                try {
                    Type type = new TypeToken<ResponseData<Object>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // Identical to checkin except for the CHECK_OUT code given to the HttpMessage above.
        mClient.send("http://workforce.example/mobileSignMgmt/signInOut.do", "POST", mapParams);
    }

    /**
     * 获取请假列表
     */
    public void getAbsenceList(MobilePaginationDto dto) {
        Map<String, Object> mapParams = initBaseRequest();
        // Paging is sent under the key pagination. The same key is used by every list request
        // here.
        mapParams.put("pagination", dto);

        // getWaittingApprovalAbsenceList and getPassedApproverAbsenceList report with this same
        // GET_ABSENCE_LIST code and the same List<AbsenceDto> shape. The handler cannot tell the
        // three lists apart by code, so the caller must know which one it asked for.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GET_ABSENCE_LIST) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<List<AbsenceDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<List<AbsenceDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAbsenceMgmt/findAllAbsenceById.do", "POST", mapParams);
    }

    /**
     * 提交请假
     */
    public void absence(AbsenceDto dto) {

        // Logs the outgoing absence DTO as formatted JSON through Logger before the request is
        // sent.
        Logger.json(GsonUtils.getGson().toJson(dto));

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, ABSENCE) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });

        // Like the face calls, the leave request is posted as the bare AbsenceDto without base
        // request fields.
        mClient.send("http://workforce.example/mobileAbsenceMgmt/createAbsence.do", "POST", dto);
    }

    /**
     * 待审核的请假列表
     */
    public void getWaittingApprovalAbsenceList(MobilePaginationDto dto) {
        Map<String, Object> mapParams = initBaseRequest();
        mapParams.put("pagination", dto);
        // Shares GET_ABSENCE_LIST with getAbsenceList; only the endpoint differs, so the reply is
        // indistinguishable at the handler.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GET_ABSENCE_LIST) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<List<AbsenceDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<List<AbsenceDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAbsenceMgmt/findWaittingApproverAbsence.do", "POST", mapParams);
    }

    /**
     * 已同意/拒绝的请假列表
     */
    public void getPassedApproverAbsenceList(MobilePaginationDto dto) {
        Map<String, Object> mapParams = initBaseRequest();
        mapParams.put("pagination", dto);
        // Again GET_ABSENCE_LIST. This list holds requests already agreed or refused, whereas the
        // previous method lists those still waiting.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GET_ABSENCE_LIST) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<List<AbsenceDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<List<AbsenceDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAbsenceMgmt/findPassedApproverAbsence.do", "POST", mapParams);
    }

    /**
     * 审批请假申请
     */
    public void approvalAbsence(ApproverDto dto) {
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, APPROVAL_ABSENCE) {
            @Override
            public Object parseResponse(String response) {
                // The approval reply carries a Boolean payload, so the handler receives
                // ResponseData<Boolean> or null on malformed JSON.
                ResponseData<Boolean> data = null;
                try {
                    Type type = new TypeToken<ResponseData<Boolean>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // The ApproverDto is the entire body, with no base request fields.
        mClient.send("http://workforce.example/mobileAbsenceMgmt/approverAbsence.do", "POST", dto);
    }

    /**
     * 我的考勤记录(签到记录)
     */
    public void getMyAttendanceList(MobilePaginationDto dto) {
        Map<String, Object> mapParams = initBaseRequest();
        mapParams.put("pagination", dto);

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GETMYATTENDANCELIST) {
            @Override
            public Object parseResponse(String response) {
                // The attendance history is returned as SignDto entries, the same type used for
                // the current-day sign query.
                ResponseData<List<SignDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<List<SignDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileSignMgmt/getMyAttendanceData.do", "POST", mapParams);
    }

    /**
     * 考勤异常记录
     */
    public void getExAttendanceList(MobilePaginationDto dto) {
        Map<String, Object> mapParams = initBaseRequest();
        mapParams.put("pagination", dto);

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GETEXATTENDANCELIST) {
            @Override
            public Object parseResponse(String response) {
                // Exception records use their own MobileExAttendanceDto type but come from the
                // same mobileSignMgmt area as the normal records.
                ResponseData<List<MobileExAttendanceDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<List<MobileExAttendanceDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileSignMgmt/getExAttendanceData.do", "POST", mapParams);
    }

    /**
     * 开始考勤
     */
    public static final int START_ATTENDANCE_TIME = 0x113;

    public void startAttendanceTime() {
        Map<String, Object> mapParams = initBaseRequest();

        // 0x113 is 275, the next value after GETEXATTENDANCELIST (274), so this code follows the
        // 0x101-based sequence.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, START_ATTENDANCE_TIME) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAttendanceTimeMgmt/startAttendanceTime.do", "POST", mapParams);
    }

    /**
     * 结束考勤
     */
    public static final int END_ATTENDANCE_TIME = 4372;

    /**
     * 4372 is 0x1114. It is written in decimal, unlike its neighbours 0x1116 to 0x1119, but lives
     * in the same range.
     */
    public void endAttendanceTime() {
        Map<String, Object> mapParams = initBaseRequest();

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, END_ATTENDANCE_TIME) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAttendanceTimeMgmt/endAttendanceTime.do", "POST", mapParams);
    }

    /**
     * 查询考勤时间
     */
    public static final int GET_ATTENDANCE_TIMES = 4373;

    public void getAttendanceTimes() {
        // 4373 (0x1115) comes just after END_ATTENDANCE_TIME. The request carries only the base
        // fields, and the times come back as a plain String payload.
        HashMap<String, Object> mapParams = initBaseRequest();
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GET_ATTENDANCE_TIMES) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // This is the only work-time call that goes through sendAsync; the start and end calls
        // above use send.
        mClient.sendAsync("http://workforce.example/mobileAttendanceTimeMgmt/getAttendanceTimes.do", "POST", mapParams);
    }

    /**
     * 上传文件接口
     **/
    public static final int UPLOAD_FILE = 4376;

    public void uploadFile(List<MobileAttachFileSrcDto> files) {
        HashMap<String, Object> mapParams = initBaseRequest();
        // attType is fixed to MODULE_ABSENCE, so every upload through this method is filed under
        // the absence module whatever the files are.
        mapParams.put("attType", "MODULE_ABSENCE");
        mapParams.put("files", files);
        GsonUtils.getGson().toJson(mapParams);
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, UPLOAD_FILE) {
            @Override
            public Object parseResponse(String response) {
                // The reply maps a String key to a MobileAttachDataDto, giving one entry per key
                // the server returns. The broad catch turns any parsing failure into null.
                ResponseData<Map<String, MobileAttachDataDto>> data = null;
                try {
                    Type type = new TypeToken<ResponseData<Map<String, MobileAttachDataDto>>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAttMgmt/uploadFile.do", "POST", mapParams);
    }

    /**
     * 下载文件列表
     */
    public static final int LOAD_FILE = 0x1119;

    /**
     * 0x1119 is 4377. attPacketId selects which attachment packet is listed, and dto pages through
     * it.
     */
    public void getFileList(String attPacketId, MobilePaginationDto dto) {
        HashMap<String, Object> mapParams = initBaseRequest();
        mapParams.put("pagination", dto);
        mapParams.put("attPacketId", attPacketId);
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, LOAD_FILE) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<AttachDataDto> data = null;
                try {
                    Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/mobileAttMgmt/listFile.do", "POST", mapParams);
    }

    /**
     * Convenience overload that asks for the first page. StartPos "1" and PageSize "5" yield at
     * most five entries starting at position 1; the values go to the paging object as strings.
     */
    public void getFileList(String attPacketId) {
        MobilePaginationDto dto = new MobilePaginationDto();
        dto.setStartPos("1");
        dto.setPageSize("5");
        getFileList(attPacketId, dto);
    }

    /**
     * 判断是否已录入人脸
     */
    public static final int IS_INPUT_FACE = 4385;

    /**
     * IS_INPUT_FACE is 4385 and UPDATE_FACE is 4384, so the update code sits one below this one.
     * The request checks whether a face is enrolled for the current user, and only the base fields
     * are sent.
     */
    public void isVaildAttendence() {
        HashMap<String, Object> mapParams = initBaseRequest();
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, IS_INPUT_FACE) {
            @Override
            public Object parseResponse(String response) {
                // The enrolment answer arrives as a String payload, so the receiver has to
                // interpret its text.
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        mClient.send("http://workforce.example/faceRecognitionMgmt/isInputFace.do", "POST", mapParams);
    }

    /**
     * 更新人脸
     */
    public static final int UPDATE_FACE = 4384;

    /**
     * Face updates post the FacePhotoDto as the bare body, like inputFace, but to updatePerson.do
     * and under the UPDATE_FACE code.
     */
    public void upDateFace(FacePhotoDto photoDto) {
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, UPDATE_FACE) {
            @Override
            public Object parseResponse(String response) {
                ResponseData<String> data = null;
                try {
                    Type type = new TypeToken<ResponseData<String>>() {
                    }.getType();
                    data = getGson().fromJson(response, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
        // The reply is parsed like inputFace, as ResponseData<String>, and arrives as null if the
        // JSON is malformed.
        mClient.send("http://workforce.example/faceRecognitionMgmt/updatePerson.do", "POST", photoDto);
    }
}
