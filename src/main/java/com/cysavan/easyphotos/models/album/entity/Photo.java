/*
 * A Parcelable value with a content uri and a name, so a list of them can travel in an Intent
 * extra; CREATOR and the parcel constructor rebuild exactly what writeToParcel wrote.
 */
package com.cysavan.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image: its content uri and name.
 */
public class Photo implements Parcelable {

    public Uri uri;
    public String name;

    public Photo(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /**
     * Fields are read in the order writeToParcel writes them, uri then name; changing one order
     * without the other swaps or corrupts the fields.
     */
    protected Photo(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
