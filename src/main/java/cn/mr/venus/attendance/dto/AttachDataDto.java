/*
 * Describes one attachment packet: its ID, how many attachments it holds, their total size in
 * bytes and the list of AttachmentDto items.
 */
package cn.mr.venus.attendance.dto;

import java.util.List;

public class AttachDataDto {

    // 附件包ID
    private String attPacketId;

    // 附件总数量
    private Integer amount;

    // 附件总大小；单位字节
    private long size;

    // 附件集合
    private List<AttachmentDto> attDtos;

    public String getAttPacketId() {
        return attPacketId;
    }

    public void setAttPacketId(String attPacketId) {
        this.attPacketId = attPacketId;
    }

    /**
     * amount is an Integer and may be null when unset, while size is a primitive long that
     * defaults to 0.
     */
    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public List<AttachmentDto> getAttDtos() {
        return attDtos;
    }

    public void setAttDtos(List<AttachmentDto> attDtos) {
        this.attDtos = attDtos;
    }

}
