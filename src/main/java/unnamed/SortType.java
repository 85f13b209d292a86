package unnamed;

import java.util.Comparator;

import me.empirical.android.widget.belposttracker.beans.ParcelItem;

/**
 * How the parcel list is ordered. The key is what the preferences store; it is the constant's
 * name, so SortType.valueOf reads it too. The order of the constants is the order of the sortTypes
 * array that the sort dialog shows.
 */
public enum SortType implements SettingsListener {

    EVENT_DATE(new Comparator<ParcelItem>() {
        @Override
        public int compare(ParcelItem a, ParcelItem b) {
            return a.getEventDate().compareTo(b.getEventDate());
        }
    }),
    NAME(new Comparator<ParcelItem>() {
        @Override
        public int compare(ParcelItem a, ParcelItem b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }),
    TRACKING_NUMBER(new Comparator<ParcelItem>() {
        @Override
        public int compare(ParcelItem a, ParcelItem b) {
            return a.getNumber().compareToIgnoreCase(b.getNumber());
        }
    }),
    TRACKING_DAYS(new Comparator<ParcelItem>() {
        @Override
        public int compare(ParcelItem a, ParcelItem b) {
            return Integer.compare(a.getDaysAfterAccept(), b.getDaysAfterAccept());
        }
    }),
    /**
     * No comparator: the list comes in reversed database order, the last added first.
     */
    ADDED(null);

    private final Comparator<ParcelItem> comparator;

    SortType(Comparator<ParcelItem> comparator) {
        this.comparator = comparator;
    }

    public String getKey() {
        return name();
    }

    /**
     * Null means reversed database order.
     */
    public Comparator<ParcelItem> getComparator() {
        return comparator;
    }

    /**
     * An unknown or null key gives EVENT_DATE, the default sort.
     */
    public static SortType fromKey(String key) {
        for (SortType type : values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return EVENT_DATE;
    }
}
