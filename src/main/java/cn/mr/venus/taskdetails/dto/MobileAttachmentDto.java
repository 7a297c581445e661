/*
 * Serializable description of one attachment, holding both its server path and its path on the
 * phone. Some fields can only be set, such as client id, type and server path. Others can only be
 * read, such as name and suffix, so they come from data the class itself never writes.
 */
package cn.mr.venus.taskdetails.dto;

import java.io.Serializable;

/**
 * 附件包内的一个附件
 */
public class MobileAttachmentDto implements Serializable {

	/** 附件ID */
	private String dataId;
	/**
	 * Write-only here, like type and storePath.
	 */
	private String clientId;
	/** 附件类型 */
	private int type;
	/** 服务器上的存储路径 */
	private String storePath;
	/** 手机上的存储路径 */
	private String mobileStorePath;
	private String fileName;
	/** 后缀，如 .mp4 */
	private String suffix;
	private IAttachExtraInfoDto extraInfo;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

	/**
	 * Readable and writable, so a local copy's location can be recorded after the attachment is
	 * saved on the phone.
	 */
	public String getMobileStorePath() {
		return mobileStorePath;
	}

	public void setMobileStorePath(String mobileStorePath) {
		this.mobileStorePath = mobileStorePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSuffix() {
		return suffix;
	}

	public IAttachExtraInfoDto getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(IAttachExtraInfoDto extraInfo) {
		this.extraInfo = extraInfo;
	}
}
