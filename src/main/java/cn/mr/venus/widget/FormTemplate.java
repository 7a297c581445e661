/*
 * Builds a read-only view of a filled-in form. For each field definition it picks a widget by the
 * field's component code, looks up the stored value in formFieldInst by the field's column name,
 * and adds the widget as a child of this layout only when a usable value exists. setFormFieldInst
 * must be called before setGenFormField or setCustFormField, because both read the value map at
 * the moment they run. Image, attachment and custom org-tree fields ask the server for more data
 * and add their widget from the request's success callback. The two setters differ in how they
 * read choice and org-tree values: general fields store option indexes and show tree nodes as
 * stored, while custom fields store option values and resolve tree nodes through the server.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.mr.venus.attendance.dto.AttachDataDto;
import cn.mr.venus.attendance.dto.AttachmentDto;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dto.BaseFieldDto;
import cn.mr.venus.dto.BoxDto;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.http.RequestData;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.widget.formwidget.AttachmentWidget;
import cn.mr.venus.widget.formwidget.MultiselectWidget;
import cn.mr.venus.widget.formwidget.PictureWidget;
import cn.mr.venus.widget.formwidget.SingleOrMultiTextWidget;
import cn.mr.venus.widget.formwidget.SingleSelectWidget;
import cn.mr.venus.widget.formwidget.TimerWidget;
import cn.mr.venus.widget.formwidget.coordinateWidget.CoordinateWidget;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserWidget;
import cn.mr.venus.widget.imageshowpickerview.ImageBean;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单模板view
 */
public class FormTemplate extends LinearLayout {

    /**
     * Stored answers keyed by column name. The code casts text, time and choice values to String,
     * image, attachment and coordinate values to Map, and org-tree values to a list whose elements
     * are maps. While this is null, neither setter adds any widget.
     */
    private Map<String, Object> formFieldInst;
    /**
     * General field definitions last passed to setGenFormField; the widgets they produce are built
     * during that call.
     */
    private List<? extends BaseFieldDto> genFormField;
    /**
     * Custom field definitions last passed to setCustFormField; their widgets are likewise built
     * during that call.
     */
    private List<? extends BaseFieldDto> custFormField;
    /**
     * Used both to construct every child widget and as the context passed to each server request.
     */
    private Context mContext;

    public FormTemplate(Context context) {
        this(context, null);
    }

