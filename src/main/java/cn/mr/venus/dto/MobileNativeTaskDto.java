/*
 * Nearby-task row read from the server. Position is the only field that can be set here.
 */
package cn.mr.venus.dto;

/**
 * 附近任务
 */
public class MobileNativeTaskDto {

    private String id;
    private String name;
    private PointDto address;
    private String contacts;
    private String contactNumber;
    private String dispatchDate;
    private String requiredEndTime;
    private String gatherDate;
    /**
     * 距离的显示文本
     */
    private String distance;
    /**
     * 列表中的序号，仅本地使用
     */
    private int position;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the task carries no address, so read coordinates only after a null check.
     */
    public PointDto getAddress() {
        return address;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getDispatchDate() {
        return dispatchDate;
    }

    public String getRequiredEndTime() {
        return requiredEndTime;
    }

    public String getGatherDate() {
        return gatherDate;
    }

    /**
     * Already display text, so sorting by distance needs parsing, unlike the float meters in
     * MobileUnAcceptedTaskListDto.
     */
    public String getDistance() {
        return distance;
    }

    /**
     * 0 until setPosition is called, which is the same as the first row index.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
