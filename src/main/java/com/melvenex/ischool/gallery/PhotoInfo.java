/*
 * Holds one gallery picture: its integer id, a path_file string and an absolute path. It
 * implements Parcelable so it can be passed in an Android Bundle or Intent, which is done by
 * writing and reading these three fields in the same fixed order.
 */
package com.melvenex.ischool.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the phone's gallery: MediaStore id, "file://" uri and plain path.
 */
public class PhotoInfo implements Parcelable {
    private int image_id;
    private String path_file;
    private String path_absolute;

    public PhotoInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (int, string, string); changing
     * one order without the other mixes the values up.
     */
    protected PhotoInfo(Parcel in) {
        image_id = in.readInt();
        path_file = in.readString();
        path_absolute = in.readString();
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(image_id);
        dest.writeString(path_file);
        dest.writeString(path_absolute);
    }

    /**
     * Parcelable needs a public static CREATOR; Android uses it to rebuild single objects and
     * arrays on the receiving side.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
