/*
 * Carries one media-store photo's id, name, path, rotation, size and chosen flag, and writes them
 * to a Parcel in a fixed order that the Parcel constructor reads back.
 */
package org.apache.cordova.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo from the media store, with its selection flag; passed between the photo screens as a
 * Parcelable.
 */
public class PhotoBean implements Parcelable {

	private String id;// media store _id
	private String displayname;
	private String filepath;
	private int orientation;// rotation in degrees
	private long imgSize;
	private boolean select;

	public PhotoBean() {
	}

	/**
	 * Must read id, displayname, filepath, orientation, imgSize and select in the order
	 * writeToParcel writes them, or values land in the wrong fields.
	 */
	protected PhotoBean(Parcel in) {
		id = in.readString();
		displayname = in.readString();
		filepath = in.readString();
		orientation = in.readInt();
		imgSize = in.readLong();
		// select comes back as a byte, and any non-zero value means chosen.
		select = in.readByte() != 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setImgSize(long imgSize) {
		this.imgSize = imgSize;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * flags are ignored, and every field is written unconditionally.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(displayname);
		dest.writeString(filepath);
		dest.writeInt(orientation);
		dest.writeLong(imgSize);
		dest.writeByte((byte) (select ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel uses this factory to rebuild single beans and arrays of them.
	 */
	public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
		@Override
		public PhotoBean createFromParcel(Parcel in) {
			return new PhotoBean(in);
		}

		@Override
		public PhotoBean[] newArray(int size) {
			return new PhotoBean[size];
		}
	};
}
