/*
 * Leave request exchanged with the server, built on BaseData. It is Serializable, and Java
 * serialization also walks the approver list, whose OrgUsrNodeDto elements are Serializable too.
 * applicantId can only be set, while approverComments and gatherTime can only be read here.
 */
package cn.mr.venus.attendance.dto;

import cn.mr.venus.http.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 请假申请
 */
public class AbsenceDto extends BaseData implements Serializable {

    // 申请单ID
    private String id;

    // 申请人ID
    private String applicantId;

    // 申请人姓名
    private String applicatName;

    // 开始时间，yyyy-MM-dd HH:mm:ss
    private String startTime;

    // 结束时间，yyyy-MM-dd HH:mm:ss
    private String endTime;

    // 天数
    private double day;

    // 小时数
    private double hour;

    // 请假类型 1..8
    private int absenceType;

    // 请假事由
    private String description;

    // 审批人
    private List<OrgUsrNodeDto> approver;

    // 审批状态：1 通过，2 驳回，3 待审批
    private int approverState;

    // 审批意见
    private String approverComments;

    // 附件包ID
    private String photoId;

    // 申请时间
    private String gatherTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

    public String getApplicatName() {
        return applicatName;
    }

    public void setApplicatName(String applicatName) {
        this.applicatName = applicatName;
    }

    /**
     * Start and end are kept as yyyy-MM-dd HH:mm:ss strings. Nothing here parses them or checks
     * that the start comes before the end.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Nothing in this class ties day to hour, or either of them to the start and end times. Each
     * value is stored exactly as set, for example 0.5 days.
     */
    public double getDay() {
        return day;
    }

    public void setDay(double day) {
        this.day = day;
    }

    public double getHour() {
        return hour;
    }

    public void setHour(double hour) {
        this.hour = hour;
    }

    /**
     * Not range-checked; setAbsenceType stores any int, including values outside 1..8.
     */
    public int getAbsenceType() {
        return absenceType;
    }

    public void setAbsenceType(int absenceType) {
        this.absenceType = absenceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<OrgUsrNodeDto> getApprover() {
        return approver;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getApprover.
     */
    public void setApprover(List<OrgUsrNodeDto> approver) {
        this.approver = approver;
    }

    /**
     * Returns 0 when never set, and 0 is none of the states 1, 2 or 3.
     */
    public int getApproverState() {
        return approverState;
    }

    public void setApproverState(int approverState) {
        this.approverState = approverState;
    }

    public String getApproverComments() {
        return approverComments;
    }

    /**
     * This is the attachment packet id that links the request to its uploaded files.
     */
    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getGatherTime() {
        return gatherTime;
    }
}
