/*
 * A fragment that adds a new parcel or edits a stored one. onCreateView reads the tracking code,
 * widget id and caller tag from the arguments and builds the views. In edit mode it also fills the
 * form from the database and from the stored start date. The OK button validates the form through
 * FormValidator and then calls saveParcel. saveParcel rewrites the database record under the new
 * code, stores the start date in default shared preferences, schedules an alarm, updates the
 * widget, and leaves by finishing the activity or popping the back stack. The date spinner, the
 * date picker and the save step share their state through noStartDate and calendar.
 */
package me.empirical.android.widget.belposttracker.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Calendar;
import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.FormValidator;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.RefreshIntervalMapper;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.UriStringStore;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.ArrayResources;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.MenuResources;
import unnamed.ParcelDatabase;
import unnamed.StringResources;

/**
 * Provides UI for the view with parcel configuration.
 */
public class AddAndConfigurationParcel extends Fragment {

    /**
     * Set in onAttach and used as the Context for adapters, dialogs and preferences, so onAttach
     * must run before onCreateView.
     */
    private Activity activity;
    /**
     * Assigned in onCreate only when arguments exist, but onCreateView reads it without a null
     * check, so this fragment must be created with arguments.
     */
    private Bundle arguments;
    /**
     * Check on application whether this called from Main activity
     * for adding or editing parcel.
     */
    private String calledClass;
    /**
     * This is name for current tracking code.
     */
    private EditText nameField;
    /**
     * Shown or hidden by the start-date spinner: position 1 makes it visible and position 0 makes
     * it INVISIBLE, which keeps its space in the layout.
     */
    private View manualDateLayout;
    /**
     * Is this add or edit mode
     */
    private boolean addMode = true;
    private Spinner updatePeriodSpinner;
    /**
     * Filled by the spinner listener through RefreshIntervalMapper.indexToInterval and copied into
     * the saved Parcel. It stays at the int default of 0 until the listener reports a selection.
     */
    private int updatePeriod;
    /**
     * Contains the track code for configuration parcel view.
     */
    private String trackingCode;
    /**
     * The code typed or scanned by the user. saveParcel compares its text with trackingCode to see
     * whether the code changed.
     */
    private EditText trackingCodeField;
    /**
     * Id for AppWidgetContainer used
     * for identifying parcel and triggering update for it.
     */
    private Integer widgetId;
    private Button okButton;
    private Spinner startDateSpinner;
    private EditText startDateField;
    /**
     * True means a start date of 0 is stored, which onCreateView reads back as no date. The
     * start-date spinner switches it, and in edit mode it is derived from the stored value.
     */
    private boolean noStartDate = true;
    /**
     * Shows if tracking code changed.
     */
    private boolean changed = false;
    /**
     * Holds the date picked in the dialog and also sets the dialog's first year, month and day, so
     * the picker reopens at the last choice, or at now if none was made.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Copies the picked date into calendar and then rewrites the text field, which is clamped so
     * it never shows a future date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateStartDateText();
        }
    };

    /**
     * Initialize spinner for updating period
     *
     * @param view root layout view
     */
    private void initUpdatePeriodSpinner(View view) {
        // Builds the refresh-period spinner from the period array and maps each selection to an
        // interval value.
        updatePeriodSpinner = (Spinner) view.findViewById(IdResources.updatePeriodSpinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                activity, ArrayResources.updatePeriodArray, LayoutResources.simple_spinner_item);

        adapter.setDropDownViewResource(LayoutResources.simple_spinner_dropdown_item_period);
        updatePeriodSpinner.setAdapter(adapter);
        // Index 3 is the default entry in add mode; fillForm replaces it with the stored interval
        // in edit mode.
        updatePeriodSpinner.setSelection(3);

        updatePeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, final View v, int position,
                                       long id) {

                // The inverse mapping, intervalToIndex, is used in fillForm, so both directions
                // must stay consistent with the array order.
                updatePeriod = RefreshIntervalMapper.indexToInterval(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    private void initStartDatePicker(View view) {

        // Dereferences startDateField, so initViews has to assign that field before calling this
        // method.
        startDateField.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(activity, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current time so no future send date can be picked;
                // updateStartDateText clamps again as a second guard.
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                dpd.show();
            }
        });
    }

