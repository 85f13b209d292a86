package me.empirical.android.widget.belposttracker.beans;

import unnamed.StringResources;

/**
 * The kind of the latest status of a parcel. The code is what preferences store; the text is what
 * a widget shows for it.
 */
public enum ParcelStatusType {
    NOTHING_FOUND(0, StringResources.statusNotFound),
    NO_UPDATE(1, StringResources.tapToUpdate),
    DELIVERED(2, StringResources.statusDelivered),
    // The shown text is the stored event itself; this one only stands in for it.
    NOT_SPECIFIED(3, StringResources.changeParcelStatus),
    LOADING(4, StringResources.statusLoading);

    private final int code;
    private final int textResId;

    ParcelStatusType(int code, int textResId) {
        this.code = code;
        this.textResId = textResId;
    }

    public int getCode() {
        return code;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * Null for a code that no status has.
     */
    public static ParcelStatusType fromCode(int code) {
        for (ParcelStatusType status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
