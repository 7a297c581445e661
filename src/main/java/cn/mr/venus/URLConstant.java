/*
 * Holds server endpoint addresses as string constants, each built by appending a path to the one
 * shared BASE_URL. The paths are grouped by module prefix, among them absence, patrol, task,
 * sign-in, attendance, face recognition, location, attachment and user management. Every value
 * joins compile-time constants, so the compiler folds it into one literal and inlines it into each
 * class that reads it. An edit to BASE_URL or a path therefore only reaches those callers once
 * they are recompiled.
 */
package cn.mr.venus;

/**
 * Interface fields are implicitly public, static and final. The mixed modifiers below (BASE_URL
 * with none, the face constants with static) all yield the same kind of constant, reachable by
 * name or by implementing the interface.
 */
public interface URLConstant {

    /**
     * Has no trailing slash, and each path appended below starts with one, so each join gives
     * exactly one separator; for example ALL_ABSENCE_BY_ID_URL becomes BASE_URL followed by
     * /mobileAbsenceMgmt/findAllAbsenceById.do.
     */
    final String BASE_URL = "https://fieldwork.example";

    /**
     * The absence endpoints from here through GEN_ABSENCE_ID all sit under the /mobileAbsenceMgmt
     * prefix.
     */
    public final String ALL_ABSENCE_BY_ID_URL = BASE_URL
            + "/mobileAbsenceMgmt/findAllAbsenceById.do";
    public final String CREATE_ABSENCE_URL = BASE_URL
            + "/mobileAbsenceMgmt/createAbsence.do";
    public final String APPROVER_ABSENCE_URL = BASE_URL
            + "/mobileAbsenceMgmt/approverAbsence.do";
    public final String ABSENCE_BY_CURRENT_DATE_URL = BASE_URL
            + "/mobileAbsenceMgmt/findAnsenceByCurrentDate.do";
    public final String PASSED_APPROVER_ABSENCE_URL = BASE_URL
            + "/mobileAbsenceMgmt/findPassedApproverAbsence.do";
    public final String WAITTING_APPROVER_ABSENCE_URL = BASE_URL
            + "/mobileAbsenceMgmt/findWaittingApproverAbsence.do";
    public final String GEN_ABSENCE_ID = BASE_URL
            + "/mobileAbsenceMgmt/genAbsenceId.do";

    /**
     * The region and target lookups end in the same segment, listByNameAndView.do, and differ only
     * in the taskregion versus tasktarget directory, so swapping the two paths would send each
     * request to the other lookup.
     */
    public final String REGION_BY_NAME_AND_VIEW_URL = BASE_URL
            + "/tasktarget/taskregion/mobileCommonController/listByNameAndView.do";
    public final String TARGET_BY_NAME_AND_VIEW_URL = BASE_URL
            + "/tasktarget/tasktarget/mobileCommonController/listByNameAndView.do";

    /**
     * The patrol endpoints through QUERY_HISTROY_PATROL_TASKS_URL sit under /patrol/task, split
     * between mobilePatrolTaskMaintainMgmt (checkPatrolTaskStatus, finishPatrolTask,
     * handlePatrolTask) and the query controllers.
     */
    public final String CHECK_PATROL_TASK_STATUS_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskMaintainMgmt/checkPatrolTaskStatus.do";
    public final String FINISH_PATROL_TASK_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskMaintainMgmt/finishPatrolTask.do";
    public final String HANDLE_PATROL_TASK_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskMaintainMgmt/handlePatrolTask.do";
    public final String QUERY_PATROL_PLAN_INFO_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskQueryMgmt/queryPatrolPlanInfo.do";
    public final String QUERY_PATROL_TASK_STATISTICS_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskQueryMgmt/queryPatrolTaskStatistics.do";
    public final String QUERY_POTRAL_TASK_TARGET_INFO_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskQueryMgmt/listPatrolTaskTargetInfoDtos.do";
    /**
     * Unlike its patrol neighbours, this path goes through the mobilePatrolTrackQueryMgmt
     * controller.
     */
    public final String HISTORY_PATROL_TRACK_BY_DATE_URL = BASE_URL
            + "/patrol/task/mobilePatrolTrackQueryMgmt/findHistoryPatrolTrackByDate.do";
    public final String QUERY_ACTIVT_PATROL_TASKS_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskQueryMgmt/queryActivePatrolTasks.do";

