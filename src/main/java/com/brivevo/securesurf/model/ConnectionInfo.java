package com.brivevo.securesurf.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The core service's connection state: the state, a sub-state (a result code) and a progress
 * value. Parcelable, so ICoreService.getStatus() can return it.
 */
public class ConnectionInfo implements Parcelable {

    private int state;
    private int subState;
    private int progress;

    /** A new service starts in state 1, one of the two states a start goes ahead from. */
    public ConnectionInfo() {
        this(1, -1, 0);
    }

    public ConnectionInfo(int state, int subState, int progress) {
        this.state = state;
        this.subState = subState;
        this.progress = progress;
    }

    /**
     * Reads state, subState and progress in the order writeToParcel writes them. Reordering either
     * side swaps the values.
     */
    protected ConnectionInfo(Parcel in) {
        state = in.readInt();
        subState = in.readInt();
        progress = in.readInt();
    }

    /**
     * Parcelable unmarshalling looks up this public static field by the name CREATOR.
     */
    public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in ConnectionInfo(Parcel).
        dest.writeInt(state);
        dest.writeInt(subState);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
