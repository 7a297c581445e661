/*
 * Subclasses answer through the abstract set methods, and callers read through the get wrappers,
 * which call them afresh each time without caching.
 */
package cn.mr.venus.widget.imageshowpickerview;

/**
 * 图片选择控件中的一项。子类给出图片地址、删除图标和文件路径
 */
public abstract class ImageShowPickerBean {

    /**
     * @return 显示的图片地址（本地路径或网络地址）
     */
    public abstract String setImageShowPickerUrl();

    /**
     * @return 删除图标的资源id，0 为控件默认图标
     */
    public abstract int setImageShowPickerDelRes();

    /**
     * @return 图片文件路径
     */
    public abstract String setImageFilePath();

    public String getImageShowPickerUrl() {
        return setImageShowPickerUrl();
    }

    public String getImageFilePath() {
        return setImageFilePath();
    }
}
