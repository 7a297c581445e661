/*
 * Client for the patrol server's task, plan, statistics and track endpoints. Each public method
 * builds a parameter map from initBaseRequest, installs on the shared mClient an HttpMessage built
 * on mHandler and one of the request code constants, then posts the map. The methods return
 * nothing; the parsed value goes to that HttpMessage. Each parseResponse decodes the body with
 * Gson into a ResponseData of the expected type, toasts the server message when success is false,
 * and returns its result, or null or false when decoding fails.
 */
package cn.mr.venus.patrol;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.geo.track.PersonTrackDto;
import cn.mr.venus.http.HttpAsyncClient;
import cn.mr.venus.http.HttpMessage;
import cn.mr.venus.http.HttpService;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.patrol.dto.PatrolBatchInfoDto;
import cn.mr.venus.patrol.dto.PatrolPlanDto;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.patrol.dto.PatrolTaskTargetDto;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PatrolHttpService extends HttpService {

	/**
	 * Request codes passed to each HttpMessage; QUERY_PATROL_TASK is shared by the active and
	 * history queries.
	 */
	public static final int CHECK_PATROL_TASK_STATUS = 1541;
	public static final int FIND_PERSON_TRACK_BY_DATE = 1544;
	public static final int FINISH_PATROL_TASK = 1542;
	public static final int HANDLE_PATROL_TASK = 1539;
	public static final int LIST_PATROL_TASK_TARGET_INFO = 1543;
	public static final int QUERY_PATROL_PLAN_INFO = 1538;
	public static final int QUERY_PATROL_TASK = 1537;
	public static final int QUERY_PATROL_TASK_STATISTICS = 1540;

	public PatrolHttpService(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * 查询active状态的巡检任务
	 * 
	 * @param patrolType
	 *            巡检类型：1-逐个；2-逐条
	 * @param startPos
	 *            分页开始位置
	 * @param isSync
	 *            是否异步，true-是；false-否
	 * @param seachText 模糊搜索文字，如无传null
	 */
	public void queryActivePatrolTasks(int patrolType, int startPos, String seachText, boolean isSync) {
		// Pages are fixed at ten rows; startPos goes as a string, so 20 is sent as "20".
		HashMap<String, Object> params = this.initBaseRequest();
		params.put("patrolType", patrolType);
		MobilePaginationDto pag = new MobilePaginationDto();
		pag.setPageSize("10");
		pag.setStartPos(String.valueOf(startPos));
		params.put("pagination", pag);
		// seachText may be null when no fuzzy search is wanted; the key is put either way.
		params.put("taskTargetName", seachText);
		
		// The parser is installed on the shared mClient before the request goes out; each method
		// keeps this order.
		mClient.setOnResponseExecutor(new HttpMessage(mHandler, QUERY_PATROL_TASK) {
			@Override
			public Object parseResponse(String response) {
				List<PatrolTaskDto> taskList = null;
				try {
					// The anonymous TypeToken subclass keeps the generic type so Gson builds a
					// list of PatrolTaskDto rather than raw maps.
					Type type = new TypeToken<ResponseData<List<PatrolTaskDto>>>() {
					}.getType();
					ResponseData<List<PatrolTaskDto>> context = getGson().fromJson(response, type);
					// Gson returns null for an empty body, and malformed JSON throws into the
					// catch, so either way taskList stays null.
					if (null != context) {
						taskList = context.getData();
						if (context.isSuccess()) {
							// A successful but empty result toasts that no work target was found
							// and still returns the empty or null list.
							if (taskList == null || taskList.size() == 0) {
								showToast("没有找到工作目标");
							}
						} else {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return taskList;
			}
		});
		// true takes sendAsync and false takes send.
		if (isSync) {
			mClient.sendAsync("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/queryActivePatrolTasks.do",
					"POST", params);
		} else {
			mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/queryActivePatrolTasks.do",
					"POST", params);
		}
	}
	
	/**
	 * 查询历史的巡检任务
	 * @param patrolType 巡检类型：1-逐个；2-逐条
	 * @param startPos 分页开始位置
	 * @param seachText 模糊搜索文字，如无传null
	 * @param status 查询状态：2-processing；3-completed；4-expired；5-invalid
	 */
	public void queryHistoryPatrolTasks(int patrolType, int startPos, String seachText, int status) {
		HashMap<String, Object> params = this.initBaseRequest();
		params.put("patrolType", patrolType);
		MobilePaginationDto pag = new MobilePaginationDto();
		pag.setPageSize("10");
		pag.setStartPos(String.valueOf(startPos));
		params.put("pagination", pag);
		params.put("taskTargetName", seachText);
		// Unlike the active query, adds a status filter; the parser below is the same and reports
		// under the same request code.
		params.put("status", status);

		mClient.setOnResponseExecutor(new HttpMessage(mHandler, QUERY_PATROL_TASK) {
			@Override
			public Object parseResponse(String response) {
				List<PatrolTaskDto> taskList = null;
				try {
					Type type = new TypeToken<ResponseData<List<PatrolTaskDto>>>() {
					}.getType();
					ResponseData<List<PatrolTaskDto>> context = getGson().fromJson(response, type);
					if (null != context) {
						taskList = context.getData();
						if (context.isSuccess()) {
							if (taskList == null || taskList.size() == 0) {
								showToast("没有找到工作目标");
							}
						} else {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return taskList;
			}
		});
		// Always goes through send; this query has no isSync choice.
		mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/queryHistoryPatrolTasks.do",
				"POST", params);
	}
	
	/**
	 * 获取巡检计划
	 * @param patrolPlanId 巡检计划ID
	 */
	public void queryPatrolPlanInfo(String patrolPlanId) {
		HashMap<String, Object> params = this.initBaseRequest();
		params.put("patrolPlanId", patrolPlanId);

		mClient.setOnResponseExecutor(new HttpMessage(mHandler, QUERY_PATROL_PLAN_INFO) {
			@Override
			public Object parseResponse(String response) {
				// Stays null when the body is empty or fails to parse.
				PatrolPlanDto patrolPlanDto = null;
				try {
					Type type = new TypeToken<ResponseData<PatrolPlanDto>>() {
					}.getType();
					ResponseData<PatrolPlanDto> context = getGson().fromJson(response, type);
					if (null != context) {
						patrolPlanDto = context.getData();
						// The data is returned even when success is false, after the toast.
						if (!context.isSuccess()) {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return patrolPlanDto;
			}
		});
		mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/queryPatrolPlanInfo.do",
				"POST", params);
	}
	
	/**
	 * 处理巡检任务
	 * @param patrolTaskDto
	 *            巡检任务
	 */
	public void handlePatrolTask(PatrolTaskDto patrolTaskDto, double longitude, double latitude) {
		HashMap<String, Object> params = this.initBaseRequest();
		// patrolTaskDto must be non-null, since its id and patrol type are read here.
		params.put("patrolTaskId", patrolTaskDto.getId());
		params.put("patrolType", patrolTaskDto.getPatrolType());

		mClient.setOnResponseExecutor(new HttpMessage(mHandler, HANDLE_PATROL_TASK) {
			@Override
			public Object parseResponse(String response) {
				boolean result = false;
				try {
					Type type = new TypeToken<ResponseData<Boolean>>() {
					}.getType();
					ResponseData<Boolean> context = getGson().fromJson(response, type);
					if (null != context) {
						// Unboxing a missing data value throws; the catch then leaves result false
						// and skips the failure toast.
						result = context.getData();
						if (!context.isSuccess()) {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});
		mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskMaintainMgmt/handlePatrolTask.do",
				"POST", params);
	}

	/**
	 * 查询巡检任务的统计数据
	 * @param patrolBatchId 巡检批次ID
	 * @param isSync 是否异步
	 */
	public void queryPatrolTaskStatistics(String patrolBatchId, String patrolTaskId, int status, boolean isSync) {
		HashMap<String, Object> params = this.initBaseRequest();
		params.put("patrolBatchId", patrolBatchId);
		params.put("patrolTaskId", patrolTaskId);
		params.put("status", status);

		// A failing response still returns whatever statistics object was decoded.
		mClient.setOnResponseExecutor(new HttpMessage(mHandler, QUERY_PATROL_TASK_STATISTICS) {
			@Override
			public Object parseResponse(String response) {
				PatrolBatchInfoDto statistics = null;
				try {
					Type type = new TypeToken<ResponseData<PatrolBatchInfoDto>>() {
					}.getType();
					ResponseData<PatrolBatchInfoDto> context = getGson().fromJson(response, type);
					if (null != context) {
						statistics = context.getData();
						if (!context.isSuccess()) {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return statistics;
			}
		});
		// Same true-to-sendAsync routing as queryActivePatrolTasks.
		if (isSync) {
			mClient.sendAsync("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/queryPatrolTaskStatistics.do",
					"POST", params);
		} else {
			mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/queryPatrolTaskStatistics.do",
					"POST", params);
		}
	}
	
	/**
	 * 检查巡检任务执行时的状态
	 * @param patrolTaskId 巡检任务ID
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	public void checkPatrolTaskStatus(String patrolTaskId, double longitude, double latitude) {
		HashMap<String, Object> params = this.initBaseRequest();
		params.put("patrolTaskId", patrolTaskId);
		// The point is serialized to a JSON string before going into the map, while pagination
		// elsewhere is put in as an object.
		CoordPoint coord = new CoordPoint();
		coord.setLongitude(longitude);
		coord.setLatitude(latitude);
		params.put("coordPoint", getGson().toJson(coord));
		params.put("coordinateType", 2);

		mClient.setOnResponseExecutor(new HttpMessage(mHandler, CHECK_PATROL_TASK_STATUS) {
			@Override
			public Object parseResponse(String response) {
				// Returns the whole ResponseData rather than its data, so the receiver sees the
				// success flag, message and Integer result together; it is null when decoding
				// fails.
				ResponseData<Integer> context = null;
				try {
					Type type = new TypeToken<ResponseData<Integer>>() {
					}.getType();
					context = getGson().fromJson(response, type);
					if (null != context) {
						if (!context.isSuccess()) {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return context;
			}
		});
		mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskMaintainMgmt/checkPatrolTaskStatus.do",
				"POST", params);
	}
	
	/**
	 * 结束巡检任务
	 * @param patrolTaskId 巡检任务ID
	 */
	public void finishPatrolTask(String patrolTaskId) {
		HashMap<String, Object> params = this.initBaseRequest();
		params.put("patrolTaskId", patrolTaskId);

		mClient.setOnResponseExecutor(new HttpMessage(mHandler, FINISH_PATROL_TASK) {
			@Override
			public Object parseResponse(String response) {
				boolean result = false;
				try {
					Type type = new TypeToken<ResponseData<Boolean>>() {
					}.getType();
					ResponseData<Boolean> context = getGson().fromJson(response, type);
					if (null != context) {
						// Same unboxing behaviour as handlePatrolTask: a missing data value ends
						// in false.
						result = context.getData();
						if (!context.isSuccess()) {
							showToast(context.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});
		mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskMaintainMgmt/finishPatrolTask.do",
				"POST", params);
	}
	
	/**
	 * 查询巡检任务对应的巡检工单列表
	 * @param patrolTask 巡检任务
	 * @param patrolTaskTargetStatus 工单状态：1-Todo；2-Completed
	 */
	public void listPatrolTaskTargetInfo(PatrolTaskDto patrolTask, int patrolTaskTargetStatus,
			int startPoint, String taskTargetName, boolean isSync) {
		HashMap<String, Object> params = initBaseRequest();
		params.put("patrolTaskId", patrolTask.getId());
		params.put("patrolType", patrolTask.getPatrolType());
		// status is the task's own status; the per-target filter is the separate
		// patrolTaskTargetStatus.
		params.put("status", patrolTask.getStatus());
		params.put("taskTargetName", taskTargetName);
		// Zero or negative leaves the target filter out of the request; 1 asks for to-do and 2 for
		// completed per the doc.
		if (patrolTaskTargetStatus > 0) {
			params.put("patrolTaskTargetStatus", patrolTaskTargetStatus);
		}
		// Page size ten, with startPoint sent as a string like the other paged queries.
		MobilePaginationDto pagination = new MobilePaginationDto();
		pagination.setPageSize("10");
		pagination.setStartPos(String.valueOf(startPoint));
		params.put("pagination", pagination);

		// Replaces the shared mClient with a fresh HttpAsyncClient before attaching the parser,
		// and later calls from any method in this service then use this new client.
		mClient = new HttpAsyncClient<String>(mContext);
		mClient.setOnResponseExecutor(
				new HttpMessage(mHandler, LIST_PATROL_TASK_TARGET_INFO) {
					@SuppressWarnings("unchecked")
					@Override
					public Object parseResponse(String response) {
						List<PatrolTaskTargetDto> list = null;
						try {
							Type type = new TypeToken<ResponseData<List<PatrolTaskTargetDto>>>() {
							}.getType();
							ResponseData<List<PatrolTaskTargetDto>> mResponeData = getGson().fromJson(response, type);
							if (mResponeData != null) {
								list = mResponeData.getData();
								if (!mResponeData.isSuccess()) {
									showToast(mResponeData.getMessage());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return list;
					}
				});

		// Same isSync routing as the other paged queries.
		if (isSync) {
			mClient.sendAsync("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/listPatrolTaskTargetInfoDtos.do",
					"POST", params);
		} else {
			mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTaskQueryMgmt/listPatrolTaskTargetInfoDtos.do",
					"POST", params);
		}
	}
	
	/**
	 * 查询指定日期的巡检轨迹
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 */
	public void findPersonTrackByDate(String startDate, String endDate, int coordianteType) {
		HashMap<String, Object> params = this.initBaseRequest();
		// The dates pass through as the caller's strings with no formatting here.
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// Here the caller chooses coordinateType, whereas checkPatrolTaskStatus always sends 2.
		params.put("coordinateType", coordianteType);

		// Also swaps in a new client, as listPatrolTaskTargetInfo does.
		mClient = new HttpAsyncClient<String>(mContext);
		mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_PERSON_TRACK_BY_DATE) {
					@SuppressWarnings("unchecked")
					@Override
					public Object parseResponse(String response) {
						// Null when the body is empty or cannot be parsed.
						List<PersonTrackDto> list = null;
						try {
							Type type = new TypeToken<ResponseData<List<PersonTrackDto>>>() {
							}.getType();
							ResponseData<List<PersonTrackDto>> mResponeData = getGson().fromJson(response, type);
							if (mResponeData != null) {
								list = mResponeData.getData();
								// Failure toasts the message but still returns any list that was
								// decoded.
								if (!mResponeData.isSuccess()) {
									showToast(mResponeData.getMessage());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return list;
					}
				});

		mClient.send("http://patrol-server.example/patrol/task/mobilePatrolTrackQueryMgmt/findHistoryPatrolTrackByDate.do",
				"POST", params);
	}

}
