/*
 * Builds a vertical stack of form widgets that display a filled-in form: each field definition is
 * matched to a widget by its component code, and the saved value is looked up in a shared map
 * under the field's column name. Call setFormFieldInst first, because both field setters read that
 * map while they loop. setGenFormField reads choice values as positions in the option list, while
 * setCustFormField matches them against option values and asks the server to resolve org/user
 * nodes. Image, attachment and custom tree fields fetch their content over HTTP and add their
 * widget only when the reply arrives, so those views are appended after the ones added straight
 * away.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
 * A LinearLayout whose children are created entirely by the two field setters; no view is added
 * until one of them runs, and every call appends more children without removing earlier ones.
 */
public class ShowFormTemplate extends LinearLayout {

    /**
     * Kept from construction and used both to create each child widget and as the context argument
     * of every sendPostRequest call.
     */
    private Context mContext;
    /**
     * The last list passed to setGenFormField; it is read only inside that setter's loop.
     */
    private List<? extends BaseFieldDto> genFormField;
    /**
     * The last list passed to setCustFormField; like the general list, it is read only while that
     * setter builds its views.
     */
    private List<? extends BaseFieldDto> custFormField;
    /**
     * Saved values keyed by each field's column name; a value may be a String, a Map or a List
     * depending on the component. While this is null the setters add no views at all, though they
     * still create a widget for each field.
     */
    private Map<String, Object> formFieldInst;

    /**
     * Chains to the two-argument constructor with no attributes, which in turn passes a default
     * style of 0 to the three-argument one, so mContext is set in one place.
     */
    public ShowFormTemplate(Context context) {
        this(context, null);
    }