    /**
     * Refresh this parcel.
     *
     * @param trackingCode tracking code for updating parcel information.
     */
    @SuppressLint("NewApi")
    private void refreshParcel(String trackingCode) {
        Context context = activity;
        // No progress view is passed here, unlike the list fragment's refreshAll, which hands its
        // swipe layout to the last update call.
        App.updateParcel(context, trackingCode, null);
    }

    /**
     * Checks whether the user input in the form is valid.
     *
     * @param resources Access to application resources.
     * @return true if the form input is valid.
     */
    private boolean validateForm(Resources resources) {
        boolean result = true;
        // This first check overwrites the initial true; every later check runs even after a
        // failure and can only turn the result to false.
        result = FormValidator.validateName(resources, nameField);
        if (!FormValidator.validateTrackingCode(resources, trackingCodeField, true)) {
            result = false;
        }
        // When the trimmed field still equals the original code, the already-used check is
        // skipped, so editing a parcel without changing its code does not clash with its own
        // record. Example: editing "AB123" and leaving it as " AB123 " gives isSame true.
        boolean isSame = trackingCode.equals(trackingCodeField.getText().toString().trim());
        if (!isSame) {
            if (FormValidator.isTrackingCodeUsed(resources, trackingCodeField)) {
                result = false;
            }
        }
        return result;
    }

    private Date getStartDate() {
        String stringDate = startDateField.getText().toString();
        // Parsed with the same DateFormatter that wrote the text in updateStartDateText and
        // onCreateView, so the round trip uses one format.
        Date result = DateFormatter.parseDate(activity, stringDate);
        return result;
    }

    /**
     * Fill form with parcel information from database.
     *
     * @param parcel information about parcel from database.
     */
    private void fillForm(Parcel parcel) {
        int updatePeriod = parcel.getUpdatePeriod();
        // Converts the stored interval back to a spinner index so the selection matches what was
        // saved.
        int updatePeriodIndex = RefreshIntervalMapper.intervalToIndex(updatePeriod);
        updatePeriodSpinner.setSelection(updatePeriodIndex);

        String trackingCode = parcel.getTrackingCode();
        trackingCodeField.setText(trackingCode);

        String name = parcel.getName();
        // setting parcel name to field.
        nameField.setText(name);
    }

