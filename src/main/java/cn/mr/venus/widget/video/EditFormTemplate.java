/*
 * Turns a list of field descriptions into a vertical column of editable widgets. setCustFormFields
 * reads each field's component code and builds the matching widget. It then configures the widget,
 * stores it in the list for its kind and adds it as a child. Child order follows field order, and
 * each kind's list keeps its own order. The getters return those same lists, not copies, so the
 * host can read values from them after the user edits.
 */
package cn.mr.venus.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.mr.venus.dto.BaseFieldDto;
import cn.mr.venus.widget.FormWidgetConstant;
import cn.mr.venus.widget.formwidget.MultiselectWidget;
import cn.mr.venus.widget.formwidget.PictureWidget;
import cn.mr.venus.widget.formwidget.SingleOrMultiTextWidget;
import cn.mr.venus.widget.formwidget.SingleSelectWidget;
import cn.mr.venus.widget.formwidget.TimerWidget;
import cn.mr.venus.widget.formwidget.coordinateWidget.CoordinateWidget;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Form to fill in: one editable widget per custom field, in list order, each tagged with the
 * field's column name (getTagCom) so that picker results and the saved values find their field.
 * The widgets are also kept by kind for the host to read. Fields of other kinds (audio, video,
 * attachment, combo box) are not offered, as in the read-only form.
 */
public class EditFormTemplate extends LinearLayout {

    /**
     * Each list holds its widgets in the order their fields appeared, and stays empty until
     * setCustFormFields runs.
     */
    private final List<SingleOrMultiTextWidget> singleOrMultiTextWidgetList = new ArrayList<>();
    private final List<SingleSelectWidget> singleSelectWidgetList = new ArrayList<>();
    private final List<MultiselectWidget> multiselectWidgetList = new ArrayList<>();
    private final List<TimerWidget> timerWidgetList = new ArrayList<>();
    private final List<PictureWidget> pictureWidgetList = new ArrayList<>();
    private final List<CoordinateWidget> coordinateWidgetList = new ArrayList<>();
    private final List<OrgUserWidget> orgUserWidgetList = new ArrayList<>();

    public EditFormTemplate(Context context) {
        this(context, null);
    }

    public EditFormTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the widgets stack one per row in field order.
        setOrientation(VERTICAL);
    }

    /**
     * The list must not be null. Nothing is removed first, so each call appends another set of
     * widgets to both the children and the lists; call it once per form. A field whose code
     * matches no branch is skipped. A null code also matches none, because each test calls equals
     * on the constant.
     */
    public void setCustFormFields(List<BaseFieldDto> custFormFields) {
        Context context = getContext();
        for (BaseFieldDto fieldDto : custFormFields) {
            String compCode = fieldDto.getComponentCode();
            String colName = fieldDto.getColName();
            // Text and multi-line text share one widget class; the code only decides between
            // single-line and multi-line.
            if (FormWidgetConstant.COMPONENT_TEXT.equals(compCode)
                    || FormWidgetConstant.COMPONENT_MULTITEXT.equals(compCode)) {
                SingleOrMultiTextWidget tw = new SingleOrMultiTextWidget(context);
                // The state is read by isEditState, so it is set first.
                tw.setCurrentState(FormWidgetConstant.COMPONENT_TEXT.equals(compCode)
                        ? SingleOrMultiTextWidget.TxtType.TXT_TYPE_SINGLE
                        : SingleOrMultiTextWidget.TxtType.TXT_TYPE_MULIT);
                tw.isEditState(true);
                // Each branch sets the label from the field name and the tag from the column name
                // before addView, so the widget is complete when it joins the layout.
                tw.setTxtDes(fieldDto.getName());
                tw.setTagCom(colName);
                singleOrMultiTextWidgetList.add(tw);
                addView(tw);
            } else if (FormWidgetConstant.COMPONENT_TIME.equals(compCode)) {
                TimerWidget tw = new TimerWidget(context);
                // The field's type is its format: 0 a date, 1 a date with hour and minute.
                int type = fieldDto.getType();
                tw.setDateFormat(type);
                tw.isEditState(true);
                tw.setTxtDes(fieldDto.getName());
                tw.setTagCom(colName);
                timerWidgetList.add(tw);
                addView(tw);
            } else if (FormWidgetConstant.COMPONENT_RADIOBOX.equals(compCode)) {
                SingleSelectWidget sw = new SingleSelectWidget(context);
                // Options are passed from the field unchanged; single and multiple choice differ
                // here only in widget class.
                sw.setOptions(fieldDto.getOptions());
                sw.isEditState(true);
                sw.setTxtDes(fieldDto.getName());
                sw.setTagCom(colName);
                singleSelectWidgetList.add(sw);
                addView(sw);
            } else if (FormWidgetConstant.COMPONENT_CHECKBOX.equals(compCode)) {
                MultiselectWidget msw = new MultiselectWidget(context);
                msw.setOptions(fieldDto.getOptions());
                msw.isEditState(true);
                msw.setTxtDes(fieldDto.getName());
                msw.setTagCom(colName);
                multiselectWidgetList.add(msw);
                addView(msw);
            } else if (FormWidgetConstant.COMPONENT_IMAGE.equals(compCode)) {
                // Picture fields get no options and no type, only edit state, label and tag.
                PictureWidget pw = new PictureWidget(context);
                pw.isEditState(true);
                pw.setTxtDes(fieldDto.getName());
                pw.setTagCom(colName);
                pictureWidgetList.add(pw);
                addView(pw);
            } else if (FormWidgetConstant.COMPONENT_GEO.equals(compCode)) {
                CoordinateWidget cw = new CoordinateWidget(context);
                cw.isEditState(true);
                cw.setTxtDes(fieldDto.getName());
                cw.setTagCom(colName);
                coordinateWidgetList.add(cw);
                addView(cw);
            } else if (FormWidgetConstant.COMPONENT_TREE.equals(compCode)) {
                OrgUserWidget ow = new OrgUserWidget(context);
                int type = fieldDto.getType();
                // The tree field's numeric type is handed to the widget as its decimal string,
                // e.g. type 2 becomes "2".
                ow.setCurrentType(String.valueOf(type));
                ow.isEditState(true);
                ow.setTxtDes(fieldDto.getName());
                ow.setTagCom(colName);
                orgUserWidgetList.add(ow);
                addView(ow);
            }
        }
    }

    /**
     * The picture field a camera photo belongs to; a camera result names no field, so it is the
     * form's first picture field.
     */
    public PictureWidget getPictureWidget() {
        // Returns null when the form has no picture field, so callers must check for null. When
        // there are several picture fields, the later ones never receive camera photos by this
        // route.
        return pictureWidgetList.isEmpty() ? null : pictureWidgetList.get(0);
    }

    public List<SingleOrMultiTextWidget> getSingleOrMultiTextWidgetList() {
        // Each getter returns the live list, so a caller's changes to it show up here too.
        return singleOrMultiTextWidgetList;
    }

    public List<SingleSelectWidget> getSingleSelectWidgetList() {
        return singleSelectWidgetList;
    }

    public List<MultiselectWidget> getMultiselectWidgetList() {
        return multiselectWidgetList;
    }

    public List<TimerWidget> getTimerWidgetList() {
        return timerWidgetList;
    }

    public List<PictureWidget> getPictureWidgetList() {
        return pictureWidgetList;
    }

    public List<CoordinateWidget> getCoordinateWidgetList() {
        return coordinateWidgetList;
    }

    public List<OrgUserWidget> getOrgUserWidgetList() {
        return orgUserWidgetList;
    }
}
