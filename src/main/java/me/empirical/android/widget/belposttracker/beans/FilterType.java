package me.empirical.android.widget.belposttracker.beans;

import unnamed.StringResources;

/**
 * Which parcels the list shows, with the title the action bar shows for it.
 */
public enum FilterType {
    ALL(StringResources.parcelsSectionAll),
    MARKED(StringResources.parcelsSectionMarked),
    ACTIVE(StringResources.parcelsSectionActive),
    NEWSTATUS(StringResources.parcelsSectionNewStatusActionBar),
    DELIVERED(StringResources.parcelsSectionDelivered);

    private final int titleRes;

    FilterType(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