    public final String QUERY_HISTROY_PATROL_TASKS_URL = BASE_URL
            + "/patrol/task/mobilePatrolTaskQueryMgmt/queryHistoryPatrolTasks.do";

    /**
     * Belongs to the /task/mobile/core/taskMgmt group that the task actions further down also use,
     * not to the patrol group above it.
     */
    public final String MOD_DISPATCH_DATE = BASE_URL
            + "/task/mobile/core/taskMgmt/modifyDispatchDate.do";

    /**
     * The two today-track endpoints share /gismonitor/mobile/trackQuery and differ only in the
     * final segment, ForTask versus ForAttend.
     */
    public final String TODAY_TRACK_FOR_TASK_URL = BASE_URL
            + "/gismonitor/mobile/trackQuery/findTodayTrackForTask.do";
    public final String TODAY_TRACK_FOR_ATTEND_URL = BASE_URL
            + "/gismonitor/mobile/trackQuery/findTodayTrackForAttend.do";
    /**
     * The sign endpoints from here through SIGN_BY_CURRENT_DATE_URL share the /mobileSignMgmt
     * prefix.
     */
    public final String EX_ATTENDANCE_DATA_URL = BASE_URL
            + "/mobileSignMgmt/getExAttendanceData.do";

    public final String MY_ATTENDANCE_DATA_URL = BASE_URL
            + "/mobileSignMgmt/getMyAttendanceData.do";
    public final String SIGN_IN_OR_OUT = BASE_URL
            + "/mobileSignMgmt/signInOut.do";

    public final String SIGN_BY_CURRENT_DATE_URL = BASE_URL
            + "/mobileSignMgmt/findSignByCurrentDate.do";

    public final String URL_ACCEPT_TASK = BASE_URL
            + "/task/mobile/core/taskMgmt/acceptTask.do";

    public final String URL_ACCEPT_AND_START_TASK = BASE_URL
            + "/task/mobile/core/taskMgmt/acceptAndStartHandleTask.do";

    /**
     * Resolves to modifyUserInfo.do under /mobileUserMgmt, the prefix also used by
     * URL_CREATE_USER, URL_LOGIN_OUT and FIND_USER_BY_ID.
     */
    public final String URL_MOD_PWD = BASE_URL
            + "/mobileUserMgmt/modifyUserInfo.do";

    public final String URL_CREATE_USER = BASE_URL
            + "/mobileUserMgmt/createUser.do";

    public final String URL_FIND_STAFF = BASE_URL
            + "/customer/mobile/workplace/workPlaceQuery/findStaffByWorkPlace.do";

    public final String URL_FIND_FORMDTO_BY_TEMPLATEID = BASE_URL
            + "/task/mobile/core/mobileTaskTemplateMgmt/findFormDtoByTemplateId.do";

    public final String URL_GET_VERIFY_CODE = BASE_URL
            + "/tools/verifycode/mobile/fetchVerifyCode.do";

    public final String URL_VALIDATE_VERIFY_CODE = BASE_URL
            + "/tools/verifycode/mobile/validateVerifyCode.do";

    public final String URL_IS_VALID_ATTENDANCE = BASE_URL
            + "/attendance/attendancecfg/mobile/attendancecfg/isValidAttendance.do";

    public final String CREATE_TASK_DEAL_INFO_URL = BASE_URL
            + "/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskDealInfo.do";

    public final String URL_ACTIVE_PHONE = BASE_URL
            + "/humans/user/mobile/maintain/activateUser.do";

    /**
     * Resolves to searchOrgUsrTree.do; the findAllUserByName.do path is held by
     * URL_GET_ALL_CONTACTS instead.
     */
    public final String FIND_ALL_USER_BY_NAME = BASE_URL
            + "/humans/orgusr/mobile/orgUserQuery/searchOrgUsrTree.do";

    public final String LIST_CC_TO_ME_TASKS = BASE_URL
            + "/task/mobile/core/taskQuery/listCcToMeTasks.do";

    public final String LIST_TASK_OPERATION_RECORDS_BY_TASK_ID_URL = BASE_URL
            + "/task/mobile/taskoperationrecord/taskOperaRecQuery/listByTaskId.do";

