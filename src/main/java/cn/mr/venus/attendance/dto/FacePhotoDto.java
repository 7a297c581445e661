/*
 * Write-only upload body that pairs a photo name with its base64 JPEG text. It has setters but no
 * getters.
 */
package cn.mr.venus.attendance.dto;

import cn.mr.venus.http.BaseData;

/**
 * 人脸照片
 */
public class FacePhotoDto extends BaseData {

    private String name;

    // base64 的 JPEG
    private String content;

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
