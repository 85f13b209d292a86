package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

import me.empirical.android.widget.belposttracker.utils.RefreshIntervalMapper;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetState;

/**
 * A tracked parcel as the database stores it. A new Parcel is the empty one: no code, no name, no
 * widget, the form's default period (index 3, 3 h), in transit, not marked, start date 0.
 */
public class Parcel {

    private String trackingCode = "";
    private String name = "";
    private int updatePeriod = RefreshIntervalMapper.indexToInterval(3);
    private Integer widgetId = WidgetState.widgetId;
    private boolean deliveredState = true;
    private boolean favoriteState;
    private Date startDate = new Date(0);
    private int position;
    private boolean archived;
    private String lastStatus = "";

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Milliseconds between automatic updates, or ResourceIds.customIntervalValue for none.
     */
    public int getUpdatePeriod() {
        return updatePeriod;
    }

    public void setUpdatePeriod(int updatePeriod) {
        this.updatePeriod = updatePeriod;
    }

    public boolean isAutoUpdateEnabled() {
        return updatePeriod != ResourceIds.customIntervalValue;
    }

    public Integer getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(Integer widgetId) {
        this.widgetId = widgetId;
    }

    /**
     * The active flag: true while the parcel is in transit, false once it counts as delivered.
     */
    public boolean getDeliveredState() {
        return deliveredState;
    }

    public void setDeliveredState(boolean deliveredState) {
        this.deliveredState = deliveredState;
    }

    /**
     * The marked (starred) flag.
     */
    public boolean getFavoriteState() {
        return favoriteState;
    }

    public void setFavoriteState(boolean favoriteState) {
        this.favoriteState = favoriteState;
    }

    /**
     * The day tracking started; time 0 when none was given.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * The status text of the latest stored event, "" when none is stored.
     */
    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    /**
     * The stored flags a list row reads (the active flag above all): the parcel itself.
     */
    public Parcel getDetails() {
        return this;
    }
}