    public final String URL_PAY_ORCODE = BASE_URL
            + "/payment/mobile/pay/unifiedPayment/doGenPaymentQrCode.do";

    public final String FINISH_TASK_VALIDATE_URL = BASE_URL
            + "/task/mobile/core/taskMgmt/finishTaskValidate.do";

    public final String FINISH_TASK_URL = BASE_URL
            + "/task/mobile/core/taskMgmt/finishTask.do";

    /**
     * The three attendance-time endpoints share /mobileAttendanceTimeMgmt, a different prefix from
     * the attendance config check in URL_IS_VALID_ATTENDANCE.
     */
    public final String START_ATTENDANCE_TIME_URL = BASE_URL
            + "/mobileAttendanceTimeMgmt/startAttendanceTime.do";
    public final String END_ATTENDANCE_TIME_URL = BASE_URL
            + "/mobileAttendanceTimeMgmt/endAttendanceTime.do";
    public final String ATTENDANCE_TIMES_URL = BASE_URL
            + "/mobileAttendanceTimeMgmt/getAttendanceTimes.do";

    /**
     * These four face-recognition constants spell out static, which interface fields have anyway,
     * so they behave like every other constant here.
     */
    public final static String INPUT_FACE_URL = BASE_URL
            + "/faceRecognitionMgmt/inputFace.do";
    public final static String IS_INPUT_FACE_URL = BASE_URL
            + "/faceRecognitionMgmt/isInputFace.do";
    public final static String UPDATE_PERSON_FACE_URL = BASE_URL
            + "/faceRecognitionMgmt/updatePerson.do";
    public final static String RECOGNITION_FACE_URL = BASE_URL
            + "/faceRecognitionMgmt/recognitionFace.do";

    /**
     * Both user-position lookups share /location/mobile/coordinate/recentCoordQuery and differ
     * only in the final segment, by name versus by view range.
     */
    public final String LIST_USER_BY_NAME_URL = BASE_URL
            + "/location/mobile/coordinate/recentCoordQuery/listUserPositionsByName.do";
    public final String LIST_USER_BY_LOCATION_URL = BASE_URL
            + "/location/mobile/coordinate/recentCoordQuery/listUsersByViewRange.do";

    public final String URL_CREATE_TASK = BASE_URL
            + "/task/mobile/core/taskMgmt/createTask.do";

    public final String URL_GET_SERIAL_NUMBER = BASE_URL
            + "/task/mobile/core/taskMgmt/createTaskSerialCode.do";

    public final String URL_CREATE_TASK_CC_RECORD = BASE_URL
            + "/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskCcRecord.do";

    /**
     * Shares /security/core/mobile/authenMgmt with URL_LATEST_CACHE.
     */
    public final String URL_LOGIN = BASE_URL
            + "/security/core/mobile/authenMgmt/login.do";

    public final String URL_CHECK_IS_NEED_PAY = BASE_URL
            + "/task/mobile/core/taskMgmt/fetchToPayInfo.do";

    public final String URL_GET_ALL_CONTACTS = BASE_URL
            + "/humans/orgusr/mobile/orgUserQuery/findAllUserByName.do";

    public final String URL_REGISTER_CLIENT = BASE_URL
            + "/humans/mobile/client/clientMgmt/registerClient.do";

    public final String URL_ORG_USER_TREE = BASE_URL
            + "/humans/orgusr/mobile/orgUserQuery/getOrgUsrTree.do";

    public final String URL_SEARCH_ORG_TREE = BASE_URL
            + "/organization/mobile/mobileOrganizationQuery/findDtoByName.do";

    public final String URL_ORG_USER_TREE_NODE_PARENT = BASE_URL
            + "/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByParent.do";

    /**
     * Differs from URL_LIST_TASK_BY_ORDER only in the historyTaskQuery directory versus taskQuery;
     * both end in listTasksByOrder.do.
     */
    public final String URL_LIST_HISTORY_TASK_BY_ORDER = BASE_URL
            + "/task/mobile/core/historyTaskQuery/listTasksByOrder.do";

    public final String URL_LATEST_CACHE = BASE_URL
            + "/security/core/mobile/authenMgmt/fetchLatestCacheData.do";

