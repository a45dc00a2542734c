/*
 * Holds the fields with getters only and no setters. The Parcel constructor and writeToParcel must
 * keep the same order of nine values, because a Parcel is read back by position and not by name.
 */
package com.brivevo.securesurf.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VPN server. Gson reads it from the Dart side's JSON, whose keys are the field names below,
 * and it travels as a Parcelable in the start intent's server list and as ICoreService's
 * getConnectionInfo() result.
 */
public class VpnServer implements Parcelable {

    /**
     * Absent JSON keys leave the defaults: null for the strings and 0 for the ints. A serverPort
     * of 0 fails ServerTester's port check.
     */
    private String host;
    private String address;
    private String serverIp;
    private int serverPort;
    private String password;
    private String encryptMethod;
    private String regionCode;
    private String adUnit;
    private int groupId;

    /**
     * Used by Gson.
     */
    public VpnServer() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes. If one field moves in only one place,
     * each later value lands in the wrong field, for example the port int read in place of a
     * string.
     */
    protected VpnServer(Parcel in) {
        host = in.readString();
        address = in.readString();
        serverIp = in.readString();
        serverPort = in.readInt();
        password = in.readString();
        encryptMethod = in.readString();
        regionCode = in.readString();
        adUnit = in.readString();
        groupId = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays on the receiving
     * side.
     */
    public static final Creator<VpnServer> CREATOR = new Creator<VpnServer>() {
        @Override
        public VpnServer createFromParcel(Parcel in) {
            return new VpnServer(in);
        }

        @Override
        public VpnServer[] newArray(int size) {
            return new VpnServer[size];
        }
    };

    /**
     * Strings and ints alternate here. A new field needs the same slot in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(address);
        dest.writeString(serverIp);
        dest.writeInt(serverPort);
        dest.writeString(password);
        dest.writeString(encryptMethod);
        dest.writeString(regionCode);
        dest.writeString(adUnit);
        dest.writeInt(groupId);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getHost() {
        return host;
    }

    public String getAddress() {
        return address;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getPassword() {
        return password;
    }

    public String getEncryptMethod() {
        return encryptMethod;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public int getGroupId() {
        return groupId;
    }
}
