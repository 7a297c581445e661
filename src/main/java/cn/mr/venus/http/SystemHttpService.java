/*
 * Wraps several POST endpoints behind methods that each send one request and parse its JSON reply:
 * the app update check, name and map-area searches for targets, regions, people and work places,
 * and a dictionary lookup. Every method first installs an HttpMessage on the shared mClient, built
 * from mHandler and one of the int codes declared here, then fills a parameter map and sends it.
 * Each installed parseResponse turns the reply into DTOs and shows the server message as a toast
 * when the reply reports failure. List and map results are null on failure, while the update check
 * returns an empty DTO. Area filters travel as a GeoPolygonDto serialized to a JSON string under
 * the "view" key.
 */
package cn.mr.venus.http;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.amap.dto.GeoPolygonDto;
import cn.mr.venus.amap.dto.MapPersonPositionDto;
import cn.mr.venus.amap.dto.MobileWorkPlaceListDto;
import cn.mr.venus.amap.dto.TTGenValue;
import cn.mr.venus.amap.dto.TaskRegionDto;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.dto.UpdateInfoDto;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemHttpService extends HttpService {

    /**
     * Each public int constant is passed to HttpMessage together with mHandler, one per request
     * kind, so a result can be matched to the call that produced it.
     */
    public static final int GET_NEWEST_APK = 562;

    public static final int FIND_SCREEN_TARGET_BY_NAME_AND_VIEW = 563;

    public static final int FIND_REGION_BY_NAME_AND_VIEW = 565;

    public static final int FIND_TARGET_BY_NAME_AND_VIEW = 596;

    public SystemHttpService(Context context, Handler handler) {
        super(context, handler);
    }

    public void getNewestApk(String currentVersion) {
        // The parser is installed before the request goes out, so it is in place for this reply. A
        // later call on the same service installs its own parser on the same mClient.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, GET_NEWEST_APK) {

            @Override
            public Object parseResponse(String content) {
                // Starts as an empty UpdateInfoDto rather than null. A failure reply or malformed
                // JSON therefore still returns a non-null object, and only a success reply
                // replaces it.
                UpdateInfoDto data = new UpdateInfoDto();
                try {
                    // The anonymous TypeToken subclass keeps the full generic type
                    // ResponseData<UpdateInfoDto> at runtime. Gson needs that type to build a
                    // typed data field instead of a generic map.
                    Type type = new TypeToken<ResponseData<UpdateInfoDto>>() {
                    }.getType();
                    ResponseData<UpdateInfoDto> rData = getGson().fromJson(
                            content, type);
                    if (rData.isSuccess()) {
                        data = rData.getData();
                    } else {
                        showToast(rData.getMessage());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });

        // Uses a plain map instead of initBaseRequest, so only version and the fixed "android"
        // type are sent, without whatever initBaseRequest would add.
        HashMap<String, Object> map = new HashMap<>();
        map.put("version", currentVersion);
        map.put("type", "android");
        mClient.sendAsync("http://api.example/mobileMobileIndexMgmt/getNewestApkVersion.do", "POST", map);
    }

    //终端名查询
    public void findTargetByNameAndView(String name, double[][][] doubles, boolean isAsync) {
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_TARGET_BY_NAME_AND_VIEW) {

            @Override
            public Object parseResponse(String content) {
                // Stays null if parsing throws. The catch takes any Exception, so a broken reply
                // yields null instead of propagating.
                List<TTGenValue> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<List<TTGenValue>>>() {
                    }.getType();
                    ResponseData<List<TTGenValue>> data =
                            getGson().fromJson(content,
                                    type);
                    // Data is taken before isSuccess is checked. A failure reply that still
                    // carries a list returns that list and also shows the toast. A null parse
                    // result, which Gson gives for empty content, leaves datas null.
                    if (data != null) {
                        datas = data.getData();
                        if (!data.isSuccess()) {
                            showToast(data.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        HashMap<String, Object> map = initBaseRequest();
        map.put("name", name);
        // With null coordinates the "view" key is left out and only the name is sent. Otherwise
        // the double[][][] is wrapped in a GeoPolygonDto, and its JSON text becomes a single
        // string parameter.
        if (doubles != null) {
            GeoPolygonDto polygonDto = new GeoPolygonDto();
            polygonDto.setCoordinates(doubles);
            map.put("view", getGson().toJson(polygonDto));
        }
        // isAsync only chooses between mClient.sendAsync and mClient.send for the same URL and
        // map. The parser installed above handles the reply either way.
        if (isAsync) {
            mClient.sendAsync("http://api.example/tasktarget/tasktarget/mobileCommonController/listByNameAndView.do",
                    "POST", map);
        } else {
            mClient.send("http://api.example/tasktarget/tasktarget/mobileCommonController/listByNameAndView.do",
                    "POST", map);
        }
    }

    //区域名查询
    public void findRegionByNameAndView(String name, double[][][] doubles, boolean isAsync) {
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_REGION_BY_NAME_AND_VIEW) {

            @Override
            public Object parseResponse(String content) {
                // Same parsing as the target search, typed to TaskRegionDto. Data is returned even
                // for a failure reply, and any exception gives null.
                List<TaskRegionDto> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<List<TaskRegionDto>>>() {
                    }.getType();
                    ResponseData<List<TaskRegionDto>> data =
                            getGson().fromJson(content,
                                    type);
                    if (data != null) {
                        datas = data.getData();
                        if (!data.isSuccess()) {
                            showToast(data.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        HashMap<String, Object> map = initBaseRequest();
        map.put("name", name);
        // Same optional view handling as the target search: without coordinates the request
        // filters by name alone.
        if (doubles != null) {
            GeoPolygonDto polygonDto = new GeoPolygonDto();
            polygonDto.setCoordinates(doubles);
            map.put("view", getGson().toJson(polygonDto));
        }
        if (isAsync) {
            mClient.sendAsync("http://api.example/tasktarget/taskregion/mobileCommonController/listByNameAndView.do",
                    "POST", map);
        } else {
            mClient.send("http://api.example/tasktarget/taskregion/mobileCommonController/listByNameAndView.do",
                    "POST", map);
        }
    }



    public static final int LISTUSERSBYVIEWRANG_SUCCESS = 4660;

    public void listUsersByViewRange(GeoPolygonDto geoPolygonDto) {
        // The polygon arrives already built, so it is serialized directly without the null check
        // the other methods make on raw coordinates.
        HashMap<String, Object> map = initBaseRequest();
        map.put("view", getGson().toJson(geoPolygonDto));
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, LISTUSERSBYVIEWRANG_SUCCESS) {
            @Override
            public Object parseResponse(String content) {
                // Logs the raw reply text before parsing, so a failed parse can still be
                // inspected.
                Logger.d(content);
                List<MapPersonPositionDto> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<List<MapPersonPositionDto>>>() {
                    }.getType();
                    ResponseData<List<MapPersonPositionDto>> data =
                            getGson().fromJson(content,
                                    type);

                    // Data is read only on success. If Gson returns null for the content,
                    // data.isSuccess() throws, and the catch below turns that into a null result.
                    if (data.isSuccess()) {
                        datas = data.getData();
                    } else {
                        showToast(data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        mClient.sendAsync("http://api.example/location/mobile/coordinate/recentCoordQuery/listUsersByViewRange.do",
                "POST", map);
    }

    public static final int LISTUSERSBYNAME_SUCCESS = 4661;

    public void listUsersByName(String personName, double[][][] geo, boolean isAsync) {
        HashMap<String, Object> map = initBaseRequest();
        // Only the person's name goes into the request map; the map is built before the parser is
        // installed, but nothing is sent until the branch below.
        map.put("name", personName);
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, LISTUSERSBYNAME_SUCCESS) {
            @Override
            public Object parseResponse(String content) {
                // Logger.json pretty-prints the reply as JSON for the debug log.
                Logger.json(content);
                List<MapPersonPositionDto> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<List<MapPersonPositionDto>>>() {
                    }.getType();
                    ResponseData<List<MapPersonPositionDto>> data =
                            getGson().fromJson(content,
                                    type);

                    if (data.isSuccess()) {
                        datas = data.getData();
                    } else {
                        showToast(data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        // Same async or blocking choice as the other searches, with one fixed URL either way.
        if (isAsync) {
            mClient.sendAsync("http://api.example/location/mobile/coordinate/recentCoordQuery/listUserPositionsByName.do",
                    "POST", map);
        } else {
            mClient.send("http://api.example/location/mobile/coordinate/recentCoordQuery/listUserPositionsByName.do",
                    "POST", map);
        }
    }

    public static final int FIND_DIC_BY_NAME = 8450;

    public void listWorkPlaceByCustomer(String customerId, String name) {
        // The result is posted with FIND_ALL_CUSTOMER_ADDRESS, declared further down. Java allows
        // a static final constant to be used in a method body before its declaration.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_ALL_CUSTOMER_ADDRESS) {
            @Override
            public Object parseResponse(String content) {
                Logger.json(content);
                List<MobileWorkPlaceListDto> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<List<MobileWorkPlaceListDto>>>() {
                    }.getType();
                    ResponseData<List<MobileWorkPlaceListDto>> data =
                            getGson().fromJson(content,
                                    type);

                    // Failure replies give null plus a toast, and any exception, including a null
                    // parse result, also gives null.
                    if (data.isSuccess()) {
                        datas = data.getData();
                    } else {
                        showToast(data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        HashMap<String, Object> map = initBaseRequest();
        // customerId and name are put as given. HashMap accepts null values, so a null argument is
        // still handed to mClient as a null entry.
        map.put("customerId", customerId);
        map.put("name", name);
        mClient.sendAsync("http://api.example/customer/mobile/workplace/workPlaceQuery/listWorkPlaceByCustomer.do",
                "POST", map);
    }

    public static final int FIND_ALL_CUSTOMER_ADDRESS = 8450;//查询当前登录人下所有用户地址


    public static final int FIND_VIEWABLE_CUSTOMER_ADDRESS = 8448;//查询用户拜访范围内所有用户地址
    /**
     * Parsing matches listWorkPlaceByCustomer. Only the message code, the URL and the optional
     * view parameter differ.
     */
    public void listViewableWorkPlaceByCustomer(String customerId, double[][][] d){
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_VIEWABLE_CUSTOMER_ADDRESS) {
            @Override
            public Object parseResponse(String content) {
                Logger.json(content);
                List<MobileWorkPlaceListDto> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<List<MobileWorkPlaceListDto>>>() {
                    }.getType();
                    ResponseData<List<MobileWorkPlaceListDto>> data =
                            getGson().fromJson(content,
                                    type);
                    if (data.isSuccess()) {
                        datas = data.getData();
                    } else {
                        showToast(data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        HashMap<String, Object> map = initBaseRequest();
        map.put("customerId", customerId);
        // A null coordinate array sends customerId alone. Otherwise the polygon is wrapped and
        // serialized exactly as in the name searches.
        if (d != null) {
            GeoPolygonDto polygon = new GeoPolygonDto();
            polygon.setCoordinates(d);
            map.put("view", getGson().toJson(polygon));
        }
        mClient.sendAsync("http://api.example/customer/mobile/workplace/workPlaceQuery/listViewableWorkPlaceByCustomer.do",
                "POST", map);
    }

    public void listDicByName(String name){
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_DIC_BY_NAME) {
            @Override
            public Object parseResponse(String content) {
                // The reply's data is a map from string keys to lists of dictionary records, so
                // the TypeToken spells out the three-level generic type.
                Map<String, List<MobileDictRecordDto>> datas = null;
                try {
                    Type type = new TypeToken<ResponseData<Map<String, List<MobileDictRecordDto>>>>() {
                    }.getType();
                    ResponseData<Map<String, List<MobileDictRecordDto>>> data =
                            getGson().fromJson(content,
                                    type);

                    if (data.isSuccess()) {
                        datas = data.getData();
                    } else {
                        showToast(data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        });
        // Uses a plain map with a fixed clientId instead of initBaseRequest, so the request
        // carries only these two parameters.
        HashMap<String, Object> map = new HashMap<>();
        map.put("dicName", name);
        map.put("clientId", "SYSTEMADMINISTRATOR");
        mClient.sendAsync("http://api.example/dictionary/mobile/dictQuery/listDicByName.do", "POST", map);
    }
}
