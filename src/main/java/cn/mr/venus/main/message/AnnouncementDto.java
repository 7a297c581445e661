/*
 * A serializable announcement with read-only id, title, content and date. Only status has a
 * setter, so the read state can change after the object is loaded.
 */
package cn.mr.venus.main.message;

import java.io.Serializable;

/**
 * 公告
 */
public class AnnouncementDto implements Serializable {

    private String id;
    // 标题
    private String name;
    private String content;
    // 发布时间
    private String gatherDate;
    // "0" 未读，"1" 已读
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getGatherDate() {
        return gatherDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes any string; the values given meaning are "0" and "1".
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
