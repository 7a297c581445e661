/*
 * Read-only wrapper holding one downloaded attachment as base64 text.
 */
package cn.mr.venus.attendance.dto;

/**
 * 下载的附件内容
 */
public class MobileAttachSrcDto {

    // base64 内容
    private String content;

    public String getContent() {
        return content;
    }
}
