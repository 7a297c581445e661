/*
 * Serializable extra details of an attachment; it currently holds only the media length, as a
 * string.
 */
package cn.mr.venus.taskdetails.dto;

import java.io.Serializable;

/**
 * 附件的附加信息
 */
public class IAttachExtraInfoDto implements Serializable {

	/** 音视频时长（毫秒） */
	private String duration;

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
