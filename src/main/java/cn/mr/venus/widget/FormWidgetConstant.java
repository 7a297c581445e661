/*
 * Component codes that FormTemplate compares, with equals, against each field's getComponentCode()
 * to choose a widget. The audio, video and combobox codes have no branch in FormTemplate, so those
 * fields show nothing there. The match is exact, so any difference in case or spacing matches no
 * widget.
 */
package cn.mr.venus.widget;

public class FormWidgetConstant {// 单行文本
    public static final String COMPONENT_TEXT = "COMPONENT_TEXT";
    // 多行文本
    public static final String COMPONENT_MULTITEXT = "COMPONENT_MULTITEXT";
    // 时间采集
    public static final String COMPONENT_TIME = "COMPONENT_TIME";
    // 单选框
    public static final String COMPONENT_RADIOBOX = "COMPONENT_RADIOBOX";
    // 多选框
    public static final String COMPONENT_CHECKBOX = "COMPONENT_CHECKBOX";
    // 图片采集
    public static final String COMPONENT_IMAGE = "COMPONENT_IMAGE";
    // 坐标点
    public static final String COMPONENT_GEO = "COMPONENT_GEO";
    // 录音输入
    public static final String COMPONENT_AUDIO = "COMPONENT_AUDIO";
    // 附件
    public static final String COMPONENT_ATTACH = "COMPONENT_ATTACH";
    // 视频输入
    public static final String COMPONENT_VIDEO = "COMPONENT_VIDEO";
    // 组织人员树
    public static final String COMPONENT_TREE = "COMPONENT_TREE";
    // 下拉列表
    public static final String COMPONENT_COMBOBOX = "COMPONENT_COMBOBOX";
}
