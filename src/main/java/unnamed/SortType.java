package unnamed;

import java.util.Comparator;

import me.empirical.android.widget.belposttracker.beans.Parcel2;

/**
 * How the parcel list is ordered. The key is what the preferences store; it is the constant's
 * name, so SortType.valueOf reads it too. The order of the constants is the order of the sortTypes
 * array that the sort dialog shows.
 */
public enum SortType implements SettingsListener {

    EVENT_DATE(new Comparator<Parcel2>() {
        @Override
        public int compare(Parcel2 a, Parcel2 b) {
            return a.getEventDate().compareTo(b.getEventDate());
        }
    }),
    NAME(new Comparator<Parcel2>() {
        @Override
        public int compare(Parcel2 a, Parcel2 b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }),
    TRACKING_NUMBER(new Comparator<Parcel2>() {
        @Override
        public int compare(Parcel2 a, Parcel2 b) {
            return a.getNumber().compareToIgnoreCase(b.getNumber());
        }
    }),
    TRACKING_DAYS(new Comparator<Parcel2>() {
        @Override
        public int compare(Parcel2 a, Parcel2 b) {
            return Integer.compare(a.getDaysAfterAccept(), b.getDaysAfterAccept());
        }
    }),
    /**
     * No comparator: the list comes in reversed database order, the last added first.
     */
    ADDED(null);

    private final Comparator<Parcel2> comparator;

    SortType(Comparator<Parcel2> comparator) {
        this.comparator = comparator;
    }

    public String getKey() {
        return name();
    }

    /**
     * Null means reversed database order.
     */
    public Comparator<Parcel2> getComparator() {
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
