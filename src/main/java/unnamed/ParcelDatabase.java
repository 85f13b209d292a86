/*
 * Keeps parcels and their status history in two SQLite tables that are linked only by
 * tracking_code text; deleteParcel removes only the parcel row, and its statuses go only through
 * deleteParcelStatuses. Every parcel read goes through queryParcels, which appends the caller's
 * WHERE fragment to one shared SELECT and maps each row into a Parcel that carries its latest
 * status text. Status reads and writes go straight to the statuses table. Each call opens the
 * helper's database itself.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.utils.WidgetState;

/**
 * The parcels and their statuses in SQLite. Rows come back in the order they were stored. A parcel
 * asked for by a code or widget id that no row has comes back as an empty Parcel.
 */
public class ParcelDatabase extends SQLiteOpenHelper {

    private static final String PARCELS = "parcels";
    private static final String STATUSES = "statuses";

    /**
     * Every parcel column, and the status text of the parcel's latest event.
     */
    private static final String SELECT_PARCELS = "SELECT p.*, (SELECT s.status FROM " + STATUSES
            + " s WHERE s.tracking_code = p.tracking_code ORDER BY s.date DESC, s._id DESC LIMIT 1)"
            + " AS last_status FROM " + PARCELS + " p";

    public ParcelDatabase(Context context) {
        // SQLiteOpenHelper runs onCreate only for a new parcels.db file and onUpgrade only when
        // this version number rises.
        super(context, "parcels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are stored as INTEGER 0 or 1 and dates as epoch milliseconds, matching how
        // addParcel writes them and queryParcels reads them.
        db.execSQL("CREATE TABLE " + PARCELS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " tracking_code TEXT, name TEXT, update_period INTEGER, widget_id INTEGER,"
                + " active INTEGER, marked INTEGER, start_date INTEGER, position INTEGER,"
                + " archived INTEGER)");
        // Each status refers to its parcel by tracking_code text alone; _id grows with every
        // insert, which gives the insertion order that the reads sort by.
        db.execSQL("CREATE TABLE " + STATUSES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " tracking_code TEXT, date INTEGER, status TEXT, description TEXT, unread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Parcel> getAllParcels() {
        // An empty fragment selects every row; any other fragment must begin with a space because
        // it is appended directly after the table alias.
        return queryParcels("", new String[0]);
    }

    public List<Parcel> getActiveParcels() {
        return queryParcels(" WHERE p.active = 1", new String[0]);
    }

    public List<Parcel> getDeliveredParcels() {
        return queryParcels(" WHERE p.active = 0", new String[0]);
    }

    public List<Parcel> getMarkedParcels() {
        return queryParcels(" WHERE p.marked = 1", new String[0]);
    }

    /**
     * Parcels with at least one unread status.
     */
    public List<Parcel> getNewStatusParcels() {
        // EXISTS is true once any unread status matches, so each parcel appears once however many
        // unread statuses it has.
        return queryParcels(" WHERE EXISTS (SELECT 1 FROM " + STATUSES
                + " s WHERE s.tracking_code = p.tracking_code AND s.unread = 1)", new String[0]);
    }

    public Parcel getParcelByTrackingNumber(String trackingCode) {
        // The code is bound as a parameter, not spliced into the SQL; if several rows share the
        // code, the one stored first is returned.
        return firstOrEmpty(queryParcels(" WHERE p.tracking_code = ?", new String[]{trackingCode}));
    }

    public Parcel getParcelByWidgetId(int widgetId) {
        // The id is bound as text, and SQLite converts it to a number for comparison against the
        // INTEGER column, so "7" matches 7.
        return firstOrEmpty(queryParcels(" WHERE p.widget_id = ?", new String[]{Integer.toString(widgetId)}));
    }

    public void addParcel(Parcel parcel) {
        ContentValues values = new ContentValues();
        values.put("tracking_code", parcel.getTrackingCode());
        values.put("name", parcel.getName());
        values.put("update_period", parcel.getUpdatePeriod());
        values.put("widget_id", parcel.getWidgetId());
        // queryParcels reads active back with == 1 into setDeliveredState, so this flag
        // round-trips unchanged.
        values.put("active", parcel.getDeliveredState() ? 1 : 0);
        values.put("marked", parcel.getFavoriteState() ? 1 : 0);
        // getStartDate must not be null here.
        values.put("start_date", parcel.getStartDate().getTime());
        values.put("position", parcel.getPosition());
        values.put("archived", parcel.isArchived() ? 1 : 0);
        getWritableDatabase().insert(PARCELS, null, values);
    }

    public void deleteParcel(String trackingCode) {
        getWritableDatabase().delete(PARCELS, "tracking_code = ?", new String[]{trackingCode});
    }

    public void setWidgetId(String trackingCode, int widgetId) {
        updateParcel(trackingCode, "widget_id", widgetId);
    }

    /**
     * Unlinks the parcel from its widget.
     */
    public void clearWidgetId(String trackingCode) {
        // Writes the value of WidgetState.widgetId rather than NULL, so getParcelByWidgetId for
        // that same value matches any parcel unlinked this way.
        updateParcel(trackingCode, "widget_id", WidgetState.widgetId);
    }

    /**
     * 1 marks (stars) the parcel, 0 unmarks it.
     */
    public void setMarked(String trackingCode, int marked) {
        updateParcel(trackingCode, "marked", marked);
    }

    /**
     * The active flag: 1 in transit, 0 delivered.
     */
    public void setDeliveredState(String trackingCode, int active) {
        updateParcel(trackingCode, "active", active);
    }

    /**
     * Empties both tables.
     */
    public void resetTables() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row; the table definitions and the AUTOINCREMENT
        // counters remain.
        db.delete(PARCELS, null, null);
        db.delete(STATUSES, null, null);
    }

    /**
     * Stores the status as unread.
     */
    public void insertParcelStatus(ParcelStatus status, String trackingCode) {
        ContentValues values = new ContentValues();
        values.put("tracking_code", trackingCode);
        // markStatusRead and getEvent later compare this value in milliseconds, so their dates
        // must match it exactly.
        values.put("date", status.getDate().getTime());
        values.put("status", status.getStatus());
        values.put("description", status.getDescription());
        values.put("unread", 1);
        getWritableDatabase().insert(STATUSES, null, values);
    }

    /**
     * The statuses of the parcel in the order they were stored, each with its read state.
     */
    public List<ParcelStatus> getStatuses(String trackingCode) {
        List<ParcelStatus> statuses = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT date, status, description, unread FROM "
                + STATUSES + " WHERE tracking_code = ? ORDER BY _id", new String[]{trackingCode});
        try {
            while (cursor.moveToNext()) {
                ParcelStatus status = new ParcelStatus(new Date(cursor.getLong(0)), cursor.getString(1),
                        cursor.getString(2));
                // unread holds only 0 or 1 from this class's writes, so each status gets a
                // newCount of 0 or 1.
                status.setNewCount(cursor.getInt(3));
                statuses.add(status);
            }
        } finally {
            cursor.close();
        }
        return statuses;
    }