    /**
     * Initialize all views on layout.
     *
     * @param view main layout view
     */
    private void initViews(View view) {
        /**
         * get view with drop down list for choosing whether date of send parcel
         * is set or not.
         */
        startDateSpinner = (Spinner) view.findViewById(IdResources.choose_type_start_date);
        // Position 0 of this spinner means no start date and position 1 means a manual date, as
        // the listener below decides.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                ArrayResources.typetrack, LayoutResources.simple_spinner_item);
        adapter.setDropDownViewResource(LayoutResources.simple_spinner_dropdown_item);
        startDateSpinner.setAdapter(adapter);

        startDateField = (EditText) view.findViewById(IdResources.startTrackingTime);

        // Called only after startDateField is assigned, because the picker setup uses it.
        initStartDatePicker(view);
        initUpdatePeriodSpinner(view);

        // get parcel tracking code field from configuration parcel window
        trackingCodeField = (EditText) view.findViewById(IdResources.tracking_code);
        // get parcel name field from configuration parcel window
        nameField = (EditText) view.findViewById(IdResources.name_tracking_parcel);
        // Revalidates the name after every edit so feedback appears while typing, not only on OK.
        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                FormValidator.validateName(getActivity().getResources(), nameField);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        okButton = (Button) view.findViewById(IdResources.main_ok);
        // Delegates to onOkClick, which checks the view id before saving.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOkClick(v);

            }
        });

        manualDateLayout = view.findViewById(IdResources.manual_date_layout);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any position other than 0 or 1 leaves both visibility and noStartDate unchanged.
                if (position == 0) {
                    manualDateLayout.setVisibility(View.INVISIBLE);
                    noStartDate = true;
                } else if (position == 1) {
                    manualDateLayout.setVisibility(View.VISIBLE);
                    noStartDate = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        startDateSpinner.setOnItemSelectedListener(listener);

    }

    /**
     * Save parcel tracking information.
     * Also save it to database and shared preferences to restore if needed.
     *
     * @param v view
     */
    private void saveParcel(View v) {
        Context context = getActivity();

        String trackingCode = trackingCodeField.getText().toString();
        String name = nameField.getText().toString();
        // The code the form was opened with, taken from the arguments; it identifies the record to
        // replace.
        String prevTrackingCode = this.trackingCode;

        ParcelDatabase db = App.getDatabase();

        // The favorite and delivered flags are read before the record is deleted so the new record
        // can keep them.
        Parcel prevParcel = db.getParcelByTrackingNumber(prevTrackingCode);
        Boolean prevFavoriteState = prevParcel.getFavoriteState();
        Boolean prevDeliveredState = prevParcel.getDeliveredState();

        // The old record is always removed, even when the code is unchanged; addParcel below
        // writes it again with the form values.
        db.deleteParcel(prevTrackingCode);

        // A new tracking code drops the old code's preferences, tracking data and widget link, and
        // registers the new code. The delivered state is forced to true, and changed makes a refresh
        // run further down.
        if (!trackingCode.equals(prevTrackingCode)) {
            ParcelPreferences.resetParcel(context, prevTrackingCode, trackingCode);

            db.deleteParcelStatuses(prevTrackingCode);
            // this.trackingCode still holds the previous code here, so the widget link of the old
            // code is the one cleaned up.
            BelpostTrackerWidgetProvider.cleanupWidget(activity, this.trackingCode);
            UriStringStore.addUri(trackingCode, context);
            prevDeliveredState = true;
            changed = true;
        }

        // The name is stored in preferences under the new code, which is also the key the record
        // is saved under.
        ParcelPreferences.setParcelName(context, trackingCode, name);

        Parcel parcel = new Parcel();

        parcel.setName(name);
        parcel.setTrackingCode(trackingCode);
        parcel.setUpdatePeriod(updatePeriod);
        // In edit mode this is the id read from the stored parcel in onCreateView; otherwise it
        // comes from the arguments, and getInt yields 0 if the key is absent.
        parcel.setWidgetId(widgetId);
        parcel.setDeliveredState(prevDeliveredState);
        parcel.setFavoriteState(prevFavoriteState);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = myPrefs.edit();

        // Both branches use the key START_TRACKING_DATE_ plus the code, which onCreateView reads
        // back; 0 marks no date.
        if (noStartDate) {
            editor.putLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode, 0);
        } else {
            Date date = getStartDate();
            editor.putLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode,
                    date.getTime());
        }

        // Committed before ParcelPreferences reads the start date back on the next step, so the
        // parcel gets the value just written.
        editor.commit();

        parcel.setStartDate(ParcelPreferences.getStartTrackingDate(App.getContext(), trackingCode));

        db.addParcel(parcel);

        // The alarm is scheduled from the saved parcel, so it uses the update period chosen in the
        // spinner.
        AlarmScheduler.scheduleAlarm(context, parcel);

        // The widget broadcast, the direct widget update and the activity result happen only when
        // widgetId differs from ResourceIds.customIntervalValue.
        if (widgetId != ResourceIds.customIntervalValue) {
            // An explicit broadcast to the widget provider carrying the code and the widget id, so
            // that widget instance is updated.
            Intent widgetUpdateIntent = new Intent(context, BelpostTrackerWidgetProvider.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetUpdateIntent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
            widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            if (context != null) {
                context.sendBroadcast(widgetUpdateIntent);
            }

            // get a Intent to send
            final Intent result = new Intent();
            result.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            ParcelInfo deliveryInfo;
            // A new parcel has no fetched data yet, so the widget shows a placeholder: LOADING
            // status, empty text, epoch date and a yellow background. In edit mode the saved info
            // is shown instead.
            if (addMode) {
                int bgColor = Color.YELLOW;
                deliveryInfo = new ParcelInfo(name, ParcelStatusType.LOADING, "", new Date(0), bgColor);
            } else {
                deliveryInfo = ParcelPreferences.loadParcelInfo(context, trackingCode);
            }

            WidgetUpdater.updateWidget(deliveryInfo, context, widgetId, trackingCode);

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, result);
            }
        }

        // A network refresh runs for a new parcel or for a changed code; editing only the name or
        // the period triggers none.
        if (addMode || changed) {
            refreshParcel(trackingCode);
        }

        // The caller tag decides how to leave. From widget configuration the activity finishes.
        // Otherwise the list is flagged to reload when its view is next created, and the whole
        // back stack is popped.
        if ("widget_config_activity".equals(calledClass)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ListParcelsNewViewFragment.reloadOnResume = true;
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Shows the calendar date clamped to now. Example: if tomorrow is set, today's date is written
     * to the field.
     */
    private void updateStartDateText() {
        Date currentTime = calendar.getTime();
        Date selectedDate;
        if (currentTime.after(new Date())) {
            selectedDate = new Date();
        } else {
            selectedDate = currentTime;
        }
        String stringDate = DateFormatter.formatDate(activity, selectedDate);
        startDateField.setText(stringDate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // get scan instance
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A scan answer arrives with IntentIntegrator.REQUEST_CODE after initiateScan in
            // onOptionsItemSelected, and its text replaces the tracking code field.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                    intent);
            String trackingCode = scanResult.getContents();
            // put Tracking Number into edittext
            trackingCodeField.setText(trackingCode);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its fields, across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            arguments = getArguments();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The scan action is added to the menu only on devices reporting a front or a back camera.
        PackageManager pm = activity.getPackageManager();
        boolean hasCameraFront = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCameraFront || hasCamera) {
            inflater.inflate(MenuResources.add_parcel_actions, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        View inflaterView = inflater.inflate(LayoutResources.parcel_configuration_fragement, null);
        inflaterView.setDrawingCacheEnabled(false);

        // The first read of the code; saveParcel later uses this value as the previous code.
        trackingCode = arguments.getString("me.empirical.android.widget.belposttracker.TRACKING_CODE");
        widgetId = arguments.getInt("widgetId");
        calledClass = arguments.getString("calledClass");

        // The views must exist before fillForm and the date setup below write into them.
        initViews(inflaterView);

        ActionBar actionBar;
        AppCompatActivity mainActivity = (AppCompatActivity) activity;

        // This caller tag selects edit mode; any other tag, or none, leaves add mode on.
        if ("configuration_parcel_activity".equals(calledClass)) {

            ParcelDatabase db = App.getDatabase();
            Parcel parcel = db.getParcelByTrackingNumber(trackingCode);
            fillForm(parcel);

            addMode = false;
            // The widget id stored with the parcel replaces the one from the arguments.
            widgetId = parcel.getWidgetId();
            trackingCode = arguments.getString("me.empirical.android.widget.belposttracker.TRACKING_CODE");
            long startTrackingLong = myPrefs.getLong(
                    "me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode, 0);

            // A stored 0, or a missing key, means no start date was set.
            if (startTrackingLong == 0) {
                noStartDate = true;
            } else {
                noStartDate = false;
            }

            if (noStartDate) {
                // The spinner selection fires the listener that sets visibility; the field is
                // still preset to today, so switching to a manual date starts from the current
                // day.
                startDateSpinner.setSelection(0);
                String stringDate = DateFormatter.formatDate(activity, new Date());
                startDateField.setText(stringDate);
            } else {
                startDateSpinner.setSelection(1);
                String stringDate = DateFormatter.formatDate(activity, new Date(startTrackingLong));
                startDateField.setText(stringDate);
            }

            actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(StringResources.editParcelTitle);
            }
        } else {
            actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(StringResources.addParcelTitle);
            }

            // In add mode noStartDate keeps its default of true, and the field is preset to today.
            String stringCurrnet = DateFormatter.formatDate(activity, new Date());
            startDateField.setText(stringCurrnet);
        }
        return inflaterView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == IdResources.action_scan_code) {
            // Starts the scan without a beep; its result returns through onActivityResult.
            IntentIntegrator.forSupportFragment(this).setBeepEnabled(false).initiateScan();
            return true;
        }

        // Up pops one back-stack entry and keeps the up arrow enabled on the host action bar.
        if (item.getItemId() == IdResources.home) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }

            if (activity != null) {
                AppCompatActivity appCompatMainActivity = (AppCompatActivity) activity;
                ActionBar actionBar = appCompatMainActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only when the click came from the OK button and the form passes validation; otherwise
     * a long toast shows the form error text.
     */
    public void onOkClick(View view) {
        if (view.getId() == IdResources.main_ok) {
            Resources resources = getActivity().getResources();
            if (validateForm(resources)) {
                saveParcel(view);
            } else {
                String error = resources.getString(StringResources.formError);
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
