/*
 * Record of one attachment in an attachment packet. Only size and storePath can be changed here.
 */
package cn.mr.venus.attendance.dto;

/**
 * 附件包中的一个附件
 */
public class AttachmentDto {

    // 附件ID
    private String id;

    private String fileName;

    // 大小；音频为时长（毫秒）
    private long size;

    // 存储路径
    private String storePath;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The unit depends on the kind of file: an audio entry holds milliseconds, so check the type
     * before showing this as a size.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }
}
