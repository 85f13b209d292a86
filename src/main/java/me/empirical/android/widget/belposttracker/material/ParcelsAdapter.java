/*
 * RecyclerView adapter that renders one card per tracked parcel and wires the card's actions to
 * storage, widgets and navigation. The constructor copies the items into allParcels and
 * shownParcels, and binding reads only shownParcels. Each bind fills in the name, number, date, a
 * composed event line, an active or delivered icon with days since acceptance, an unread badge and
 * a star. The star toggles the marked flag, a tap on the card opens the status list, and the
 * overflow button opens a popup dispatched by menu item order. The listeners cast the host
 * activity to BelpostTrackerMainActivity.
 */
package me.empirical.android.widget.belposttracker.material;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelItem;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.AppNavigator;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.BaseParcelAdapter;
import unnamed.DrawableResources;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.MenuResources;
import unnamed.ParcelDatabase;
import unnamed.StringResources;

public class ParcelsAdapter extends BaseParcelAdapter {

	/**
	 * Caches the card's child views once per inflated layout, so rebinding a recycled card does
	 * not repeat the findViewById lookups.
	 */
	public static class ParcelViewHolder extends RecyclerView.ViewHolder {
		protected TextView titleName;
		protected TextView number;
		protected TextView statusTime;
		protected TextView event;

		protected View newStatusFrame;
		protected TextView newStatusCount;

		protected TextView daysAfterAccept;
		protected ImageView truckImage;
		protected ImageView markedImage;
		protected ImageButton overflowButton;
		protected View clickableItem;

		public ParcelViewHolder(View itemView) {
			super(itemView);
	
			titleName = (TextView) itemView.findViewById(IdResources.main_item_title_name);
			number = (TextView) itemView.findViewById(IdResources.main_item_number);
			statusTime = (TextView) itemView.findViewById(IdResources.main_item_status_time);
			event = (TextView) itemView.findViewById(IdResources.main_item_event);
			newStatusFrame = itemView.findViewById(IdResources.main_item_frame_new_status);
			newStatusCount = (TextView) itemView.findViewById(IdResources.main_item_count_new_statuses);
			daysAfterAccept = (TextView) itemView.findViewById(IdResources.main_item_days_after_accept);
			truckImage = (ImageView) itemView.findViewById(IdResources.main_item_truck_image);
			markedImage = (ImageView) itemView.findViewById(IdResources.main_item_marked);
			overflowButton = (ImageButton) itemView.findViewById(IdResources.main_item_overflow_button);
			clickableItem = itemView.findViewById(IdResources.innerClickableItem);
		}
	}

	/**
	 * Database handle taken once at class load and shared by every instance; clearNewStatus
	 * fetches its own handle from App instead.
	 */
	private static final ParcelDatabase store = App.getDatabase();
	private Activity activity;

	public ParcelsAdapter(List<ParcelItem> parcels, Activity activity) {
		// Both lists start as separate copies of the input, so shownParcels can be changed without
		// altering allParcels or the caller's list.
		allParcels = new ArrayList<ParcelItem>();
		allParcels.addAll(parcels);

		shownParcels = new ArrayList<ParcelItem>();
		shownParcels.addAll(parcels);

		this.activity = activity;
	}

