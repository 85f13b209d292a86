package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.empirical.android.widget.belposttracker.beans.ParcelItem;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.logic.DeleteTrackingTask;

/**
 * Base of both parcel lists. It keeps every parcel in allParcels and the rows on screen in
 * shownParcels; the search filter picks shownParcels from allParcels by name or number.
 */
public abstract class BaseParcelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    protected List<ParcelItem> allParcels = new ArrayList<>();
    protected List<ParcelItem> shownParcels = new ArrayList<>();

    /**
     * One filter for the adapter, so each new query's result replaces the last one.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ParcelItem> found = new ArrayList<>();
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            for (ParcelItem parcel : allParcels) {
                if (query.length() == 0
                        || parcel.getName().toLowerCase(Locale.getDefault()).contains(query)
                        || parcel.getNumber().toLowerCase(Locale.getDefault()).contains(query)) {
                    found.add(parcel);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownParcels = (List<ParcelItem>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return shownParcels.size();
    }

    /**
     * Shows a newly loaded list in full.
     */
    public void setParcels(List<ParcelItem> parcels) {
        allParcels = new ArrayList<>(parcels);
        shownParcels = new ArrayList<>(parcels);
        notifyDataSetChanged();
    }

    /**
     * The parcel's last status as stored by the last update: "NOT_FOUND_ITEM" when the server
     * knows no such parcel, "NON_EXISTED_ITEM" while nothing has been loaded yet, the stored
     * event of that date for a status without a fixed text, else the status's own text.
     */
    protected String getStatusText(ParcelItem parcel, Context context, ParcelDatabase store) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParcelStatusType status = ParcelStatusType.fromCode(prefs.getInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_"
                + parcel.getNumber(), ParcelStatusType.LOADING.getCode()));
        if (ParcelStatusType.NOTHING_FOUND.equals(status)) {
            return "NOT_FOUND_ITEM";
        }
        if (ParcelStatusType.LOADING.equals(status)) {
            return "NON_EXISTED_ITEM";
        }
        if (ParcelStatusType.NOT_SPECIFIED.equals(status)) {
            return store.getEvent(parcel.getNumber(), parcel.getEventDate());
        }
        return context.getResources().getString(status.getTextResId());
    }

    /**
     * The place of the last event, or "NON_EXISTED_ITEM" when there is none stored.
     */
    protected String getEventText(String place) {
        return place == null ? "NON_EXISTED_ITEM" : place.trim();
    }

    /**
     * The row menu's remove action: after the user confirms, deletes the parcel with its
     * statuses, preferences and widget, and drops its row.
     */
    protected void handleMenuAction(final Activity activity, final ParcelItem parcel) {
        String message = activity.getResources().getString(StringResources.deleteParcelMessage)
                + " " + parcel.getName() + " (" + parcel.getNumber() + ")?";
        new AlertDialog.Builder(activity)
                .setTitle(StringResources.deleteParcelTitle)
                .setMessage(message)
                .setPositiveButton(StringResources.deleteButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTrackingTask().execute(activity, parcel.getNumber());
                        allParcels.remove(parcel);
                        shownParcels.remove(parcel);
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(StringResources.deleteButtonCancel, null)
                .show();
    }
}
