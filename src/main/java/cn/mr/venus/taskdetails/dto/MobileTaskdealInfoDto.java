/*
 * One message in a task's handling thread. It holds sender, time, a content type and either text
 * or an attachment package. Only the mobile number and attachment package can be replaced after
 * reading.
 */
package cn.mr.venus.taskdetails.dto;

/**
 * 任务处理消息
 */
public class MobileTaskdealInfoDto {

	private String dataId;
	private String clientId;
	/** 内容类型：1 文字，2 图片，3 视频，4 音频，5 附件 */
	private int contentType;
	/** 文字内容 */
	private String comment;
	private String gathererName;
	private String gatherDate;
	/** 发送人手机号 */
	private String mobile;
	private MobileAttPackageDto attPackageInfo;

	public String getDataId() {
		return dataId;
	}

	public String getClientId() {
		return clientId;
	}

	public int getContentType() {
		return contentType;
	}

	public String getComment() {
		return comment;
	}

	public String getGathererName() {
		return gathererName;
	}

	public String getGatherDate() {
		return gatherDate;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Settable so the sender's number can be filled in after the message is read.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public MobileAttPackageDto getAttPackageInfo() {
		return attPackageInfo;
	}

	/**
	 * Replaces the whole attachment package of this message.
	 */
	public void setAttPackageInfo(MobileAttPackageDto attPackageInfo) {
		this.attPackageInfo = attPackageInfo;
	}
}
