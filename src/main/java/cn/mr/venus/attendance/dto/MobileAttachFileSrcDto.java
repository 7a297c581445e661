/*
 * Write-only upload item for one base64-encoded file. Callers set the group key, name, suffix,
 * content and phone path; no getters exist here.
 */
package cn.mr.venus.attendance.dto;

/**
 * 以 base64 上传的一个附件文件
 */
public class MobileAttachFileSrcDto {

    // 附件分组，如 SCENE_PHOTOS
    private String key;

    private String name;

    private String suffix;

    // base64 内容
    private String content;

    // 手机上的存储路径
    private String mobileStorePath;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMobileStorePath(String mobileStorePath) {
        this.mobileStorePath = mobileStorePath;
    }
}
