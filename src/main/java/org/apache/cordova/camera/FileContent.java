/*
 * Holds one file-browser entry and flattens it to a Parcel so lists of entries can pass between
 * components; the Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package org.apache.cordova.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the file browser. A folder has no size; a file has its size, its file:// path and
 * isFile set. Returned to the caller as a Parcelable list.
 */
public class FileContent implements Parcelable {

	private String fileName;
	private String fileSize;// formatted size, null for a folder
	/**
	 * Numeric size kept alongside the formatted fileSize text.
	 */
	private long fileSizeLong;
	/**
	 * Read directly, since there is no getter; setFile writes it.
	 */
	public boolean isFile;
	private String filePath;
	private boolean selected;

	public FileContent() {
	}

	/**
	 * Reads in writeToParcel's order: name, size text, size number, isFile, path, selected; adding
	 * a field means changing both methods the same way.
	 */
	protected FileContent(Parcel in) {
		fileName = in.readString();
		fileSize = in.readString();
		fileSizeLong = in.readLong();
		// Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		isFile = in.readByte() != 0;
		filePath = in.readString();
		selected = in.readByte() != 0;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileSizeLong() {
		return fileSizeLong;
	}

	public void setFileSizeLong(long fileSizeLong) {
		this.fileSizeLong = fileSizeLong;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(fileSize);
		dest.writeLong(fileSizeLong);
		dest.writeByte((byte) (isFile ? 1 : 0));
		dest.writeString(filePath);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel uses this factory to rebuild single entries and typed arrays of them.
	 */
	public static final Creator<FileContent> CREATOR = new Creator<FileContent>() {
		@Override
		public FileContent createFromParcel(Parcel in) {
			return new FileContent(in);
		}

		@Override
		public FileContent[] newArray(int size) {
			return new FileContent[size];
		}
	};
}