    public ShowFormTemplate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; only the context is stored, and no child view is created until
     * the setters run.
     */
    public ShowFormTemplate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Walks the general field list in order and, for each field with a saved value, appends a
     * widget captioned with the field name. Choice values are taken as zero-based positions in the
     * field's option list. Fields with an unknown component code or an empty value are skipped,
     * and calling this twice adds a second set of views.
     */
    public void setGenFormField(List<? extends BaseFieldDto> formFields) {
        this.genFormField = formFields;
        // A null list leaves the layout unchanged; an empty list simply runs the loop zero times.
        if (genFormField != null) {
            for (BaseFieldDto fieldDto : genFormField) {
                View view = null;
                // The component code picks the branch; codes are compared with the constant first,
                // so a null code matches no branch and the field is skipped.
                String compCode = fieldDto.getComponentCode();
                // Single-line and multi-line text differ only in the TxtType set on the shared
                // text widget; both need a non-empty String value.
                if ("COMPONENT_TEXT".equals(compCode)) {
                    SingleOrMultiTextWidget tw = new SingleOrMultiTextWidget(mContext);
                    tw.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_SINGLE);
                    tw.isEditState(false);
                    tw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // The cast assumes text values are stored as Strings; any other stored
                        // type throws ClassCastException here, and nothing in this method catches
                        // it.
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        // The widget is added only when the value is non-empty, so blank fields
                        // take up no room in the layout.
                        if (!StringUtils.isEmpty(d)) {
                            tw.setData(d);
                            view = tw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_MULTITEXT".equals(compCode)) {
                    SingleOrMultiTextWidget tw = new SingleOrMultiTextWidget(mContext);
                    tw.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_MULIT);
                    tw.isEditState(false);
                    tw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        if (!StringUtils.isEmpty(d)) {
                            tw.setData(d);
                            view = tw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_TIME".equals(compCode)) {
                    // Time values are passed to the timer widget as the stored String, with no
                    // parsing here.
                    TimerWidget tw = new TimerWidget(mContext);
                    tw.isEditState(false);
                    tw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        if (!StringUtils.isEmpty(d)) {
                            tw.setData(d);
                            view = tw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_RADIOBOX".equals(compCode)) {
                    SingleSelectWidget sw = new SingleSelectWidget(mContext);
                    sw.isEditState(false);
                    sw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // For general radio fields the stored String is a position in the option
                        // list; for example "1" shows the description of the second option.
                        List<BoxDto> options = null;
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        // This raw value is replaced by the option description a few lines below
                        // whenever options exist and the value is non-empty.
                        sw.setData(d);
                        options = fieldDto.getOptions();
                        if (options != null && !StringUtils.isEmpty(d)) {
                            // The value is trimmed before parsing, so " 2" gives index 2. A value
                            // that is not a number, or one outside 0..options.size()-1, throws
                            // from parseInt or get, and nothing here catches it.
                            sw.setData(options.get(Integer.parseInt(d.trim())).getDescription());
                            view = sw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_CHECKBOX".equals(compCode)) {
                    MultiselectWidget msl = new MultiselectWidget(mContext);
                    msl.isEditState(false);
                    msl.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        List<String> ds = null;
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        List<BoxDto> options = fieldDto.getOptions();
                        if (options != null && !StringUtils.isEmpty(d)) {
                            // A value without a comma becomes a single-element array, so "3" and
                            // "1,3" are handled by the same loop below.
                            String[] strs = new String[1];
                            if (d.contains(",")) {
                                // String.split drops trailing empty pieces, so "0,2," yields just
                                // "0" and "2"; an empty piece in the middle, as in "0,,2", would
                                // reach parseInt as an empty string.
                                strs = d.split(",");
                            } else {
                                strs[0] = d;
                            }
                            List<String> strA = Arrays.asList(strs);
                            List<String> ds0 = new ArrayList<String>();
                            for (int i = 0; i < strA.size(); i++) {
                                // Each piece is trimmed and used as an option index; for example
                                // "0, 2" with options A, B, C yields the descriptions A and C, in
                                // stored order.
                                ds0.add(options.get(Integer.parseInt(strA.get(i).trim())).getDescription());
                            }
                            ds = ds0;
                            // The list is never empty once the loop has run over at least one
                            // piece, since every piece either adds a description or throws.
                            if (ds.size() > 0) {
                                msl.setData(ds);
                                view = msl;
                                addView(view);
                            }

                        }
                    }
                } else if ("COMPONENT_IMAGE".equals(compCode)) {
                    PictureWidget pw = new PictureWidget(mContext);
                    pw.isEditState(false);
                    pw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // Image fields store a map rather than a String; its "attPacketId" entry
                        // names the attachment packet to list from the server.
                        Map<String, String> os = (Map<String, String>) formFieldInst.get(fieldDto.getColName());
                        if (os != null) {
                            String attpacketId = os.get("attPacketId");
                            // The shared base request map from HttpUtil is extended with the
                            // packet id and posted to the list endpoint. The reply arrives later
                            // in success(), so this branch adds nothing straight away.
                            HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                            requestParam.put("attPacketId", attpacketId);
                            SendRequeUtil.getInstance().sendPostRequest("http://app.example/mobileAttMgmt/listFile.do", requestParam, new ReqSuccess() {
                                @Override
                                public void success(Object response) {
                                    try {
                                        // The anonymous TypeToken keeps the generic type
                                        // ResponseData<AttachDataDto> at runtime, so Gson can
                                        // build the nested data object rather than plain maps.
                                        Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                        }.getType();
                                        ResponseData<AttachDataDto> resp = GsonUtils.getGson().fromJson((String) response, type);
                                        // If the reply has no data object, getData() returns null
                                        // and the resulting NullPointerException is caught below,
                                        // so no image widget is shown.
                                        List<AttachmentDto> list = resp.getData().getAttDtos();
                                        if (list != null) {
                                            List<ImageBean> imageBeanList = new ArrayList<ImageBean>();
                                            for (int j = 0; j < list.size(); j++) {
                                                AttachmentDto dataTemp = list.get(j);
                                                // Each attachment gets its own base request map
                                                // carrying its attId, wrapped in RequestData and
                                                // serialized to JSON. The ImageBean holds that body
                                                // together with the download URL and file name, so
                                                // each image can be fetched later with its own POST.
                                                HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                                                requestParam.put("attId", dataTemp.getId());
                                                RequestData rd = new RequestData();
                                                rd.setData(requestParam);
                                                String pBody = GsonUtils.getGson().toJson(rd);
                                                ImageBean imageBean = new ImageBean("http://app.example/mobileAttMgmt/downloadFile.do", dataTemp.getFileName(), pBody);
                                                imageBeanList.add(imageBean);
                                            }
                                            // An empty attachment list builds no beans, and the
                                            // picture widget is then left out of the layout.
                                            if (imageBeanList.size() > 0) {
                                                pw.setData(imageBeanList);
                                                addView(pw);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, mContext, true);
                        }
                    }
                } else if ("COMPONENT_GEO".equals(compCode)) {
                    CoordinateWidget cw = new CoordinateWidget(mContext);
                    cw.isEditState(false);
                    cw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // Geo values arrive as a generic map; passing it through Gson's toJson and
                        // then fromJson with the same Gson instance turns it into a GeoPoint by
                        // matching keys to GeoPoint fields.
                        Map<String, Object> os = (Map<String, Object>) formFieldInst.get(fieldDto.getColName());
                        if (os != null) {
                            String json = GsonUtils.getGson().toJson(os);
                            GeoPoint geoPoint = GsonUtils.getGson().fromJson(json, GeoPoint.class);
                            cw.setData(geoPoint);
                            view = cw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_ATTACH".equals(compCode)) {
                    // Declared final so the anonymous callback below can reach it once the file
                    // list arrives.
                    final AttachmentWidget attw = new AttachmentWidget(mContext);
                    attw.isEditState(false);
                    attw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // Attachment fields use the same packet lookup as images but hand the
                        // AttachmentDto list to the widget unchanged, without building download
                        // requests.
                        Map<String, String> os = (Map<String, String>) formFieldInst.get(fieldDto.getColName());
                        if (os != null) {
                            String attpacketId = os.get("attPacketId");
                            HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                            requestParam.put("attPacketId", attpacketId);
                            SendRequeUtil.getInstance().sendPostRequest("http://app.example/mobileAttMgmt/listFile.do", requestParam, new ReqSuccess() {
                                @Override
                                public void success(Object response) {
                                    try {
                                        Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                        }.getType();
                                        ResponseData<AttachDataDto> resp = GsonUtils.getGson().fromJson((String) response, type);
                                        List<AttachmentDto> list = resp.getData().getAttDtos();
                                        if (list != null) {
                                            // A non-null but empty list is still set and added
                                            // here, unlike the image branch, which needs at least
                                            // one entry.
                                            attw.setData(list);
                                            addView(attw);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, mContext, true);

                        }
                    }
                } else if ("COMPONENT_TREE".equals(compCode)) {
                    // General tree fields are shown from the stored node data alone, with no
                    // server request, unlike the custom tree branch.
                    String name = fieldDto.getName();
                    OrgUserWidget orgw = new OrgUserWidget(mContext);
                    orgw.setTxtDes(name);
                    orgw.isEditState(false);
                    // The instanceof check guards the cast below: a missing value or one of any
                    // other type skips the field. The later cast to ArrayList still assumes that
                    // concrete List class.
                    if (formFieldInst != null && formFieldInst.get(fieldDto.getColName()) instanceof List) {
                        ArrayList list = (ArrayList) formFieldInst.get(fieldDto.getColName());
                        List<OrgUsrNodeDto> orgUsrNodeDtos = new ArrayList<OrgUsrNodeDto>();
                        List<Object> objectList = (ArrayList<Object>) list;
                        for (int i = 0; i < objectList.size(); i++) {
                            Object object = objectList.get(i);
                            // Entries that are not maps are skipped; each map is turned into an
                            // OrgUsrNodeDto by writing it to JSON and reading it back with the
                            // same Gson.
                            if (object instanceof Map) {
                                Map<String, Object> object1 = (Map<String, Object>) object;

                                String json = GsonUtils.getGson().toJson(object1);

                                OrgUsrNodeDto orgUsrNodeDto = GsonUtils.getGson().fromJson(json, OrgUsrNodeDto.class);
                                orgUsrNodeDtos.add(orgUsrNodeDto);
                            }
                        }
                        // Colours are reused in turn by position: with three colours and five
                        // nodes, the nodes get colours 0, 1, 2, 0, 1.
                        int[] colors = ImageUtils.getColorArray();
                        for (int i = 0; i < orgUsrNodeDtos.size(); i++) {
                            OrgUsrNodeDto orgUsrNodeDto = orgUsrNodeDtos.get(i);
                            orgUsrNodeDto.setColor(colors[i % colors.length]);
                        }
                        // The null test cannot fail, because the list is created above; the size
                        // test keeps a list of only non-map entries from adding an empty widget.
                        if (orgUsrNodeDtos != null && orgUsrNodeDtos.size() > 0) {
                            orgw.setData(orgUsrNodeDtos);
                            view = orgw;
                            addView(view);
                        }
                    }
                }

            }
        }
    }

    /**
     * Only stores the map; views already built are not refreshed, so this has to come before
     * setGenFormField and setCustFormField to have any effect.
     */
    public void setFormFieldInst(Map<String, Object> formFieldInst) {
        this.formFieldInst = formFieldInst;
    }

    /**
     * Builds views for the custom field list in the same order and with the same branches as
     * setGenFormField. It differs in three places: choice values are matched against option values
     * rather than used as indexes, and tree fields resolve their nodes through the server and
     * filter them by the field's type.
     */
    public void setCustFormField(List<? extends BaseFieldDto> custFormField) {
        this.custFormField = custFormField;

        // As in the general setter, a null list adds nothing, and each call appends views after
        // those already present.
        if (custFormField != null) {
            for (BaseFieldDto fieldDto : custFormField) {
                View view = null;
                String compCode = fieldDto.getComponentCode();
                if ("COMPONENT_TEXT".equals(compCode)) {
                    SingleOrMultiTextWidget tw = new SingleOrMultiTextWidget(mContext);
                    tw.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_SINGLE);
                    tw.isEditState(false);
                    tw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        if (!StringUtils.isEmpty(d)) {
                            tw.setData(d);
                            view = tw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_MULTITEXT".equals(compCode)) {
                    SingleOrMultiTextWidget tw = new SingleOrMultiTextWidget(mContext);
                    tw.setCurrentState(SingleOrMultiTextWidget.TxtType.TXT_TYPE_MULIT);
                    tw.isEditState(false);
                    tw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        if (!StringUtils.isEmpty(d)) {
                            tw.setData(d);
                            view = tw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_TIME".equals(compCode)) {
                    TimerWidget tw = new TimerWidget(mContext);
                    tw.isEditState(false);
                    tw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        if (!StringUtils.isEmpty(d)) {
                            tw.setData(d);
                            view = tw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_RADIOBOX".equals(compCode)) {
                    SingleSelectWidget sw = new SingleSelectWidget(mContext);
                    sw.isEditState(false);
                    sw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // Custom radio values are compared, after trimming, with each option's
                        // value, and the first match supplies the description shown. If no option
                        // matches, no widget is added and nothing throws.
                        List<BoxDto> options = null;
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        options = fieldDto.getOptions();
                        if (options != null && !StringUtils.isEmpty(d)) {
                            for (BoxDto item : options) {
                                if (d.trim().equals(item.getValue())) {
                                    sw.setData(item.getDescription());
                                    view = sw;
                                    addView(view);
                                    // break stops at the first match, so a repeated option value
                                    // cannot add the same widget twice.
                                    break;
                                }
                            }
                        }
                    }
                } else if ("COMPONENT_CHECKBOX".equals(compCode)) {
                    MultiselectWidget msl = new MultiselectWidget(mContext);
                    msl.isEditState(false);
                    msl.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        List<String> ds = null;
                        String d = (String) formFieldInst.get(fieldDto.getColName());
                        List<BoxDto> options = fieldDto.getOptions();
                        if (options != null && !StringUtils.isEmpty(d)) {
                            // Splitting is the same as in the general checkbox branch; only the
                            // way each piece is resolved differs.
                            String[] strs = new String[1];
                            if (d.contains(",")) {
                                strs = d.split(",");
                            } else {
                                strs[0] = d;
                            }
                            List<String> strA = Arrays.asList(strs);
                            List<String> ds0 = new ArrayList<String>();
                            for (int i = 0; i < strA.size(); i++) {
                                // Each trimmed piece is matched against trimmed option values, and
                                // the first match adds its description. Pieces with no match are
                                // skipped, so "a,zz" with one option valued "a" shows a single
                                // entry.
                                String data = strA.get(i);
                                for (BoxDto item : options) {
                                    if (data.trim().equals(item.getValue().trim())) {
                                        ds0.add(item.getDescription());
                                        break;
                                    }
                                }
                            }
                            ds = ds0;
                            // The list can be empty here when no piece matched any option, and the
                            // widget is then left out.
                            if (ds.size() > 0) {
                                msl.setData(ds);
                                view = msl;
                                addView(view);
                            }

                        }
                    }
                } else if ("COMPONENT_IMAGE".equals(compCode)) {
                    PictureWidget pw = new PictureWidget(mContext);
                    pw.isEditState(false);
                    pw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // Same packet listing and per-image download body as the general image
                        // branch; a failure inside the callback is printed and the field stays
                        // hidden.
                        Map<String, String> os = (Map<String, String>) formFieldInst.get(fieldDto.getColName());
                        if (os != null) {
                            String attpacketId = os.get("attPacketId");
                            HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                            requestParam.put("attPacketId", attpacketId);
                            SendRequeUtil.getInstance().sendPostRequest("http://app.example/mobileAttMgmt/listFile.do", requestParam, new ReqSuccess() {
                                @Override
                                public void success(Object response) {
                                    try {
                                        Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                        }.getType();
                                        ResponseData<AttachDataDto> resp = GsonUtils.getGson().fromJson((String) response, type);
                                        List<AttachmentDto> list = resp.getData().getAttDtos();
                                        if (list != null) {
                                            List<ImageBean> imageBeanList = new ArrayList<ImageBean>();
                                            for (int j = 0; j < list.size(); j++) {
                                                AttachmentDto dataTemp = list.get(j);
                                                HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                                                requestParam.put("attId", dataTemp.getId());
                                                RequestData rd = new RequestData();
                                                rd.setData(requestParam);
                                                String pBody = GsonUtils.getGson().toJson(rd);
                                                // Each bean carries the download URL, the file name
                                                // and a JSON body with that attachment's attId, so
                                                // the picture widget can request each file
                                                // separately.
                                                ImageBean imageBean = new ImageBean("http://app.example/mobileAttMgmt/downloadFile.do", dataTemp.getFileName(), pBody);
                                                imageBeanList.add(imageBean);
                                            }
                                            if (imageBeanList.size() > 0) {
                                                pw.setData(imageBeanList);
                                                addView(pw);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, mContext, true);
                        }
                    }
                } else if ("COMPONENT_GEO".equals(compCode)) {
                    CoordinateWidget cw = new CoordinateWidget(mContext);
                    cw.isEditState(false);
                    cw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // Converted to a GeoPoint by the same Gson round trip used in the general
                        // geo branch.
                        Map<String, Object> os = (Map<String, Object>) formFieldInst.get(fieldDto.getColName());
                        if (os != null) {
                            String json = GsonUtils.getGson().toJson(os);
                            GeoPoint geoPoint = GsonUtils.getGson().fromJson(json, GeoPoint.class);
                            cw.setData(geoPoint);
                            view = cw;
                            addView(view);
                        }
                    }
                } else if ("COMPONENT_ATTACH".equals(compCode)) {
                    final AttachmentWidget attw = new AttachmentWidget(mContext);
                    attw.isEditState(false);
                    attw.setTxtDes(fieldDto.getName());
                    if (formFieldInst != null) {
                        // As in the general attachment branch, the packet id is read from the
                        // stored map and the reply's attachment list is passed to the widget as
                        // is.
                        Map<String, String> os = (Map<String, String>) formFieldInst.get(fieldDto.getColName());
                        if (os != null) {
                            String attpacketId = os.get("attPacketId");
                            HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                            requestParam.put("attPacketId", attpacketId);
                            SendRequeUtil.getInstance().sendPostRequest("http://app.example/mobileAttMgmt/listFile.do", requestParam, new ReqSuccess() {
                                @Override
                                public void success(Object response) {
                                    try {
                                        Type type = new TypeToken<ResponseData<AttachDataDto>>() {
                                        }.getType();
                                        ResponseData<AttachDataDto> resp = GsonUtils.getGson().fromJson((String) response, type);
                                        List<AttachmentDto> list = resp.getData().getAttDtos();
                                        if (list != null) {
                                            // Runs only if the reply parses and has a data object;
                                            // otherwise the caught exception leaves the field
                                            // unshown.
                                            attw.setData(list);
                                            addView(attw);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, mContext, true);

                        }
                    }
                } else if ("COMPONENT_TREE".equals(compCode)) {
                    String name = fieldDto.getName();
                    OrgUserWidget orgw = new OrgUserWidget(mContext);
                    orgw.setTxtDes(name);
                    orgw.isEditState(false);
                    // The field's type number is handed to the widget as a String and is also
                    // captured by the callback below to choose which returned nodes to keep.
                    int type = fieldDto.getType();
                    orgw.setCurrentType(String.valueOf(type));
                    // Same instanceof guard and map-to-DTO conversion as the general tree branch;
                    // here the parsed nodes only form the request and are not shown directly.
                    if (formFieldInst != null && formFieldInst.get(fieldDto.getColName()) instanceof List) {
                        ArrayList list = (ArrayList) formFieldInst.get(fieldDto.getColName());
                        List<OrgUsrNodeDto> orgUsrNodeDtos = new ArrayList<OrgUsrNodeDto>();
                        List<Object> objectList = (ArrayList<Object>) list;
                        for (int i = 0; i < objectList.size(); i++) {
                            Object object = objectList.get(i);
                            if (object instanceof Map) {
                                Map<String, Object> object1 = (Map<String, Object>) object;

                                String json = GsonUtils.getGson().toJson(object1);

                                OrgUsrNodeDto orgUsrNodeDto = GsonUtils.getGson().fromJson(json, OrgUsrNodeDto.class);
                                orgUsrNodeDtos.add(orgUsrNodeDto);
                            }
                        }
                        // With no parsed nodes nothing is sent and the field shows nothing;
                        // otherwise the nodes are posted under "values" so the server can return
                        // full node records.
                        if (orgUsrNodeDtos.size() > 0) {
                            HashMap<String, Object> requestParam = HttpUtil.initBaseRequest();
                            requestParam.put("values", orgUsrNodeDtos);
                            SendRequeUtil.getInstance().sendPostRequest("http://app.example/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByValues.do", requestParam, new ReqSuccess() {
                                @Override
                                public void success(Object response) {
                                    // Unlike the image and attachment callbacks, this one has no
                                    // try/catch, so a parse failure or a null reply propagates out
                                    // of success().
                                    Type responseType = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() {
                                    }.getType();
                                    ResponseData<List<OrgUsrNodeDto>> responseData = (ResponseData<List<OrgUsrNodeDto>>) GsonUtils.getGson().fromJson((String) response, responseType);
                                    // The reply is used only when the server reports success and
                                    // sends a data list; any other reply leaves the tree field
                                    // out.
                                    if (responseData.isSuccess() && responseData.getData() != null) {
                                        List<OrgUsrNodeDto> orgUsrNodeDtos = responseData.getData();
                                        List<OrgUsrNodeDto> orgUsrNodeDtoList = new ArrayList<OrgUsrNodeDto>();
                                        // type 2 keeps only the nodes whose data type is 2
                                        if ("2".equals(String.valueOf(type))) {
                                            // Integer.valueOf(2).equals(...) compares by value and
                                            // is false for a null data type, so nodes with no data
                                            // type are dropped as well.
                                            for (int i = 0; i < orgUsrNodeDtos.size(); i++) {
                                                OrgUsrNodeDto orgUsrNodeDto = orgUsrNodeDtos.get(i);
                                                if (Integer.valueOf(2).equals(orgUsrNodeDto.getDataType())) {
                                                    orgUsrNodeDtoList.add(orgUsrNodeDto);
                                                }
                                            }
                                        } else {
                                            // The list is new and still empty at this point, so
                                            // clear() removes nothing before every returned node
                                            // is copied in.
                                            orgUsrNodeDtoList.clear();
                                            orgUsrNodeDtoList.addAll(orgUsrNodeDtos);
                                        }
                                        if (orgUsrNodeDtoList != null && orgUsrNodeDtoList.size() > 0) {
                                            // The null check cannot fail because the list is
                                            // created above; only the size test matters. Colours
                                            // are assigned by position among the kept nodes, as in
                                            // the general branch: with two colours, three nodes
                                            // get 0, 1, 0.
                                            int[] colors = ImageUtils.getColorArray();
                                            for (int i = 0; i < orgUsrNodeDtoList.size(); i++) {
                                                OrgUsrNodeDto orgUsrNodeDto = orgUsrNodeDtoList.get(i);
                                                orgUsrNodeDto.setColor(colors[i % colors.length]);
                                            }
                                            orgw.setData(orgUsrNodeDtoList);
                                            // Added from inside the callback, so the tree widget
                                            // ends up after every view that the loop added
                                            // directly.
                                            addView(orgw);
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
}
