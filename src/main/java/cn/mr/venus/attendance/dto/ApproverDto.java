/*
 * Carries an approver's decision on a leave application: the application ID, the approver's
 * comments and the approval status, all stored as strings with plain accessors.
 */
package cn.mr.venus.attendance.dto;

import cn.mr.venus.http.BaseData;

public class ApproverDto extends BaseData { // -- 审批业务按钮提交 DTO

    // ----请假审核的字段

    // 申请单ID
    private String absenceId;

    // 审批意见
    private String approverComments;

    // 审批状态
    private String approverType;

    public String getAbsenceId() {
        return absenceId;
    }

    public void setAbsenceId(String absenceId) {
        this.absenceId = absenceId;
    }

    public String getApproverType() {
        return approverType;
    }

    /**
     * The status is kept as free text; no allowed values are checked here.
     */
    public void setApproverType(String approverType) {
        this.approverType = approverType;
    }

    public String getApproverComments() {
        return approverComments;
    }

    public void setApproverComments(String approverComments) {
        this.approverComments = approverComments;
    }
}