    public FormTemplate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The saved context is read later by both field setters, so it must be set before either one
     * runs.
     */
    public FormTemplate(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Appends one widget per field that has a value, in list order, except that request-backed
     * types are added when their response is handled. Views are only ever added, never removed, so
     * calling this again, or calling setCustFormField as well, appends after what is already
     * shown. A null list is stored and adds nothing.
     */
    public void setGenFormField(List<? extends BaseFieldDto> genFormField) {
        this.genFormField = genFormField;
        if (genFormField == null) return;
        // 通用表单
        for (BaseFieldDto formField : this.genFormField) {
            // Compared with equals against FormWidgetConstant. A code that has no branch below,
            // such as COMPONENT_AUDIO, COMPONENT_VIDEO or COMPONENT_COMBOBOX, or a null code,
            // produces no view.
            String componentCode = formField.getComponentCode();
            // 单行文本
            if (FormWidgetConstant.COMPONENT_TEXT.equals(componentCode)) {
                // The widget is built for every text field but attached only once a non-empty
                // String value is found, so an empty answer leaves no row.
                SingleOrMultiTextWidget singleOrMultiTextWidget = new SingleOrMultiTextWidget(mContext);
                singleOrMultiTextWidget.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_SINGLE);
                singleOrMultiTextWidget.isEditState(false);
                singleOrMultiTextWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    // The value must be a String or absent; null and the empty string both skip
                    // the field.
                    String data = (String) formFieldInst.get(formField.getColName());
//                    添加有值的
                    if (!StringUtils.isEmpty(data)) {
                        singleOrMultiTextWidget.setData(data);
                        addView(singleOrMultiTextWidget);
                    }
                }
            }
            // 多行文本
            else if (FormWidgetConstant.COMPONENT_MULTITEXT.equals(componentCode)) {
                SingleOrMultiTextWidget singleOrMultiTextWidget = new SingleOrMultiTextWidget(mContext);
                // Same as the single-line case apart from the multi-line display type.
                singleOrMultiTextWidget.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_MULIT);
                singleOrMultiTextWidget.isEditState(false);
                singleOrMultiTextWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
//                    添加有值的
                    if (!StringUtils.isEmpty(data)) {
                        singleOrMultiTextWidget.setData(data);
                        addView(singleOrMultiTextWidget);
                    }
                }
            }
            // 时间采集
            else if (FormWidgetConstant.COMPONENT_TIME.equals(componentCode)) {
                TimerWidget timeWidget = new TimerWidget(mContext);
                timeWidget.isEditState(false);
                timeWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    // Time values are passed through as the stored string; no parsing or
                    // formatting happens here.
                    String data = (String) formFieldInst.get(formField.getColName());
//                    添加有值的
                    if (!StringUtils.isEmpty(data)) {
                        timeWidget.setData(data);
                        addView(timeWidget);
                    }
                }
            }
            // 单选框
            else if (FormWidgetConstant.COMPONENT_RADIOBOX.equals(componentCode)) {
                // A missing or empty value, or a field without options, leaves this widget out.
                SingleSelectWidget singleSelectWidget;
                singleSelectWidget = new SingleSelectWidget(mContext);
                singleSelectWidget.isEditState(false);
                singleSelectWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
                    // The raw value is set first and replaced by the option's description below;
                    // when the widget is not added, this first value is never shown.
                    singleSelectWidget.setData(data);
                    List<BoxDto> options = formField.getOptions();
                    // For general fields the stored value is a zero-based index into options. With
                    // options [Yes, No] and data " 1", trim gives 1 and the widget shows No. The
                    // value must parse as an int that lies inside the options list.
                    if (options != null && !StringUtils.isEmpty(data)) {
//                    添加有值的
                        singleSelectWidget.setData(options.get(Integer.parseInt(data.trim())).getDescription());
                        addView(singleSelectWidget);
                    }
                }

            }
            // 多选框
            else if (FormWidgetConstant.COMPONENT_CHECKBOX.equals(componentCode)) {
                MultiselectWidget multiselectWidget = new MultiselectWidget(mContext);
                multiselectWidget.isEditState(false);
                multiselectWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
                    List<BoxDto> options = formField.getOptions();
                    if (options != null && !StringUtils.isEmpty(data)) {
                        List<String> strings;
                        List<String> stringList = new ArrayList<String>();
                        // Comma-separated indexes: "0,2" becomes ["0","2"], and a value with no
                        // comma becomes a one-element list.
                        strings = Arrays.asList(data.contains(",") ? data.split(",") : new String[]{data});
                        for (int i = 0; i < strings.size(); i++) {
                            String str = strings.get(i);
                            // Entries are trimmed and must be in-range indexes; duplicate entries
                            // are shown twice.
                            stringList.add(options.get(Integer.parseInt(str.trim())).getDescription());
                        }
//                    添加有值的
                        if (stringList.size() > 0) {
                            multiselectWidget.setData(stringList);
                            addView(multiselectWidget);
                        }
                    }
                }

            }
            // 图片采集
            else if (FormWidgetConstant.COMPONENT_IMAGE.equals(componentCode)) {
                // Final so that the anonymous callback below can fill and attach it later.
                final PictureWidget pictureWidget = new PictureWidget(mContext);
                pictureWidget.isEditState(false);
                pictureWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    // Image values are a map whose attPacketId identifies the attachment packet;
                    // the images themselves are listed by a server call.
                    Map map = (Map) formFieldInst.get(formField.getColName());
                    if (map != null) {
                        String attPacketId = (String) map.get("attPacketId");

//                    添加有值的
                        HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                        stringObjectHashMap.put("attPacketId", attPacketId);
                        // The widget is attached only inside the success callback, never on this
                        // pass of the loop. If the callback runs after the loop, fields later in
                        // the list end up above it.
                        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/mobileAttMgmt/listFile.do",
                                stringObjectHashMap, new ReqSuccess() {
                                    @Override
                                    public void success(Object o) {
                                        try {
                                            // The TypeToken keeps the generic type so Gson fills
                                            // data with an AttachDataDto rather than an untyped
                                            // map.
                                            Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                            }.getType();
                                            // The callback result is cast to String and parsed as
                                            // the raw JSON response body.
                                            ResponseData<AttachDataDto> responseData = GsonUtils.getGson().fromJson((String) o, type);
                                            // A null responseData or data throws inside the try
                                            // and is caught below, so the field is then just not
                                            // shown.
                                            AttachDataDto data = responseData.getData();
                                            List<AttachmentDto> attDtos = data.getAttDtos();
                                            if (attDtos != null) {
                                                List<ImageBean> imageBeans = new ArrayList<>();
//                                        拼装
                                                for (int i = 0; i < attDtos.size(); i++) {
                                                    AttachmentDto attachmentDto = attDtos.get(i);
                                                    // Each image gets its own request body: a base map
                                                    // plus attId, wrapped in RequestData and serialized
                                                    // to JSON. The ImageBean stores it beside the
                                                    // download endpoint and the file name.
                                                    HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                                                    stringObjectHashMap.put("attId", attachmentDto.getId());
                                                    RequestData requestData = new RequestData();
                                                    requestData.setData(stringObjectHashMap);
                                                    String json = GsonUtils.getGson().toJson(requestData);
                                                    ImageBean imageBean = new ImageBean("http://app-server.example/mobileAttMgmt/downloadFile.do",
                                                            attachmentDto.getFileName(), json);
                                                    imageBeans.add(imageBean);
                                                }
                                                // An empty attachment list yields no images, so
                                                // nothing is added.
                                                if (imageBeans.size() > 0) {
                                                    pictureWidget.setData(imageBeans);
                                                    addView(pictureWidget);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any failure in parsing or building is printed and
                                            // swallowed; the field is then simply absent.
                                            e.printStackTrace();
                                        }
                                    }
                                }, mContext, true);


                    }
                }
            }
            // 坐标
            else if (FormWidgetConstant.COMPONENT_GEO.equals(componentCode)) {
                CoordinateWidget coordinateWidget = new CoordinateWidget(mContext);
                coordinateWidget.isEditState(false);
                coordinateWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    Map map = (Map) formFieldInst.get(formField.getColName());
                    if (map != null) {
                        // Serializing the untyped map back to JSON and parsing it as GeoPoint
                        // converts it by matching keys to GeoPoint fields.
                        String s = GsonUtils.getGson().toJson(map);
                        GeoPoint fromJson = GsonUtils.getGson().fromJson(s, GeoPoint.class);
                        // Unlike the text cases, any non-null map adds the widget; its contents
                        // are not checked.
                        coordinateWidget.setData(fromJson);
//                    添加有值的
                        addView(coordinateWidget);
                    }

                }
            }
            // 附件
            else if (FormWidgetConstant.COMPONENT_ATTACH.equals(componentCode)) {
                final AttachmentWidget attachmentWidget = new AttachmentWidget(mContext);
                attachmentWidget.isEditState(false);
                attachmentWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    // Same attPacketId lookup and listing request as for images, but the
                    // attachment records are handed to the widget directly.
                    Map  map = (Map) formFieldInst.get(formField.getColName());
                    if (map != null) {
                        String attPacketId = (String) map.get("attPacketId");

//                    添加有值的
                        HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                        stringObjectHashMap.put("attPacketId", attPacketId);
                        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/mobileAttMgmt/listFile.do",
                                stringObjectHashMap, new ReqSuccess() {
                                    @Override
                                    public void success(Object o) {
                                        try {
                                            Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                            }.getType();
                                            ResponseData<AttachDataDto> responseData = GsonUtils.getGson().fromJson((String) o, type);
                                            AttachDataDto data = responseData.getData();
                                            List<AttachmentDto> attDtos = data.getAttDtos();
                                            // Only a null list is rejected; an empty attDtos list
                                            // still adds the widget.
                                            if (attDtos != null) {
                                                attachmentWidget.setData(attDtos);
                                                addView(attachmentWidget);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, mContext, true);

                    }
                }

            }
            // 组织人员树
            else if (FormWidgetConstant.COMPONENT_TREE.equals(componentCode)) {
                // General tree values are shown as stored, with no server lookup, unlike the
                // custom branch in setCustFormField.
                final OrgUserWidget orgUserWidget = new OrgUserWidget(mContext);
                orgUserWidget.setTxtDes(formField.getName());
                orgUserWidget.isEditState(false);
                // instanceof also rejects a missing (null) value, so the cast below only ever sees
                // a list.
                if (formFieldInst != null && formFieldInst.get(formField.getColName()) instanceof List) {
                    List<OrgUsrNodeDto> orgUsrNodes = new ArrayList<>();
                    ArrayList data = (ArrayList) formFieldInst.get(formField.getColName());
                    for (int i = 0; i < data.size(); i++) {
                        Object o = data.get(i);
                        // Elements that are not maps are skipped; each map is turned into an
                        // OrgUsrNodeDto through a JSON round trip.
                        if (o instanceof Map) {
                            Map map = (Map) o;
                            String s = GsonUtils.getGson().toJson(map);
                            OrgUsrNodeDto fromJson = GsonUtils.getGson().fromJson(s, OrgUsrNodeDto.class);
                            orgUsrNodes.add(fromJson);
                        }
                    }
                    // Colors cycle through the palette. With a 5-entry palette, node i=6 gets
                    // colorArray[6 % 5] = colorArray[1].
                    int[] colorArray = ImageUtils.getColorArray();
                    for (int i = 0; i < orgUsrNodes.size(); i++) {
                        orgUsrNodes.get(i).setColor(colorArray[i % (colorArray.length)]);
                    }
                    // If no element was a map, the widget is left out.
                    if (orgUsrNodes.size() > 0) {
                        orgUserWidget.setData(orgUsrNodes);
                        addView(orgUserWidget);
                    }
                }

            }
        }
    }


    /**
     * Must be called before the field setters. Replacing the map later does not change views that
     * were already built.
     */
    public void setFormFieldInst(Map<String, Object> formFieldInst) {
        this.formFieldInst = formFieldInst;
    }

    /**
     * Same dispatch as setGenFormField, with two differences: choice fields are matched by option
     * value rather than index, and org-tree fields are resolved through the server. A null list is
     * stored and adds nothing.
     */
    public void setCustFormField(List<? extends BaseFieldDto> custFormField) {
        this.custFormField = custFormField;
        if (custFormField == null) return;
      // 定制化表单
        for (BaseFieldDto formField : this.custFormField) {
            // Codes without a branch are ignored here too, so they produce no view.
            String componentCode = formField.getComponentCode();
            // 单行文本
            if (FormWidgetConstant.COMPONENT_TEXT.equals(componentCode)) {
                // Text, multi-line text and time handling match the general form exactly.
                SingleOrMultiTextWidget singleOrMultiTextWidget = new SingleOrMultiTextWidget(mContext);
                singleOrMultiTextWidget.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_SINGLE);
                singleOrMultiTextWidget.isEditState(false);
                singleOrMultiTextWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
//                    添加有值的
                    if (!StringUtils.isEmpty(data)) {
                        singleOrMultiTextWidget.setData(data);
                        addView(singleOrMultiTextWidget);
                    }
                }

            }
            // 多行文本
            else if (FormWidgetConstant.COMPONENT_MULTITEXT.equals(componentCode)) {
                SingleOrMultiTextWidget singleOrMultiTextWidget = new SingleOrMultiTextWidget(mContext);
                singleOrMultiTextWidget.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_MULIT);
                singleOrMultiTextWidget.isEditState(false);
                singleOrMultiTextWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