    public void deleteParcelStatuses(String trackingCode) {
        getWritableDatabase().delete(STATUSES, "tracking_code = ?", new String[]{trackingCode});
    }

    /**
     * The status text of the parcel's event at that date, "" when none is stored.
     */
    public String getEvent(String trackingCode, Date date) {
        // When two stored statuses share the date, DESC with LIMIT 1 picks the one inserted last.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT status FROM " + STATUSES
                        + " WHERE tracking_code = ? AND date = ? ORDER BY _id DESC LIMIT 1",
                new String[]{trackingCode, Long.toString(date.getTime())});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * The number of unread statuses of the parcel.
     */
    public int countNewStatuses(String trackingCode) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + STATUSES
                + " WHERE tracking_code = ? AND unread = 1", new String[]{trackingCode});
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst needs no check; a code with
            // no statuses gives 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks every status of the parcel read.
     */
    public void markTrackingRead(String trackingCode) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        getWritableDatabase().update(STATUSES, values, "tracking_code = ?", new String[]{trackingCode});
    }

    /**
     * Marks the stored copy of this status (same date and status text) read.
     */
    public void markStatusRead(ParcelStatus status, String trackingCode) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // Rows with the same code, date and text all turn read together.
        getWritableDatabase().update(STATUSES, values, "tracking_code = ? AND date = ? AND status = ?",
                new String[]{trackingCode, Long.toString(status.getDate().getTime()), status.getStatus()});
    }

    private void updateParcel(String trackingCode, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates every row with the code; a code with no row changes nothing and raises no error.
        getWritableDatabase().update(PARCELS, values, "tracking_code = ?", new String[]{trackingCode});
    }

    private List<Parcel> queryParcels(String where, String[] args) {
        List<Parcel> parcels = new ArrayList<>();
        // ORDER BY is appended after the caller's fragment, so a fragment must not carry its own
        // ORDER BY or LIMIT.
        Cursor cursor = getReadableDatabase().rawQuery(SELECT_PARCELS + where + " ORDER BY p._id", args);
        try {
            while (cursor.moveToNext()) {
                Parcel parcel = new Parcel();
                parcel.setTrackingCode(cursor.getString(cursor.getColumnIndex("tracking_code")));
                parcel.setName(cursor.getString(cursor.getColumnIndex("name")));
                parcel.setUpdatePeriod(cursor.getInt(cursor.getColumnIndex("update_period")));
                parcel.setWidgetId(cursor.getInt(cursor.getColumnIndex("widget_id")));
                parcel.setDeliveredState(cursor.getInt(cursor.getColumnIndex("active")) == 1);
                parcel.setFavoriteState(cursor.getInt(cursor.getColumnIndex("marked")) == 1);
                parcel.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("start_date"))));
                parcel.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                parcel.setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                int lastStatus = cursor.getColumnIndex("last_status");
                // The scalar subquery gives NULL for a parcel with no statuses, and that NULL
                // becomes "".
                parcel.setLastStatus(cursor.isNull(lastStatus) ? "" : cursor.getString(lastStatus));
                parcels.add(parcel);
            }
        } finally {
            cursor.close();
        }
        return parcels;
    }

    private static Parcel firstOrEmpty(List<Parcel> parcels) {
        // A miss never returns null, so a caller can tell a miss only from the Parcel's fields.
        return parcels.isEmpty() ? new Parcel() : parcels.get(0);
    }
}
