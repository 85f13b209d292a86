/*
 * RecyclerView adapter that shows parcels as list rows. The constructor copies the data into
 * allParcels and shownParcels, and getItemCount and onBindViewHolder read only shownParcels. Each
 * bound row gets click handlers that toggle and store the star mark, call
 * AppNavigator.showStatuses, or open a popup menu. Menu actions are chosen by item order, and the
 * mark-read action goes through updateWidget to store the read state and clear the row highlight.
 * The handlers cast the activity to BelpostTrackerMainActivity, so the activity passed in must be
 * of that type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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

public class ParcelListAdapter extends BaseParcelAdapter {
    /**
     * The host activity supplies resources, system services and popup menus, and it is also the
     * navigation target once cast to BelpostTrackerMainActivity.
     */
    private Activity activity;
    /**
     * Set once, when the class is initialized, and used for status text and mark toggles;
     * updateWidget looks the database up again through App.getDatabase.
     */
    private static final ParcelDatabase store = App.getDatabase();

    /**
     * Holds the row's views, found once when the row is created, so that each bind does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView daysCircle;
        protected TextView namePlusNumber;
        protected TextView eventDate;
        protected TextView eventStatusPlusPlace;
        protected TextView daysAfterAccept;
        protected ImageButton overflowButton;
        protected ImageView markedIcon;
        protected View innerClickableItem;
        public ViewHolder(View view)
        {
            super(view);
            daysCircle = (ImageView)view.findViewById(IdResources.daysCircle);
            namePlusNumber = (TextView)view.findViewById(IdResources.namePlusNumber);
            eventDate = (TextView)view.findViewById(IdResources.eventDate);
            eventStatusPlusPlace = (TextView)view.findViewById(IdResources.eventStatusPlusPlace);
            daysAfterAccept = (TextView)view.findViewById(IdResources.daysAfterAccept);
            markedIcon = (ImageView)view.findViewById(IdResources.main_item_marked);
            overflowButton = (ImageButton)view.findViewById(IdResources.main_item_overflow_button);
            innerClickableItem = view.findViewById(IdResources.innerClickableItem);
        }
    }
    /**
     * Both lists are new copies of parcelsData, so later changes to the caller's list don't show
     * here; the ParcelItem objects themselves are shared.
     */
    public ParcelListAdapter(List<ParcelItem> parcelsData, Activity activity)
    {
        allParcels = new ArrayList<>();
        allParcels.addAll(parcelsData);
        shownParcels = new ArrayList<>();
        shownParcels.addAll(parcelsData);
        this.activity = activity;
    }
    /**
     * Anchors the popup to the row's overflow button. Parcels with new events get the popupmain
     * menu and the rest get popupmain_readed.
     */
    private void showItemMenu(ViewHolder holder, final ParcelItem parcel, final int position)
    {
        android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(activity, holder.overflowButton);
        if (parcel.getNewEventsCount() > 0)
            popupMenu.getMenuInflater().inflate(MenuResources.popupmain, popupMenu.getMenu());
        else
            popupMenu.getMenuInflater().inflate(MenuResources.popupmain_readed, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BelpostTrackerMainActivity mainActivity = (BelpostTrackerMainActivity) activity;
                final String trackingNumber = parcel.getNumber();
                // Menu items are told apart by their order value.
                if (item.getOrder() == 100)
                {
                    // Order 100 resets the unread count in memory, stores the read state and
                    // refreshes the widget through updateWidget, cancels the notification and
                    // hides this menu item.
                    parcel.setNewEventsCount(0);
                    updateWidget(holder, trackingNumber);
                    NotificationHelper.cancelNotification(trackingNumber, activity);
                    item.setVisible(false);
                }
                else if (item.getOrder() == 101)
                    AppNavigator.showConfigurationParcel(mainActivity, trackingNumber);
                else if (item.getOrder() == 102)
                {
                    AppNavigator.copyToClipboard(mainActivity, trackingNumber);
                }
                else
                {
                    // Any order other than 100, 101 or 102 is passed to handleMenuAction with the
                    // parcel.
                    handleMenuAction(mainActivity, parcel);
                }
                // Returning true reports the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }
    /**
     * Marks the tracking number as read in the database. It then refreshes the widget unless the
     * stored widget id equals ResourceIds.customIntervalValue, and clears the row's highlight.
     */
    private void updateWidget(ViewHolder holder, String trackingNumber)
    {
        ParcelDatabase store = App.getDatabase();
        store.markTrackingRead(trackingNumber);
        Parcel parcelEx = store.getParcelByTrackingNumber(trackingNumber);
        if (parcelEx.getWidgetId() != ResourceIds.customIntervalValue) {
            WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, trackingNumber), activity, parcelEx.getWidgetId(), trackingNumber);
        }
        // Removes the light blue background that onBindViewHolder sets for parcels with new
        // events.
        holder.innerClickableItem.setBackgroundColor(Color.TRANSPARENT);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.main_light_list_item_layout, parent, false);
        return new ViewHolder(itemView);
    }
    @Override
    public int getItemCount() {
        return shownParcels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder)viewHolder;
        // position indexes shownParcels, not allParcels.
        final ParcelItem parcel = shownParcels.get(position);
        // For example, name "Shoes" and number "AB123" give "Shoes (AB123) ".
        String namePlusNumberText = parcel.getName() + " (" + parcel.getNumber() + ") ";
        holder.namePlusNumber.setText(namePlusNumberText);
        String eventDateText =  DateFormatter.formatDate(
                parcel.getEventDate());
        holder.eventDate.setText(eventDateText);
        String eventStatus = getStatusText(parcel, activity, store);
        String eventPlace = getEventText(parcel.getPlace());
        // The "NOT_FOUND_ITEM" marker shows a fixed message and blanks the date that was set just
        // above.
        if ("NOT_FOUND_ITEM".equals(eventStatus))
        {
            String resultText = App.getContext().getResources().getString(StringResources.statusMainListNotFound);
            holder.eventStatusPlusPlace.setText(resultText);
            holder.eventDate.setText("");
        }
        else
        {
            String resultText = "";
            // If either the status or the place is the "NON_EXISTED_ITEM" marker, the loading text
            // is shown instead.
            if ("NON_EXISTED_ITEM".equals(eventStatus) || "NON_EXISTED_ITEM".equals(eventPlace))
                resultText = App.getContext().getResources().getString(StringResources.statusLoading);
            else
                resultText = ((eventStatus.length() > 0 && eventPlace.length() > 0) ? eventStatus + ". " : eventStatus) + eventPlace;
            holder.eventStatusPlusPlace.setText(resultText);
        }

        // Light blue marks parcels with new events, both on the circle and on the row background;
        // gray is the circle color otherwise.
        int light_blue = ContextCompat.getColor(activity, ColorResources.new_status_color);
        int gray = ContextCompat.getColor(activity, ColorResources.drawer_background);

        if (parcel.isActive()) {
            // mutate() gives this row its own copy, so its color does not change the other rows.
            Drawable daysCircleIcon = activity.getResources().getDrawable(DrawableResources.days_light).mutate();
            // Clears any delivered icon left over from a recycled row, since active rows draw the
            // circle as the background.
            holder.daysCircle.setImageDrawable(null);

            if (daysCircleIcon instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) daysCircleIcon;
                if (parcel.getNewEventsCount() > 0)
                    gradientDrawable.setColor(light_blue);
                else
                    gradientDrawable.setColor(gray);
                // setBackground exists only from API 16 (JELLY_BEAN); older devices use
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                    holder.daysCircle.setBackgroundDrawable(gradientDrawable);
                else
                    holder.daysCircle.setBackground(gradientDrawable);
            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                holder.daysCircle.setBackgroundDrawable(daysCircleIcon);
            else
                holder.daysCircle.setBackground(daysCircleIcon);
            // A negative count shows "?" and, like 0 to 30 days, the normal text color; above 30
            // dark yellow. Above 99, three digits need the smaller 18dip size, else 20dip.
            Integer daysCount = parcel.getDaysAfterAccept();
            holder.daysAfterAccept.setText(Integer.toString(daysCount));
            if (daysCount < 0) {
                holder.daysAfterAccept.setText("?");
                holder.daysAfterAccept.setTextColor(ContextCompat.getColor(activity, ColorResources.drawer_text));
            } else{
                int textColor = ContextCompat.getColor(activity,
                        (daysCount <= 30) ? ColorResources.drawer_text : ColorResources.color_yelow_dark);
                holder.daysAfterAccept.setTextColor(textColor);}
            // For example, 150 days gets the dark yellow color at 18dip, and 45 days gets dark
            // yellow at 20dip.
            if(daysCount > 99)
                holder.daysAfterAccept.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            else
                holder.daysAfterAccept.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else {
            // Delivered parcels show the icon as the image rather than the background, with no day
            // count. Rows are recycled, so an active row's circle background is cleared.
            Drawable daysCircleIcon = activity.getResources().getDrawable(DrawableResources.delivered_item_small);
            holder.daysCircle.setImageDrawable(daysCircleIcon);
            // Resource id 0 removes the background.
            holder.daysCircle.setBackgroundResource(0);
            holder.daysAfterAccept.setText("");
        }
        // Both branches set a color on every bind, because a recycled row would otherwise keep the
        // previous parcel's background.
        if (parcel.getNewEventsCount() > 0)
            holder.innerClickableItem.setBackgroundColor(light_blue);
        else
            holder.innerClickableItem.setBackgroundColor(Color.TRANSPARENT);
        if (parcel.isMarked())
            holder.markedIcon.setImageResource(DrawableResources.star_icon_on_small);
        else
            holder.markedIcon.setImageResource(DrawableResources.star_icon_off_small);
        // This local shadows the field with the cast activity and is used for showStatuses;
        // handlers that need the plain field reach it through ParcelListAdapter.this.activity.
        final BelpostTrackerMainActivity activity = (BelpostTrackerMainActivity) this.activity;
        holder.markedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.onUserAction(ParcelListAdapter.this.activity);
                // The item and its icon are flipped first, then the new state is written by
                // tracking number, with 1 for marked and 0 for unmarked.
                int markedFlag = 0;
                if (!parcel.isMarked())
                {
                    parcel.setMarked(true);
                    holder.markedIcon.setImageResource(DrawableResources.star_icon_on_small);
                    markedFlag = 1;
                }
                else
                {
                    parcel.setMarked(false);
                    holder.markedIcon.setImageResource(DrawableResources.star_icon_off_small);
                }
                store.setMarked(parcel.getNumber(),
                        markedFlag);
            }
        });
        holder.innerClickableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard when some view has focus and a window token, then opens
                // the statuses for this tracking number.
                InputMethodManager inputManager = (InputMethodManager) ParcelListAdapter.this.activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (ParcelListAdapter.this.activity.getCurrentFocus() != null && ParcelListAdapter.this.activity.getCurrentFocus().getWindowToken() != null) {
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(
                                ParcelListAdapter.this.activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                AppNavigator.showStatuses(activity, parcel.getNumber());
            }
        });
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                showItemMenu(holder, parcel, position);
            }
        });
    }
}
