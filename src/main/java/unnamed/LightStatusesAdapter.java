/*
 * Binds a parcel's statuses, held in a list shared with the caller, to recycled rows. A tap on an
 * unread row writes to the shared ParcelDatabase, may redraw the parcel's widget, and changes the
 * row in place. A null list counts as empty, and setItems swaps the list and redraws every row.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

/**
 * The statuses of one parcel in the light design: a date line and "event. place". Unread
 * statuses are highlighted and become read when tapped.
 */
public class LightStatusesAdapter extends BaseStatusesAdapter {

    /**
     * Looks up the three views once per inflated row, so binding a recycled row needs no further
     * searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView eventDate;
        protected TextView eventStatusPlusPlace;
        protected View innerClickableItem;

        public ViewHolder(View view) {
            super(view);
            eventDate = (TextView) view.findViewById(IdResources.eventDate);
            eventStatusPlusPlace = (TextView) view.findViewById(IdResources.eventStatusPlusPlace);
            innerClickableItem = view.findViewById(IdResources.innerClickableItem);
        }
    }

    /**
     * Read once from App when the class initializes, and shared by every instance.
     */
    private static final ParcelDatabase store = App.getDatabase();
    private List<ParcelStatus> statuses;
    private Activity activity;
    private String parcelNumber;

    public LightStatusesAdapter(List<ParcelStatus> statuses, Activity activity, String parcelNumber) {
        this.statuses = statuses;
        this.activity = activity;
        this.parcelNumber = parcelNumber;
    }

    @Override
    public int getItemCount() {
        return statuses != null ? statuses.size() : 0;
    }

    @Override
    public void setItems(List<ParcelStatus> items) {
        statuses = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.light_statuses_list_item_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final ParcelStatus status = statuses.get(position);

        holder.eventDate.setText(DateFormatter.formatDate(status.getDate()));
        // Missing text counts as empty, and the separator appears only when both parts are
        // non-empty: event "Sorted" with place " Hub 2 " gives "Sorted. Hub 2"; an empty place
        // gives just "Sorted".
        String event = status.getStatus() != null ? status.getStatus() : "";
        String place = status.getDescription() != null ? status.getDescription().trim() : "";
        holder.eventStatusPlusPlace.setText((event.length() > 0 && place.length() > 0) ? event + ". " + place : event + place);

        if (status.getNewCount() > 0) {
            holder.innerClickableItem.setBackgroundColor(ContextCompat.getColor(activity, ColorResources.new_status_color));
            holder.innerClickableItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parcel list reloads when it shows again, so its unread counts catch up.
                    App.setRefreshState(1);
                    ListParcelsNewViewFragment.reloadOnResume = true;

                    // The database update matches on code, date and status text, so every stored
                    // row with those three values turns read; the in-memory status is reset
                    // separately below so that a later rebind shows it as read.
                    store.markStatusRead(status, parcelNumber);
                    Parcel parcel = store.getParcelByTrackingNumber(parcelNumber);
                    // The parcel is read again to get its current widget id; only an id other than
                    // ResourceIds.customIntervalValue leads to a redraw with the parcel's saved
                    // preferences.
                    if (parcel.getWidgetId() != ResourceIds.customIntervalValue) {
                        WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, parcelNumber), activity,
                                parcel.getWidgetId(), parcelNumber);
                    }
                    status.setNewCount(0);

                    holder.innerClickableItem.setBackgroundColor(Color.TRANSPARENT);
                    // Clearing the listener makes another tap on this row do nothing until the row
                    // is bound as unread again.
                    holder.innerClickableItem.setOnClickListener(null);
                }
            });
        } else {
            // Rows are recycled, so a read row clears what an unread one set.
            holder.innerClickableItem.setBackgroundColor(Color.TRANSPARENT);
            holder.innerClickableItem.setOnClickListener(null);
        }
    }
}
