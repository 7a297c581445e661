/*
 * Adapts one form picture to ImageShowPickerBean. url is what the picker displays, and whether
 * postBodyJson is null decides if setImageFilePath returns that url or the file name.
 */
package cn.mr.venus.widget.imageshowpickerview;

/**
 * 表单中的一张图片：本地图片（路径、文件名），或服务器上的附件（下载地址、文件名、下载时 POST 的请求体）
 */
public class ImageBean extends ImageShowPickerBean {

    // 本地路径或下载地址
    private String url;
    private String fileName;
    // 下载附件时 POST 的 reqJson，本地图片为 null
    private String postBodyJson;

    public ImageBean(String url, String fileName, String postBodyJson) {
        this.url = url;
        this.fileName = fileName;
        this.postBodyJson = postBodyJson;
    }

    public ImageBean(String path, String name) {
        // Local pictures have no request body, so postBodyJson stays null.
        this(path, name, null);
    }

    public String getFilePath() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPostBodyJson() {
        return postBodyJson;
    }

    @Override
    public String setImageShowPickerUrl() {
        return url;
    }

    @Override
    public int setImageShowPickerDelRes() {
        return 0;
    }

    /**
     * 本地图片为其路径；服务器上的附件为文件名，下载后存于 FileUtil.createPicStorePath(文件名)
     */
    @Override
    public String setImageFilePath() {
        // A null postBodyJson marks a local picture: ("/sdcard/a.jpg", "a.jpg") returns
        // "/sdcard/a.jpg", while a server picture returns "a.jpg".
        return postBodyJson == null ? url : fileName;
    }
}
