/*
 * Holds one mailroom's id, account id, tag number and location, plus a selection flag, and lets
 * Android pass them between components as a Parcel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, with the boolean packed as one byte. CREATOR is the
 * static field Android uses to rebuild single instances and arrays.
 */
package com.drarirex.notifiiconnecttv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MailRoomModel implements Parcelable {
private String mailroomId;

    /**
     * Returns the same CREATOR instance that Android finds by its field name.
     */
    public static Parcelable.Creator<MailRoomModel> getCREATOR() {
        return CREATOR;
    }

    private boolean selectedOrNot;
private String account_id;
private String tag_number;
private String location;

/**
 * The parameters put location before tag_number, which is not the field order, so positional call
 * sites must follow this signature.
 */
public MailRoomModel(String mailroomId, String account_id, String location, String tag_number, boolean selectedOrNot) {
    this.mailroomId = mailroomId;
    this.account_id = account_id;
    this.tag_number = tag_number;
    this.location = location;
    this.selectedOrNot = selectedOrNot;
}

    /**
     * The reads must follow writeToParcel field for field. Reordering one side without the other
     * would shift every later string into the wrong field.
     */
    protected MailRoomModel(Parcel in) {
        mailroomId = in.readString();
        // Any nonzero byte counts as selected, which matches the 1 or 0 that writeToParcel writes.
        selectedOrNot = in.readByte() != 0;
        account_id = in.readString();
        tag_number = in.readString();
        location = in.readString();
    }

    public static final Creator<MailRoomModel> CREATOR = new Creator<MailRoomModel>() {
        @Override
        public MailRoomModel createFromParcel(Parcel in) {
            return new MailRoomModel(in);
        }

        @Override
        public MailRoomModel[] newArray(int size) {
            return new MailRoomModel[size];
        }
    };

    public String getMailroomId() {
        return mailroomId;
    }

    public void setMailroomId(String mailroomId) {
        this.mailroomId = mailroomId;
    }

    public boolean isSelectedOrNot() {
        return selectedOrNot;
    }

    public void setSelectedOrNot(boolean selectedOrNot) {
        this.selectedOrNot = selectedOrNot;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getTag_number() {
        return tag_number;
    }

    public void setTag_number(String tag_number) {
        this.tag_number = tag_number;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailroomId);
        dest.writeByte((byte) (selectedOrNot ? 1 : 0));
        dest.writeString(account_id);
        dest.writeString(tag_number);
        dest.writeString(location);
    }
}
