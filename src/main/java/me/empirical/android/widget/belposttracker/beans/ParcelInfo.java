package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

/**
 * What a widget shows for a parcel: its name, the status, the post office (or a message in its
 * place), the event date and the status colour.
 */
public class ParcelInfo {

    private String name;
    private ParcelStatusType status;
    private String postOffice;
    private Date date;
    private int color;

    public ParcelInfo(ParcelStatusType status, String postOffice, Date date, int color) {
        this(null, status, postOffice, date, color);
    }

    public ParcelInfo(String name, ParcelStatusType status, String postOffice, Date date, int color) {
        this.name = name;
        this.status = status;
        this.postOffice = postOffice;
        this.date = date;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public ParcelStatusType getStatus() {
        return status;
    }

    public String getPostOffice() {
        return postOffice;
    }

    public Date getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }
}
