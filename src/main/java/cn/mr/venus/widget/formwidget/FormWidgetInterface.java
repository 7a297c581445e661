package cn.mr.venus.widget.formwidget;

/**
 * What every form field widget offers the form templates.
 */
public interface FormWidgetInterface {
    void initLayout();

    void initListener();

    /**
     * true: the field can be filled in; false: it only shows its value.
     */
    void isEditState(boolean isEdit);

    void setData(Object data);

    /**
     * The field's label.
     */
    void setTxtDes(String txtDes);
}
