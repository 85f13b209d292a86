/*
 * Gives each string resource id the code uses a second name. Every field copies the int id of the
 * R.string entry with the same name, so StringResources.app_name and R.string.app_name hold the
 * same id. No state or call order is involved beyond Java's static initialisation of this class.
 */
package unnamed;

/**
 * The R.string table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class StringResources {
    /**
     * The names follow the resource names exactly. If a string resource is renamed or removed, the
     * matching line here stops compiling until it is changed too.
     */
    public static final int activitySendName = R.string.activitySendName;
    public static final int addParcelTitle = R.string.addParcelTitle;
    /**
     * The mixed case in this name is the resource's own spelling. It must match R.string character
     * for character.
     */
    public static final int admob_publisher_id_full_Screen = R.string.admob_publisher_id_full_Screen;
    public static final int app_name = R.string.app_name;
    public static final int changeParcelStatus = R.string.changeParcelStatus;
    public static final int chooseUIMessage = R.string.chooseUIMessage;
    /**
     * These three names are spelled as their resources are. Changing the spelling here alone
     * breaks the reference to R.string.
     */
    public static final int clipboad_export_label = R.string.clipboad_export_label;
    public static final int clipboad_import_nodata = R.string.clipboad_import_nodata;
    public static final int clipboad_import_wrong = R.string.clipboad_import_wrong;
    public static final int configureUINo = R.string.configureUINo;
    public static final int configureUIYes = R.string.configureUIYes;
    public static final int deleteButtonCancel = R.string.deleteButtonCancel;
    public static final int deleteButtonYes = R.string.deleteButtonYes;
    public static final int deleteParcelMessage = R.string.deleteParcelMessage;
    public static final int deleteParcelTitle = R.string.deleteParcelTitle;
    public static final int designDialogMessage = R.string.designDialogMessage;
    public static final int designLightOldButton = R.string.designLightOldButton;
    public static final int designNewButton = R.string.designNewButton;
    /**
     * Each value is an int resource id, not text. Resolve it through Context.getString or
     * Resources.getString before showing it.
     */
    public static final int drawer_close = R.string.drawer_close;
    public static final int drawer_open = R.string.drawer_open;
    public static final int editParcelTitle = R.string.editParcelTitle;
    public static final int errorEmptyName = R.string.errorEmptyName;
    public static final int errorTrackingCodeUsed = R.string.errorTrackingCodeUsed;
    public static final int errorWrongTrackingCode = R.string.errorWrongTrackingCode;
    public static final int floatButtonButtonNo = R.string.floatButtonButtonNo;
    public static final int floatButtonButtonYes = R.string.floatButtonButtonYes;
    public static final int floatingButtonMessage = R.string.floatingButtonMessage;
    public static final int formError = R.string.formError;
    public static final int import_anyway = R.string.import_anyway;
    public static final int import_cancel = R.string.import_cancel;
    public static final int import_remove_title = R.string.import_remove_title;
    public static final int import_warning = R.string.import_warning;
    /**
     * A string the code needs from R.string can be added by writing a field here with the same
     * name and R.string value.
     */
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int menu_search_hint = R.string.menu_search_hint;
    public static final int menuSectionParcels = R.string.menuSectionParcels;
    public static final int noRateButton = R.string.noRateButton;
    public static final int parcelsSectionActive = R.string.parcelsSectionActive;
    public static final int parcelsSectionAll = R.string.parcelsSectionAll;
    public static final int parcelsSectionDelivered = R.string.parcelsSectionDelivered;
    public static final int parcelsSectionMarked = R.string.parcelsSectionMarked;
    public static final int parcelsSectionNewStatusActionBar = R.string.parcelsSectionNewStatusActionBar;
    public static final int rateDialogMessage = R.string.rateDialogMessage;
    public static final int rateDialogRateButton = R.string.rateDialogRateButton;
    public static final int rateDialogTitle = R.string.rateDialogTitle;
    public static final int remindLaterButton = R.string.remindLaterButton;
    public static final int statusDelivered = R.string.statusDelivered;
    public static final int statusLoading = R.string.statusLoading;
    public static final int statusMainListNotFound = R.string.statusMainListNotFound;
    public static final int statusNotFound = R.string.statusNotFound;
    public static final int subjectEmail = R.string.subjectEmail;
    public static final int tapToUpdate = R.string.tapToUpdate;
    /**
     * The three theme names sit beside the theme dialog message in alphabetical order, like the
     * rest of the table. Order has no effect on the values.
     */
    public static final int themeAuto = R.string.themeAuto;
    public static final int themeDark = R.string.themeDark;
    public static final int themeLight = R.string.themeLight;
    public static final int themeManualDialogMessage = R.string.themeManualDialogMessage;
    /**
     * The table ends with the widget strings. Nothing else reads or changes these fields after
     * class initialisation, since each one is final.
     */
    public static final int widgetDialogTitle = R.string.widgetDialogTitle;
    public static final int widgetFromExistedNumber = R.string.widgetFromExistedNumber;
    public static final int widgetFromNewNumber = R.string.widgetFromNewNumber;
}
