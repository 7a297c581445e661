/*
 * Holds one attachment package, its ID plus the attachments inside it, as a Serializable bean that
 * callers fill through the setters.
 */
package cn.mr.venus.taskdetails.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 任务对应的附件包
 * 
 * 
 */
public class MobileAttPackageDto implements Serializable {

	private String attPacketId;//附件包ID
	private List<MobileAttachmentDto> attDtos;//附件包内的附件列表

	public String getAttPacketId() {
		return attPacketId;
	}

	public void setAttPacketId(String attPacketId) {
		this.attPacketId = attPacketId;
	}

	public List<MobileAttachmentDto> getAttDtos() {
		return attDtos;
	}

	public void setAttDtos(List<MobileAttachmentDto> attDtos) {
		this.attDtos = attDtos;
	}

	@Override
	public String toString() {
		// The list is printed through its own toString, so each attachment shows only as much as
		// MobileAttachmentDto's toString gives; a null list prints as null.
		return "MobileAttPackageDto{" +
				"attPacketId='" + attPacketId + '\'' +
				", attDtos=" + attDtos +
				'}';
	}
}
