/*
 * Serializable data holder for one task in which the user was @-mentioned: the task's id and name,
 * the latest cc date and user, and how many people mentioned the user. HomeTasksAdapter reads the
 * name, user name, amount and date to draw a cc row.
 */
package cn.mr.venus.main;

import java.io.Serializable;

public class MobileCcTaskListDto implements Serializable {
    private String dataId;//相当于taskId
    private String name;//相当于taskName
    private String latestCcDate;
    private String latestCcUserId;
    /**
     * HomeTasksAdapter calls length() on this value, so it must be non-null for any item shown
     * there.
     */
    private String latestCcUserName;
    /**
     * HomeTasksAdapter uses the "等N个人" wording only when this is above 1.
     */
    private int ccUserAmount;//@我的人员数量
    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatestCcDate() {
        return latestCcDate;
    }

    public void setLatestCcDate(String latestCcDate) {
        this.latestCcDate = latestCcDate;
    }

    public String getLatestCcUserId() {
        return latestCcUserId;
    }

    public void setLatestCcUserId(String latestCcUserId) {
        this.latestCcUserId = latestCcUserId;
    }

    public String getLatestCcUserName() {
        return latestCcUserName;
    }

    public void setLatestCcUserName(String latestCcUserName) {
        this.latestCcUserName = latestCcUserName;
    }

    public int getCcUserAmount() {
        return ccUserAmount;
    }

    public void setCcUserAmount(int ccUserAmount) {
        this.ccUserAmount = ccUserAmount;
    }
}
