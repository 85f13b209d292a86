package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

/**
 * One tracking event of a parcel: when, what (status) and where (description). newCount is 1
 * while the stored status is unread, else 0. Ordered by date.
 */
public class ParcelStatus implements Comparable<ParcelStatus> {

    private Date date;
    private String status;
    private String description;
    private int newCount;

    public ParcelStatus(Date date, String status, String description) {
        this.date = date;
        this.status = status;
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    @Override
    public int compareTo(ParcelStatus other) {
        return date.compareTo(other.date);
    }

    /**
     * The same event: equal date, status and description. The read state does not count, so a
     * fetched status equals its stored copy.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParcelStatus)) {
            return false;
        }
        ParcelStatus other = (ParcelStatus) o;
        return same(date, other.date) && same(status, other.status) && same(description, other.description);
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
