/*
 * RecyclerView adapter listing the status history of one parcel, identified by parcelNumber. Each
 * row splits a UTC-formatted date into month, weekday and day, and shows the status text, an
 * optional place line, and a time line only when AppFlags is enabled. Rows with unread events get
 * a highlight colour and a click listener. The listener marks the status read in the database,
 * refreshes the parcel's widget and flags the parcel list for reload; other rows get neither.
 * setItems swaps the whole list and redraws it.
 */
package me.empirical.android.widget.belposttracker.material;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.utils.AppFlags;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.BaseStatusesAdapter;
import unnamed.ColorResources;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.ParcelDatabase;

public class StatusesAdapter extends BaseStatusesAdapter {

	public static class StatusViewHolder extends RecyclerView.ViewHolder {
		protected TextView dayName;
		protected TextView dayOfMonth;
		protected TextView monthName;
		protected TextView event;
		protected TextView place;
		protected TextView time;
		protected View clickableItem;
		protected MaterialCustomRippleLayout rippleLayout;

		public StatusViewHolder(View itemView) {
			super(itemView);
			clickableItem = itemView.findViewById(IdResources.innerClickableItem);

			// rippleLayout is looked up only on API 14 and later, so it stays null on older
			// devices, and every use below repeats the same version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				rippleLayout = (MaterialCustomRippleLayout) itemView.findViewById(IdResources.materialInnerClickableItem);
			}

			dayName = (TextView) itemView.findViewById(IdResources.card_statuses_inner_day_name);
			dayOfMonth = (TextView) itemView.findViewById(IdResources.card_statuses_inner_day_of_month);
			monthName = (TextView) itemView.findViewById(IdResources.card_statuses_inner_month_name);
			event = (TextView) itemView.findViewById(IdResources.card_statuses_inner_event);
			place = (TextView) itemView.findViewById(IdResources.card_statuses_inner_place);
			time = (TextView) itemView.findViewById(IdResources.card_statuses_inner_time);
		}
	}

	private List<ParcelStatus> statuses;
	private Activity activity;
	private String parcelNumber;

	private static final ParcelDatabase store = App.getDatabase();

	/**
	 * The pattern "MMM E d" yields three space-separated tokens (month, weekday, day), which
	 * onBindViewHolder splits apart; the instance is static and shared by all adapters.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM E d", Locale.getDefault());

	static {
		// Formatting in UTC means the displayed day comes from the UTC calendar date, not from the
		// device's time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public StatusesAdapter(final List<ParcelStatus> statuses, Activity activity, final String parcelNumber) {
		this.statuses = statuses;
		this.activity = activity;
		this.parcelNumber = parcelNumber;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty instead of throwing.
		return statuses != null ? statuses.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final StatusViewHolder holder = (StatusViewHolder) viewHolder;
		final ParcelStatus status = statuses.get(position);
		final Date date = status.getDate();

		// A null date or the epoch value 0 is treated as having no date, and all three date fields
		// are cleared.
		if (date == null || date.getTime() == 0) {
			holder.dayName.setText("");
			holder.monthName.setText("");
			holder.dayOfMonth.setText("");
		} else {
			final String formattedDate = dateFormat.format(date);
			final String[] dateParts = formattedDate.split(" ");

			// Example: "Mar Tue 5" gives monthName "Mar", dayName "Tue" and dayOfMonth "5"; any
			// other token count clears the fields.
			if (dateParts.length == 3) {
				holder.dayName.setText(dateParts[1]);
				holder.dayOfMonth.setText(dateParts[2]);
				holder.monthName.setText(dateParts[0]);
			} else {
				holder.dayName.setText("");
				holder.monthName.setText("");
				holder.dayOfMonth.setText("");
			}
		}

		if (status.getStatus() != null) {
			holder.event.setText(status.getStatus());
		} else {
			holder.event.setText("");
		}

		// The place row is hidden for a null or empty description and made visible otherwise,
		// which undoes state left by a recycled row.
		if (status.getDescription() == null || status.getDescription().length() <= 0) {
			holder.place.setVisibility(View.GONE);
		} else {
			holder.place.setVisibility(View.VISIBLE);
			holder.place.setText(status.getDescription());
		}
		
		final String timeText = DateFormatter.formatTime(activity, date);
		// The time row appears only when AppFlags is enabled and formatTime returns non-empty
		// text.
		if (AppFlags.isEnabled() && timeText != null && timeText.length() > 0) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(timeText);
		} else {
			holder.time.setVisibility(View.GONE);
		}

		if (status.getNewCount() > 0) {
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets App's refresh state to 1 and the fragment's static reloadOnResume flag
					// before touching the database.
					App.setRefreshState(1);
					ListParcelsNewViewFragment.reloadOnResume = true;
					
					// Marks the status read and redraws the parcel's widget unless the widget id
					// equals ResourceIds.customIntervalValue. It then drops the highlight and
					// listener, so a second tap does nothing.
					store.markStatusRead(status, parcelNumber);

					Parcel p = store.getParcelByTrackingNumber(parcelNumber);
					if (p.getWidgetId() != ResourceIds.customIntervalValue) {
						WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, parcelNumber), activity, p.getWidgetId(), parcelNumber);
					}
					// Zeroing the in-memory count makes a later rebind of this row take the plain
					// branch.
					status.setNewCount(0);
					
					holder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
					holder.clickableItem.setOnClickListener(null);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.rippleLayout.interceptTouchEvents = false;
					}
				}
			};

			holder.clickableItem.setOnClickListener(listener);

			final int color = ContextCompat.getColor(activity, ColorResources.new_status_color);
			holder.clickableItem.setBackgroundColor(color);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Highlighted rows turn on interception in the ripple layout; the click listener
				// turns it off again once the row is read.
				holder.rippleLayout.interceptTouchEvents = true;
			}
		} else {
			// Every property set in the unread branch is reset here, because a recycled holder may
			// still carry the highlight, listener and intercept flag of an earlier unread row.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				holder.rippleLayout.interceptTouchEvents = false;
			}
			holder.clickableItem.setOnClickListener(null);
			holder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void setItems(List<ParcelStatus> newStatuses) {
		statuses = newStatuses;
		// Stores the new list reference without copying it, and redraws every row because no
		// per-item change is computed.
		notifyDataSetChanged();
	}

	@Override
	public StatusesAdapter.StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.statuses_list_item_layout, parent, false);
		return new StatusViewHolder(itemView);
	}

}