    public final String URL_LIST_DISPATCH_TO_ME_TASKS = BASE_URL
            + "/task/mobile/core/taskQuery/listDispatchToMeTasks.do";

    public final String LIST_FINISHED_TASKS = BASE_URL
            + "/task/mobile/core/taskQuery/listFinishedTasks.do";

    public final String LIST_UN_FINISHED_TASKS = BASE_URL
            + "/task/mobile/core/taskQuery/listUnFinishedTasks.do";

    public final String LIST_UN_DISPATCH_TASKS = BASE_URL
            + "/task/mobile/core/taskQuery/listUnDispatchTasks.do";

    public final String LIST_GATHER_TASKS = BASE_URL
            + "/task/mobile/core/taskQuery/listGatherTasks.do";

    public final String LIST_PRODUCT_CATEGORIES = BASE_URL
            + "/prodcategory/mobile/prodcategory/prodcatrgoryquery/listProductCategories.do";

    public final String FIND_TASK_BY_ID_URL = BASE_URL
            + "/task/mobile/core/taskQuery/findTaskById.do";

    public final String URL_LIST_TASK_BY_ORDER = BASE_URL
            + "/task/mobile/core/taskQuery/listTasksByOrder.do";

    public final String URL_LOAD_CUSTOMERS = BASE_URL
            + "/customer/mobile/customer/customerQuery/listMyCustomers.do";

    /**
     * File endpoints come in two sets: this /attachment/mobile group and the /mobileAttMgmt group
     * near the end (DOWNLOAD_FILE_URL, LIST_FILE_URL, UPLOAD_FILE_URL). Similarly named constants
     * in the two sets resolve to different paths.
     */
    public final String URL_DOWNLOAD_FILE = BASE_URL
            + "/attachment/mobile/attQuery/loadFile.do";

    public final String URL_LIST_FILE_NEW = BASE_URL
            + "/attachment/mobile/attQuery/listFiles.do";

    public final String LOAD_FIRST_FILE_BY_ATTPACKAGE = BASE_URL
            + "/attachment/mobile/attQuery/loadFirstFileByAttPackage.do";

    public final String MOBILE_UPLOAD_FILE_URL = BASE_URL
            + "/attachment/mobile/attMgmt/uploadFile.do";

    public final String URL_OFFLINE_PAY = BASE_URL
            + "/order/mobile/order/orderMgmt/doOfflinePay.do";

    public final String URL_GET_SHORT_URL = BASE_URL
            + "/tools/shorturl/getShortUrl.do";

    public final String URL_GET_LONG_URL = BASE_URL + "/tools/shorturl/getLongUrl.do";

    public final String URL_SIGN_TASK = BASE_URL + "/task/mobile/core/taskMgmt/signTask.do";

    public final String URL_QUERY_UN_ACCEPTED_TASK = BASE_URL + "/task/mobile/core/taskQuery/listUnAcceptedTasks.do";
    
    public final String URL_START_HANDLE_TASK = BASE_URL + "/task/mobile/core/taskMgmt/startHandleTask.do";

    public final String URL_LIST_ORG_USR_NODE_BY_VALUES = BASE_URL
            + "/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByValues.do";

    public final String URL_GET_TASK_RECENT_TEMPLATE = BASE_URL
            + "/task/mobile/core/mobileTaskTemplateMgmt/findTaskRecentTemplate.do";

    public final String MODIFY_TASK_CANDIDATES = BASE_URL
            + "/task/mobile/core/taskMgmt/modifyTaskCandidates.do";
    /**
     * Resolves to the same path as LIST_UN_FINISHED_TASKS, so both names reach one endpoint, and
     * an edit to either string does not carry over to the other.
     */
    public final String LIST_TO_DEAL_TASKS_URL = BASE_URL
            + "/task/mobile/core/taskQuery/listUnFinishedTasks.do";
    /**
     * Ends in listByTaskId.do like LIST_TASK_OPERATION_RECORDS_BY_TASK_ID_URL, but under
     * taskDealInfoQuery rather than taskOperaRecQuery.
     */
    public final String TASK_DETAIL_MESSAGE_BY_ID_URL = BASE_URL
            + "/task/mobile/taskdealinfo/taskDealInfoQuery/listByTaskId.do";

