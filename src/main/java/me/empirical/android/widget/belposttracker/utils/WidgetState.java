package me.empirical.android.widget.belposttracker.utils;

public class WidgetState {

    /**
     * The widget id of a parcel added in the app: the "no widget" marker.
     */
    public static int widgetId = ResourceIds.customIntervalValue;
}
