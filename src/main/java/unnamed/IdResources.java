/*
 * Gives each view and menu id that the code uses a constant of the same name, copied from R.id, so
 * code that refers to IdResources finds the same numbers that the inflated layouts and menus
 * carry. Each name must match its R.id field exactly, mixed case and spelling included, or the
 * class will not compile. The values come only from R, so adding an id means declaring it in the
 * resources first and then adding its line here.
 */
package unnamed;

/**
 * The R.id table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class IdResources {
    /**
     * Names run in alphabetical order with case ignored, so a new id goes at its sorted place; the
     * order changes no value.
     */
    public static final int action_new_parcel = R.id.action_new_parcel;
    public static final int action_scan_code = R.id.action_scan_code;
    public static final int action_settings = R.id.action_settings;
    public static final int actionSortItems = R.id.actionSortItems;
    public static final int adView = R.id.adView;
    public static final int all_menu = R.id.all_menu;
    public static final int card_statuses_inner_day_name = R.id.card_statuses_inner_day_name;
    public static final int card_statuses_inner_day_of_month = R.id.card_statuses_inner_day_of_month;
    public static final int card_statuses_inner_event = R.id.card_statuses_inner_event;
    public static final int card_statuses_inner_month_name = R.id.card_statuses_inner_month_name;
    public static final int card_statuses_inner_place = R.id.card_statuses_inner_place;
    public static final int card_statuses_inner_time = R.id.card_statuses_inner_time;
    public static final int choose_type_start_date = R.id.choose_type_start_date;
    public static final int contactUs = R.id.contactUs;
    public static final int copyTrackingNumber = R.id.copyTrackingNumber;
    public static final int daysAfterAccept = R.id.daysAfterAccept;
    public static final int daysCircle = R.id.daysCircle;
    public static final int drawer_layout = R.id.drawer_layout;
    /**
     * eventDate, eventStatusPlusPlace and innerClickableItem are the three views that
     * LightStatusesAdapter.ViewHolder looks up in each status row, so that row layout must declare
     * all three.
     */
    public static final int eventDate = R.id.eventDate;
    public static final int eventStatusPlusPlace = R.id.eventStatusPlusPlace;
    public static final int exportInfo = R.id.exportInfo;
    public static final int fab = R.id.fab;
    public static final int faveButtonMenu = R.id.faveButtonMenu;
    /**
     * This is the only entry read from the platform's android.R rather than the app's R: it is the
     * id that the action bar reports for its home or up button, so a menu-item handler can match
     * it like any app id.
     */
    public static final int home = android.R.id.home;
    public static final int importInfo = R.id.importInfo;
    public static final int innerClickableItem = R.id.innerClickableItem;
    public static final int left_drawer = R.id.left_drawer;
    public static final int main_item_count_new_statuses = R.id.main_item_count_new_statuses;
    public static final int main_item_days_after_accept = R.id.main_item_days_after_accept;
    public static final int main_item_event = R.id.main_item_event;
    public static final int main_item_frame_new_status = R.id.main_item_frame_new_status;
    public static final int main_item_marked = R.id.main_item_marked;
    public static final int main_item_number = R.id.main_item_number;
    public static final int main_item_overflow_button = R.id.main_item_overflow_button;
    public static final int main_item_status_time = R.id.main_item_status_time;
    public static final int main_item_title_name = R.id.main_item_title_name;
    public static final int main_item_truck_image = R.id.main_item_truck_image;
    public static final int main_ok = R.id.main_ok;
    public static final int makeDelivered = R.id.makeDelivered;
    public static final int makeUnDelivered = R.id.makeUnDelivered;
    public static final int manual_date_layout = R.id.manual_date_layout;
    public static final int markAllReadMenu = R.id.markAllReadMenu;
    public static final int materialInnerClickableItem = R.id.materialInnerClickableItem;
    public static final int myfragment = R.id.myfragment;
    public static final int name_tracking_parcel = R.id.name_tracking_parcel;
    public static final int namePlusNumber = R.id.namePlusNumber;
    /**
     * DrawerAdapter looks up this label in every drawer row; if the row layout lacks a view with
     * this id, findViewById returns null and the adapter's setText call throws.
     */
    public static final int navmenuitem_label = R.id.navmenuitem_label;
    public static final int nothingfoundtextview = R.id.nothingfoundtextview;
    public static final int openConfig = R.id.openConfig;
    public static final int parcelStatus = R.id.parcelStatus;
    public static final int postOffice = R.id.postOffice;
    public static final int postOfficeLiner = R.id.postOfficeLiner;
    public static final int rateApplication = R.id.rateApplication;
    public static final int recycle_view_list_parcels = R.id.recycle_view_list_parcels;
    public static final int refresh = R.id.refresh;
    public static final int refreshAll = R.id.refreshAll;
    public static final int refreshNothing = R.id.refreshNothing;
    public static final int removeParcelMenu = R.id.removeParcelMenu;
    public static final int search = R.id.search;
    public static final int search_src_text = R.id.search_src_text;
    public static final int startTrackingTime = R.id.startTrackingTime;
    public static final int statuses_list_view = R.id.statuses_list_view;
    public static final int timeUpdate = R.id.timeUpdate;
    public static final int toolbar = R.id.toolbar;
    public static final int tracking_code = R.id.tracking_code;
    public static final int unfaveButtonMenu = R.id.unfaveButtonMenu;
    public static final int updatePeriodSpinner = R.id.updatePeriodSpinner;
    public static final int wholeWidget = R.id.wholeWidget;
    /**
     * widget_nameTrakingParcel keeps its spelling because it must equal its R.id field name.
     */
    public static final int widget_nameTrakingParcel = R.id.widget_nameTrakingParcel;
}
