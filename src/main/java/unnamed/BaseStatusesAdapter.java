package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.ParcelStatus;

/**
 * Base of the statuses lists, so the statuses screen can swap the list of either design.
 */
public abstract class BaseStatusesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaces the shown statuses and redraws the list.
     */
    public abstract void setItems(List<ParcelStatus> items);
}
