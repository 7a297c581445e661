/*
 * Parcelable record of one stored attachment: local file name and path, type, server-side ids,
 * owning object id and type, a flag string and an uploaded flag, plus the local row key _id.
 * AttachmentDBHelper maps it to and from database rows, and the Parcel constructor and
 * writeToParcel let it pass between Android components.
 */
package cn.mr.venus.attach;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附件数据表, 有增删查, 没有改
 */
public class Attachment implements Parcelable {

	/** 附件 本地文件名 */
	private String localFilename;
	/** 附件 本地全路径 */
	private String localFilepath;
	/** 附件 类型 */
	private String attachType;
	/** 附件 ID */
	private long attachId;
	/** 包 ID */
	private long packetId;
	/** 分类 ID */
	private long categoryId;
	/** 容器 ID */
	private long objId;
	/** 容器类型 */
	private String objType;
	/** 附件 标识 */
	private String aidFlag;
	/** 附件 是否成功上传 */
	private boolean isUploaded;
	/** 主键 ID */
	private int _id;

	/**
	 * Empty constructor used when building an Attachment from a cursor row; _id stays 0 until
	 * setId, which AttachmentDBHelper reads as not yet saved.
	 */
	public Attachment() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, _id first; adding or moving a
	 * field in one method without the other shifts every later value.
	 */
	public Attachment(Parcel in) {
		_id = in.readInt();
		localFilename = in.readString();
		localFilepath = in.readString();
		attachType = in.readString();
		attachId = in.readLong();
		packetId = in.readLong();
		categoryId = in.readLong();
		objId = in.readLong();
		objType = in.readString();
		aidFlag = in.readString();
		// The uploaded flag travels as a one-element boolean array, and readBooleanArray needs an
		// array of the same length that was written, hence size 1.
		boolean[] temp = new boolean[1];
		in.readBooleanArray(temp);
		isUploaded = temp[0];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(localFilename);
		dest.writeString(localFilepath);
		dest.writeString(attachType);
		dest.writeLong(attachId);
		dest.writeLong(packetId);
		dest.writeLong(categoryId);
		dest.writeLong(objId);
		dest.writeString(objType);
		dest.writeString(aidFlag);
		dest.writeBooleanArray(new boolean[]{isUploaded});
	}

	@Override
	public int describeContents() {
		// No special objects such as file descriptors are written, so the content flags are 0.
		return 0;
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild Attachment objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {

		@Override
		public Attachment createFromParcel(Parcel source) {
			return new Attachment(source);
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	/**
	 * Returns the local row key _id, not the server-side attachId.
	 */
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getLocalFilename() {
		return localFilename;
	}

	public void setLocalFilename(String localFilename) {
		this.localFilename = localFilename;
	}

	public String getLocalFilepath() {
		return localFilepath;
	}

	public void setLocalFilepath(String localFilepath) {
		this.localFilepath = localFilepath;
	}

	public String getAttachType() {
		return attachType;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public long getAttachId() {
		return attachId;
	}

	public void setAttachId(long attachId) {
		this.attachId = attachId;
	}

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	/**
	 * 分类 ID
	 * @param categoryId
	 */
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public long getObjId() {
		return objId;
	}

	/**
	 * 容器 ID
	 * @param objId
	 */
	public void setObjId(long objId) {
		this.objId = objId;
	}

	public String getObjType() {
		return objType;
	}

	/**
	 * 容器 类型
	 * @param objType
	 */
	public void setObjType(String objType) {
		this.objType = objType;
	}

	public String getAidFlag() {
		return aidFlag;
	}

	public void setAidFlag(String aidFlag) {
		this.aidFlag = aidFlag;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
}
