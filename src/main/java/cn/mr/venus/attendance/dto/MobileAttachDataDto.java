package cn.mr.venus.attendance.dto;

/**
 * 上传附件的应答（data 中每个附件分组一项）。字段同 AttachDataDto，应答的键是 attPacketId
 */
public class MobileAttachDataDto extends AttachDataDto {

    /**
     * Alias under a shorter spelling that returns the inherited getAttPacketId() value unchanged.
     */
    public String getAttPackeId() {
        return getAttPacketId();
    }
}
