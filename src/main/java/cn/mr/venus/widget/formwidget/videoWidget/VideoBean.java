/*
 * Adapts a video to ImageShowPickerBean: the display URL and the file path both return url, and
 * the delete resource returns resId. Each constructor sets only one of the two, so the other stays
 * null or 0 until its setter is called.
 */
package cn.mr.venus.widget.formwidget.videoWidget;

import cn.mr.venus.widget.imageshowpickerview.ImageShowPickerBean;

public class VideoBean extends ImageShowPickerBean {
    private String url;//地址
    private int resId;

    public VideoBean(String url) {
        this.url = url;
    }

    public VideoBean(int resId) {
        this.resId = resId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public String setImageShowPickerUrl() {
        return url;
    }

    @Override
    public int setImageShowPickerDelRes() {
        return resId;
    }

    @Override
    public String setImageFilePath() {
        return url;
    }
}
