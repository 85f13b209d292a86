package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

/**
 * One row of the parcel list: the stored parcel joined with what preferences keep of its latest
 * status, the days in transit and the count of unread events.
 */
public class ParcelItem {

    private String name;
    private String number;
    private ParcelStatusType status;
    // The status text of the latest stored event.
    private String lastStatus;
    private String postOffice;
    private Date eventDate;
    private int trackingDays;
    private boolean marked;
    private int newEventsCount;
    private Parcel details;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setTrackingNumber(String number) {
        this.number = number;
    }

    public void setStatus(ParcelStatusType status) {
        this.status = status;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    /**
     * The post office (place) of the latest status.
     */
    public String getPlace() {
        return postOffice;
    }

    public void setPostOffice(String postOffice) {
        this.postOffice = postOffice;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventTime(Date eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * Whole days since tracking started, -1 when unknown.
     */
    public int getDaysAfterAccept() {
        return trackingDays;
    }

    public void setTrackingDays(int trackingDays) {
        this.trackingDays = trackingDays;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getNewEventsCount() {
        return newEventsCount;
    }

    public void setNewEventsCount(int newEventsCount) {
        this.newEventsCount = newEventsCount;
    }

    public void setDetails(Parcel details) {
        this.details = details;
    }

    /**
     * In transit, by the stored active flag (the same one the active and delivered lists use).
     */
    public boolean isActive() {
        return details.getDeliveredState();
    }
}