	private void showItemMenu(final ParcelViewHolder holder, final ParcelItem parcel, final int position) {
		final PopupMenu popup = new PopupMenu(activity, holder.overflowButton);
        // The menu resource depends on unread events: popupmain when the parcel has any,
        // popupmain_readed when the count is zero.
        popup.getMenuInflater().inflate(parcel.getNewEventsCount() > 0 ? MenuResources.popupmain : MenuResources.popupmain_readed, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
				BelpostTrackerMainActivity activity = (BelpostTrackerMainActivity) ParcelsAdapter.this.activity;
				final String trackingNumber = parcel.getNumber();

				// Items are told apart by the order value set in the menu resource: 100 marks the
				// parcel read, 101 opens its configuration, 102 copies the number, and any other
				// order goes to handleMenuAction.
				if (item.getOrder() == 100) {
					// The in-memory count is zeroed first so that a later bind of this item hides
					// the badge; the number's notification is cancelled and the item is hidden in
					// this popup.
					parcel.setNewEventsCount(0);
					clearNewStatus(holder, trackingNumber);
					NotificationHelper.cancelNotification(trackingNumber, ParcelsAdapter.this.activity);
					item.setVisible(false);
				} else if (item.getOrder() == 101) {
					AppNavigator.showConfigurationParcel(activity, trackingNumber);
				} else if (item.getOrder() == 102) {
					AppNavigator.copyToClipboard(activity, trackingNumber);
				} else {
					handleMenuAction(activity, parcel);
				}
				return true;
			}
		});
        popup.show();
	}

	/**
	 * Marks the tracking number read in the store and redraws its widget unless the
	 * widget id equals ResourceIds.customIntervalValue. Then it hides the unread badge.
	 */
	private void clearNewStatus(ParcelViewHolder holder, String trackingNumber) {
		ParcelDatabase store = App.getDatabase();
		
		store.markTrackingRead(trackingNumber);

		Parcel p = store.getParcelByTrackingNumber(trackingNumber);
		if (p.getWidgetId() != ResourceIds.customIntervalValue) {
			WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, trackingNumber), activity, p.getWidgetId(), trackingNumber);
		}

		// The badge is hidden directly on the holder instead of by rebinding the row.
		holder.newStatusFrame.setVisibility(View.GONE);
		holder.newStatusCount.setText("");
	}

	@Override
	public ParcelsAdapter.ParcelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false because RecyclerView attaches item views itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.main_list_item_layout, parent, false);
		return new ParcelViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final ParcelViewHolder holder = (ParcelViewHolder) viewHolder;
		// position indexes shownParcels, not allParcels.
		final ParcelItem parcel = shownParcels.get(position);

		holder.titleName.setText(parcel.getName());
		holder.number.setText(parcel.getNumber());

		final String statusTimeText = DateFormatter.formatDate(parcel.getEventDate());
		holder.statusTime.setText(statusTimeText);

		String prepatchFreshInfo = getStatusText(parcel, activity, store);
		final String event = getEventText(parcel.getPlace());

		// Two marker values from getStatusText and one from getEventText replace the event text.
		// NOT_FOUND_ITEM shows the not-found string, and NON_EXISTED_ITEM from either source shows
		// the loading string. Both clear the time.
		if (!"NOT_FOUND_ITEM".equals(prepatchFreshInfo) && !"NON_EXISTED_ITEM".equals(prepatchFreshInfo) && !"NON_EXISTED_ITEM".equals(event)) {
			// Example: status "Accepted" and event "Minsk" give "Accepted. Minsk"; if either one
			// is empty, the other is shown alone with no separator.
			if (prepatchFreshInfo.length() > 0 && event.length() > 0) {
				holder.event.setText(prepatchFreshInfo + ". " + event);
			} else {
				holder.event.setText(prepatchFreshInfo + event);
			}
			holder.statusTime.setText(statusTimeText);
		} else if ("NOT_FOUND_ITEM".equals(prepatchFreshInfo)) {
			holder.event.setText(App.getContext().getResources().getString(StringResources.statusMainListNotFound));
			holder.statusTime.setText("");
		} else {
			holder.event.setText(App.getContext().getResources().getString(StringResources.statusLoading));
			holder.statusTime.setText("");
		}

		// Truck image
		if (parcel.isActive()) {
			// The number is set first and then replaced by "?" when negative; otherwise 0 to 30
			// days is coloured white and anything above 30 yellow.
			final Integer daysAfterAccept = parcel.getDaysAfterAccept();
			holder.truckImage.setImageResource(DrawableResources.track_active);
			holder.daysAfterAccept.setText(Integer.toString(daysAfterAccept));
			if (daysAfterAccept < 0) {
				holder.daysAfterAccept.setText("?");
			} else if (daysAfterAccept <= 30) {
				holder.daysAfterAccept.setTextColor(Color.WHITE);
			} else {
				holder.daysAfterAccept.setTextColor(Color.YELLOW);
			}
		} else {
			holder.truckImage.setImageResource(DrawableResources.delivered_item);
			holder.daysAfterAccept.setText("");
		}

		// New changes frame
		if (parcel.getNewEventsCount() > 0) {
			holder.newStatusFrame.setVisibility(View.VISIBLE);
			holder.newStatusCount.setText(Integer.toString(parcel.getNewEventsCount()));
		} else {
			holder.newStatusFrame.setVisibility(View.GONE);
			holder.newStatusCount.setText("");
		}

		// Star image
		if (parcel.isMarked()) {
			holder.markedImage.setImageResource(DrawableResources.star_icon_on);
		} else {
			holder.markedImage.setImageResource(DrawableResources.star_icon_off);
		}

		final BelpostTrackerMainActivity mainActivity = (BelpostTrackerMainActivity) activity;

		// The listeners capture this bind's holder and parcel and are replaced on every rebind, so
		// each one acts on the item currently shown.
		holder.markedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.onUserAction(activity);

				// Reads the flag from the item rather than from the icon, then flips the item, the
				// icon and the stored value together; the store receives 1 for marked and 0 for
				// unmarked.
				if (!parcel.isMarked()) {
					parcel.setMarked(true);
					holder.markedImage.setImageResource(DrawableResources.star_icon_on);
					store.setMarked(parcel.getNumber(), 1);
				} else {
					parcel.setMarked(false);
					holder.markedImage.setImageResource(DrawableResources.star_icon_off);
					store.setMarked(parcel.getNumber(), 0);
				}
			}
		});

		holder.clickableItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Each step is checked because the activity may have no focused view or window
				// token; the keyboard is hidden only when both exist and the service is available.
				if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null && imm != null) {
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				AppNavigator.showStatuses(mainActivity, parcel.getNumber());
			}
		});

		holder.overflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemMenu(holder, parcel, position);
			}
		});
	}

}
