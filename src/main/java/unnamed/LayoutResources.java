package unnamed;

/**
 * The R.layout table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class LayoutResources {
    public static final int fragement_listview = R.layout.fragement_listview;
    public static final int fragement_statusesview = R.layout.fragement_statusesview;
    public static final int main_layout = R.layout.main_layout;
    public static final int main_light_list_item_layout = R.layout.main_light_list_item_layout;
    public static final int main_list_item_layout = R.layout.main_list_item_layout;
    public static final int navdrawer_item = R.layout.navdrawer_item;
    public static final int parcel_configuration_fragement = R.layout.parcel_configuration_fragement;
    public static final int parcel_status_activity = R.layout.parcel_status_activity;
    public static final int simple_spinner_dropdown_item = R.layout.simple_spinner_dropdown_item;
    public static final int simple_spinner_dropdown_item_period = R.layout.simple_spinner_dropdown_item_period;
    public static final int simple_spinner_item = R.layout.simple_spinner_item;
    public static final int statuses_list_item_layout = R.layout.statuses_list_item_layout;
    public static final int widget_layout = R.layout.widget_layout;
}
