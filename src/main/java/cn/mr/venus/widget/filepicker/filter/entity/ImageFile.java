/*
 * Carries one picked picture's path and name between activities as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, path then name.
 */
package cn.mr.venus.widget.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片选择页选中的一张图片
 */
public class ImageFile implements Parcelable {

    private String path;
    private String name;

    public ImageFile() {
    }

    /**
     * Reads in the order writeToParcel writes; swapping either side would put the name into path.
     */
    protected ImageFile(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator so that getParcelableArrayListExtra can rebuild the list.
     */
    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel in) {
            return new ImageFile(in);
        }

        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
}
