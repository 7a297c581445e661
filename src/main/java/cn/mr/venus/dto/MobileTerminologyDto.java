/*
 * Describes one term with an id, a user-defined name and a system default name; the class keeps
 * both names side by side and does not choose between them, so callers decide which to show.
 */
package cn.mr.venus.dto;

/**
 * Rule Service : 获取移动术语表
 */

public class MobileTerminologyDto {

    private String dataId;
    /**
     * 用户自定义的术语
     */
    private String selfDefineName;
    /**
     * 系统默认的术语
     */
    private String defaultName;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getSelfDefineName() {
        return selfDefineName;
    }

    public void setSelfDefineName(String selfDefineName) {
        this.selfDefineName = selfDefineName;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }
}