//                    添加有值的
                    if (!StringUtils.isEmpty(data)) {
                        singleOrMultiTextWidget.setData(data);
                        addView(singleOrMultiTextWidget);
                    }
                }
            }
            // 时间采集
            else if (FormWidgetConstant.COMPONENT_TIME.equals(componentCode)) {
                TimerWidget timeWidget = new TimerWidget(mContext);
                timeWidget.isEditState(false);
                timeWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
//                    添加有值的
                    if (!StringUtils.isEmpty(data)) {
                        timeWidget.setData(data);
                        addView(timeWidget);
                    }
                }

            }
            // 单选框
            else if (FormWidgetConstant.COMPONENT_RADIOBOX.equals(componentCode)) {
                SingleSelectWidget singleSelectWidget;
                singleSelectWidget = new SingleSelectWidget(mContext);
                singleSelectWidget.isEditState(false);
                singleSelectWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());
                    List<BoxDto> options = formField.getOptions();
                    // Custom choices store the option's value, not its index. The first option
                    // whose value equals the trimmed data wins and the loop stops; with no match
                    // the widget is not added. Example: data "b " matches an option with value "b"
                    // and shows that option's description.
                    if (options != null && !StringUtils.isEmpty(data)) {
                        for (BoxDto boxDto : options) {
                            if (data.trim().equals(boxDto.getValue())) {
//                            添加有值的
                                singleSelectWidget.setData(boxDto.getDescription());
                                addView(singleSelectWidget);
                                break;
                            }
                        }
                    }
                }


            }
            // 多选框
            else if (FormWidgetConstant.COMPONENT_CHECKBOX.equals(componentCode)) {
                MultiselectWidget multiselectWidget = new MultiselectWidget(mContext);
                multiselectWidget.isEditState(false);
                multiselectWidget.setTxtDes(formField.getName());

                if (formFieldInst != null) {
                    String data = (String) formFieldInst.get(formField.getColName());

                    List<BoxDto> options = formField.getOptions();
                    if (options != null && !StringUtils.isEmpty(data)) {
                        List<String> strings;
                        List<String> stringList = new ArrayList<String>();
                        // Same split as the general case: "b,c" becomes ["b","c"], and a value
                        // with no comma becomes one entry.
                        strings = Arrays.asList(data.contains(",") ? data.split(",") : new String[]{data});
                        for (int i = 0; i < strings.size(); i++) {
                            String str = strings.get(i);
                            // Each trimmed entry is compared with each trimmed option value, and
                            // only the first matching option counts. Entries that match nothing
                            // are dropped. With options a→Red and b→Blue, data "b, x" gives
                            // [Blue].
                            for (BoxDto boxDto : options) {
                                if (str.trim().equals(boxDto.getValue().trim())) {
                                    stringList.add(boxDto.getDescription());
                                    break;
                                }
                            }
                        }
//                    添加有值的
                        if (stringList.size() > 0) {
                            multiselectWidget.setData(stringList);
                            addView(multiselectWidget);
                        }
                    }
                }

            }
            // 图片采集
            else if (FormWidgetConstant.COMPONENT_IMAGE.equals(componentCode)) {
                // Same packet lookup and image listing as for general fields; the widget is added
                // from the callback only when at least one image was built.
                final PictureWidget pictureWidget = new PictureWidget(mContext);
                pictureWidget.isEditState(false);
                pictureWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    Map map = (Map) formFieldInst.get(formField.getColName());
                    if (map != null) {
                        String attPacketId = (String) map.get("attPacketId");

//                    添加有值的
                        HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                        stringObjectHashMap.put("attPacketId", attPacketId);
                        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/mobileAttMgmt/listFile.do",
                                stringObjectHashMap, new ReqSuccess() {
                                    @Override
                                    public void success(Object o) {
                                        try {
                                            Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                            }.getType();
                                            ResponseData<AttachDataDto> responseData = GsonUtils.getGson().fromJson((String) o, type);
                                            AttachDataDto data = responseData.getData();
                                            List<AttachmentDto> attDtos = data.getAttDtos();
                                            if (attDtos != null) {
                                                List<ImageBean> imageBeans = new ArrayList<>();
//                                        拼装
                                                for (int i = 0; i < attDtos.size(); i++) {
                                                    AttachmentDto attachmentDto = attDtos.get(i);
                                                    HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                                                    stringObjectHashMap.put("attId", attachmentDto.getId());
                                                    RequestData requestData = new RequestData();
                                                    requestData.setData(stringObjectHashMap);
                                                    String json = GsonUtils.getGson().toJson(requestData);
                                                    ImageBean imageBean = new ImageBean("http://app-server.example/mobileAttMgmt/downloadFile.do",
                                                            attachmentDto.getFileName(), json);
                                                    imageBeans.add(imageBean);
                                                }
                                                if (imageBeans.size() > 0) {
                                                    pictureWidget.setData(imageBeans);
                                                    addView(pictureWidget);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, mContext, true);


                    }
                }
            }
            // 坐标
            else if (FormWidgetConstant.COMPONENT_GEO.equals(componentCode)) {
                CoordinateWidget coordinateWidget = new CoordinateWidget(mContext);
                coordinateWidget.isEditState(false);
                coordinateWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    // Same JSON round trip into GeoPoint as for general fields; any non-null map
                    // adds the widget.
                    Map map = (Map) formFieldInst.get(formField.getColName());
                    if (map != null) {
                        String s = GsonUtils.getGson().toJson(map);
                        GeoPoint fromJson = GsonUtils.getGson().fromJson(s, GeoPoint.class);
                        coordinateWidget.setData(fromJson);
//                    添加有值的
                        addView(coordinateWidget);
                    }

                }
            }
            // 附件
            else if (FormWidgetConstant.COMPONENT_ATTACH.equals(componentCode)) {
                // Same attachment listing as for general fields; an empty list still adds the
                // widget.
                final AttachmentWidget attachmentWidget = new AttachmentWidget(mContext);
                attachmentWidget.isEditState(false);
                attachmentWidget.setTxtDes(formField.getName());
                if (formFieldInst != null) {
                    Map map = (Map) formFieldInst.get(formField.getColName());
                    if (map != null) {
                        String attPacketId = (String) map.get("attPacketId");

//                    添加有值的
                        HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                        stringObjectHashMap.put("attPacketId", attPacketId);
                        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/mobileAttMgmt/listFile.do",
                                stringObjectHashMap, new ReqSuccess() {
                                    @Override
                                    public void success(Object o) {
                                        try {
                                            Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                            }.getType();
                                            ResponseData<AttachDataDto> responseData = GsonUtils.getGson().fromJson((String) o, type);
                                            AttachDataDto data = responseData.getData();
                                            List<AttachmentDto> attDtos = data.getAttDtos();
                                            if (attDtos != null) {
                                                attachmentWidget.setData(attDtos);
                                                addView(attachmentWidget);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, mContext, true);

                    }
                }

            }
            // 组织人员树
            else if (FormWidgetConstant.COMPONENT_TREE.equals(componentCode)) {
                final OrgUserWidget orgUserWidget = new OrgUserWidget(mContext);
                orgUserWidget.setTxtDes(formField.getName());
                orgUserWidget.isEditState(false);
                // Final so the callback can filter by it; the widget also receives it as a string.
                final int type = formField.getType();
                orgUserWidget.setCurrentType(String.valueOf(type));
                if (formFieldInst != null && formFieldInst.get(formField.getColName()) instanceof List) {
                    final List<OrgUsrNodeDto> orgUsrNodes = new ArrayList<>();
                    // Elements that are not maps are skipped, exactly as for general trees.
                    ArrayList data = (ArrayList) formFieldInst.get(formField.getColName());
                    for (int i = 0; i < data.size(); i++) {
                        Object o = data.get(i);
                        if (o instanceof Map) {
                            Map map = (Map) o;
                            String s = GsonUtils.getGson().toJson(map);
                            OrgUsrNodeDto fromJson = GsonUtils.getGson().fromJson(s, OrgUsrNodeDto.class);
                            orgUsrNodes.add(fromJson);
                        }
                    }
                    // The stored nodes are not shown directly. They are sent to the server, and
                    // the returned list is what gets displayed. Nothing is requested when no map
                    // elements were found.
                    if (orgUsrNodes.size() > 0) {
                        HashMap<String, Object> stringObjectHashMap = HttpUtil.initBaseRequest();
                        // The request carries the parsed nodes under "values".
                        stringObjectHashMap.put("values", orgUsrNodes);
                        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByValues.do",
                                stringObjectHashMap, new ReqSuccess() {
                                    @Override
                                    public void success(Object o) {
                                        // The TypeToken lets Gson parse data as a list of
                                        // OrgUsrNodeDto.
                                        Type responseType = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() {
                                        }.getType();
                                        ResponseData<List<OrgUsrNodeDto>> fromJson = GsonUtils.getGson().fromJson((String) o, responseType);
                                        // Only a successful response with non-null data is shown;
                                        // otherwise the field stays absent.
                                        if (fromJson.isSuccess() && fromJson.getData() != null) {
                                            // For field type 2, only nodes whose dataType is 2 are
                                            // kept. Example: type 2 with returned dataTypes [1, 2,
                                            // 2] shows two nodes.
                                            List<OrgUsrNodeDto> orgUsrNodeDtos = fromJson.getData();
//                                            重新构造
                                            List<OrgUsrNodeDto> users = new ArrayList<OrgUsrNodeDto>();

//                                       人员
                                            if ("2".equals(String.valueOf(type))) {
                                                for (int i = 0; i < orgUsrNodeDtos.size(); i++) {
                                                    OrgUsrNodeDto orgUsrNodeDto = orgUsrNodeDtos.get(i);
                                                    if (Integer.valueOf(2).equals(orgUsrNodeDto.getDataType())) {
                                                        users.add(orgUsrNodeDto);
                                                    }
                                                }
                                            } else {
                                                // Any field type other than 2 shows every returned
                                                // node.
                                                users.clear();
                                                users.addAll(orgUsrNodeDtos);
                                            }
                                            if (users!=null&&users.size()>0){
                                                // Colors are assigned after filtering, so the
                                                // palette index counts only the kept nodes.
                                                int[] colorArray = ImageUtils.getColorArray();
                                                for (int i = 0; i < users.size(); i++) {
                                                    users.get(i).setColor(colorArray[i % (colorArray.length)]);
                                                }
                                                // Added only when at least one node survived the
                                                // filter.
                                                orgUserWidget.setData(users);
                                                addView(orgUserWidget);
                                            }

                                        }
                                    }
                                }, mContext, true);

                    }

                }

            }
        }
    }
}