    public final String NEAR_BY_TASKS_URL = BASE_URL
            + "/task/mobile/core/taskQuery/listNearByTasks.do";

    public final String TRANSFER_TASK_URL = BASE_URL
            + "/task/mobile/core/taskMgmt/transferTask.do";

    public final String URL_LOGIN_OUT = BASE_URL + "/mobileUserMgmt/logout.do";

    public final String FIND_USER_BY_ID = BASE_URL
            + "/mobileUserMgmt/findUserById.do";

    public final String APK_NEW_VERSION_URL = BASE_URL
            + "/mobileMobileIndexMgmt/getNewestApkVersion.do";

    /**
     * The singular and plural coordinate lookups, findUserCoordinate and findUserCoordinates, are
     * separate paths under the same recentCoordQuery prefix.
     */
    public final String USER_COORDINATE_URL = BASE_URL
            + "/location/mobile/coordinate/recentCoordQuery/findUserCoordinate.do";

    public final String FIND_USER_COORDINATES = BASE_URL
            + "/location/mobile/coordinate/recentCoordQuery/findUserCoordinates.do";

    public final String VIEWABLE_CLIENT_PLACE_URL = BASE_URL
            + "/customer/mobile/workplace/workPlaceQuery/listViewableWorkPlaceByCustomer.do";
    public final String CUSTOMER_ADDRESS_URL = BASE_URL
            + "/customer/mobile/workplace/workPlaceQuery/listWorkPlaceByCustomer.do";

    /**
     * Uploads go under coordMaintain, while the coordinate reads above use recentCoordQuery.
     */
    public final String UPLOAD_GEOLOCATION_URL = BASE_URL
            + "/location/mobile/coordinate/coordMaintain/uploadCoords.do";

    /**
     * This /mobileAttMgmt set is distinct from the /attachment/mobile file endpoints above, even
     * where the names look alike.
     */
    public final String DOWNLOAD_FILE_URL = BASE_URL
            + "/mobileAttMgmt/downloadFile.do";
    public final String LIST_FILE_URL = BASE_URL + "/mobileAttMgmt/listFile.do";
    public final String UPLOAD_FILE_URL = BASE_URL
            + "/mobileAttMgmt/uploadFile.do";
    public final String ATTEND_PLAN_URL = BASE_URL
            + "/mobileAttendCfgMgmt/findAttendCfgById.do";
    public final String LIST_DIC_BY_NAME_URL = BASE_URL
            + "/dictionary/mobile/dictQuery/listDicByName.do";
    /**
     * Sits under /security/mobile/systemUtils, without the core segment used by the login and
     * cache paths.
     */
    public final String SERVER_TIME_URL = BASE_URL
            + "/security/mobile/systemUtils/getServerTime.do";
    
    /**
     * Sits under a /product/wap path rather than a mobile one.
     */
    public final String URL_FETCH_PRODUCT_DETAIL = BASE_URL + "/product/wap/product/wapProductQuery/fetchProductDetailByprodUniqueId.do";
    
    public final String URL_FIND_ALL_CLIENT_INDUSTRIE = BASE_URL + "/humans/mobile/client/clientQuery/findAllClientIndustries.do";

    public final String URL_FIND_CONTACT_INFO = BASE_URL + "/mobileUserMgmt/findInfoByLinkManId.do";

    public final String URL_LIST_CONFIG_STORE = BASE_URL
            + "/payment/mobile/config/paymentConfigQuery/listConfigsByStore.do";
   
    /**
     * Names a static PNG under /cn/mr/venus/webclient/view/main/image rather than a .do endpoint,
     * yet it is joined to BASE_URL the same way.
     */
    public final String URL_AIWAIQIN_ICON = BASE_URL + "/cn/mr/venus/webclient/view/main/image/icon.png";
    
    /**
     * Both announcement endpoints share the /mobileAnnounceMgmt prefix.
     */
    public final String URL_QUERY_ANNOUNCEMENT = BASE_URL + "/mobileAnnounceMgmt/queryAnnouncements.do";
    
    public final String URL_QUERY_ANNOUNCEMENT_INFO_BY_ID = BASE_URL + "/mobileAnnounceMgmt/findAnnouncementId.do";
    
}
