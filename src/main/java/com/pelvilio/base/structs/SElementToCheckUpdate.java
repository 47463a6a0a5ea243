package com.pelvilio.base.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed element (a course or an activity, e.g. "course-42") and the time of its last
 * update, as the server's diff lists them. Parcelable, so a list of them travels in a Bundle.
 */
public class SElementToCheckUpdate implements Parcelable {
    public String uniqueId;
    public long lastUpdate;

    public SElementToCheckUpdate(String uniqueId, long lastUpdate) {
        this.uniqueId = uniqueId;
        this.lastUpdate = lastUpdate;
    }

    protected SElementToCheckUpdate(Parcel in) {
        uniqueId = in.readString();
        lastUpdate = in.readLong();
    }

    public static final Creator<SElementToCheckUpdate> CREATOR = new Creator<SElementToCheckUpdate>() {
        @Override
        public SElementToCheckUpdate createFromParcel(Parcel in) {
            return new SElementToCheckUpdate(in);
        }

        @Override
        public SElementToCheckUpdate[] newArray(int size) {
            return new SElementToCheckUpdate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeLong(lastUpdate);
    }
}
