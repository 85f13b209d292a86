package me.empirical.android.widget.belposttracker.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.BoolResources;
import unnamed.ColorResources;
import com.afollestad.materialdialogs.Theme;
import unnamed.StringResources;
import com.afollestad.materialdialogs.MaterialDialog;

public class PromptDialogs 
{
	/**
	 * Runs the first-start dialog chain once. A fresh install gets the UI config dialog. The
	 * theme-only branch runs only when KEY_LIGHT_DESIGN_ASK_DIALOG is already true and
	 * KEY_THEME_ASK_DIALOG is not. Both keys are set together below.
	 */
	public static void showStartupDialogs(final BelpostTrackerMainActivity activity)
	{
		final Context context = activity;
		SharedPreferences sInformer = PreferenceManager
                .getDefaultSharedPreferences(context);
        
    	final Resources r = activity.getResources();
    	
        // This editor is handed to the dialog callbacks, which keep writing to it and commit it
        // after the user answers.
        final SharedPreferences.Editor editor = sInformer.edit();
        
        /*
         * On the first start the UI configuration dialog is shown, afterwards
         * only the theme dialog if it has not been shown yet.
         */
        boolean lightDesignShown = sInformer.getBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", false);
        if(!lightDesignShown)
        {
        	// show the UI config dialog and save the dialog has been shown
        	showUiConfigDialog(r, editor, activity);
        }
        else
        {
        	boolean themeChangeDialog = sInformer.getBoolean("KEY_THEME_ASK_DIALOG", false);
        	if(!themeChangeDialog)
        	{
            	showThemeDialog(r, editor, activity);
        	}
        	else
        	{
        		// all config dialogs have been shown already
        		return;
        	}
        }
        // remember that we showed the dialog to all config dialogs in one shot
        editor.putBoolean("KEY_THEME_ASK_DIALOG", true); 
        editor.putBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", true); 
 		
        editor.commit();
	}
	/**
	 * Checks if the rate dialog should be shown now 
	 * @param context
	 */
	public static void showRateDialogIfDue(Context context)
	{
		SharedPreferences sInformer = PreferenceManager
                .getDefaultSharedPreferences(context);
        
		boolean dontShowRateDialog = sInformer.getBoolean("belposttracker.ratedialog.dontshowagain", false);
		if (dontShowRateDialog) 
		{
			//
			// user already rated this app or declined to rate it
			//
			return;
		}
		
        final SharedPreferences.Editor editor = sInformer.edit();
        
		//
		// check the number of application launches
		//
		long launchCount = sInformer.getLong("belposttracker.ratedialog.launchCount", 0);
		// increase the counter
		launchCount++;
		editor.putLong("belposttracker.ratedialog.launchCount", launchCount);
		
		//
		// Determine the day of the first launch 
		//
		Long firstLaunchDay = sInformer.getLong("belposttracker.ratedialog.launchDay", 0);
		// 0 is the "never recorded" marker, so the first call stores the current time.
		if (firstLaunchDay == 0) 
		{
			firstLaunchDay = System.currentTimeMillis();
			editor.putLong("belposttracker.ratedialog.launchDay", firstLaunchDay);
		}
		
		//
		// determine the first launch prompt count
		//
		Integer launchesBeforeRatePrompt = sInformer.getInt("belposttracker.ratedialog.launchToPromt", 0);
		// 0 means unset. A stored value is never 0, because the range starts at 5.
		if (launchesBeforeRatePrompt == 0) 
		{
			//
			// set initial random start value between 5 and 10
			//
			launchesBeforeRatePrompt = 5 + (int)(Math.random() * (double)6); 
			editor.putInt("belposttracker.ratedialog.launchToPromt", launchesBeforeRatePrompt.intValue());
		}		
		// 
		// Check the launch counts
		// 
		if (launchCount >= 10) 
		{
			//
			// we started at least 10 times, now check if we should
			// prompt the user
			//
			if (System.currentTimeMillis() >= firstLaunchDay + (launchesBeforeRatePrompt.intValue() * 24 * 60 * 60 * 1000)) 
			{
				// The dialog gets this same editor, so its buttons commit alongside the counter
				// changes made here.
				showRateDialog(context, editor);
			}
		}
		editor.commit();
	}
	/**
	 * Shows the light design dialog
	 */
	private static void showLightDesignDialog(final Resources r, final SharedPreferences.Editor editor, final BelpostTrackerMainActivity activity)
	{
		final String designDialogText = r.getString(StringResources.designDialogMessage); 
		final String acceptButtonText = r.getString(StringResources.designNewButton);
		final String declineButtonText = r.getString(StringResources.designLightOldButton);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		builder.cancelable(true);
		builder.content(designDialogText);
		builder.positiveText(acceptButtonText);
		builder.negativeText(declineButtonText);
		builder.callback(new MaterialDialog.ButtonCallback() 
		{
			@Override
			public void onNegative(MaterialDialog dialog) 
			{
				editor.putBoolean("KEY_LIGHT_DESIGN", true);
				
				// show the float buttons dialog afterwards
				showFloatButtonsDialog(r, editor, activity);
			}
			
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				editor.putBoolean("KEY_LIGHT_DESIGN", false);
				
				// show the float buttons dialog afterwards
				showFloatButtonsDialog(r, editor, activity);
			}
		});
		// The dialog theme follows the color_theme_day resource, not the theme the user picks.
		builder.theme(activity.getResources().getBoolean(BoolResources.color_theme_day) ? Theme.LIGHT : Theme.DARK);
		builder.contentColorRes(ColorResources.drawer_text);
		builder.titleColorRes(ColorResources.drawer_text);
		builder.show();
	}
	/**
	 * Shows the float buttons dialog
	 */
	private static void showFloatButtonsDialog(final Resources r, final SharedPreferences.Editor editor, final BelpostTrackerMainActivity activity)
	{
		final String designDialogText = r.getString(StringResources.floatingButtonMessage); 
		final String acceptButtonText = r.getString(StringResources.floatButtonButtonYes);
		final String declineButtonText = r.getString(StringResources.floatButtonButtonNo);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		builder.cancelable(true);
		builder.content(designDialogText);
		builder.positiveText(acceptButtonText);
		builder.negativeText(declineButtonText);
		builder.callback(new MaterialDialog.ButtonCallback() 
		{
			@Override
			public void onNegative(MaterialDialog dialog) 
			{
				editor.putBoolean("KEY_FLOAT_BUTTONS", false);
				
				
				// show the theme dialog afterwards
				showThemeDialog(r, editor, activity);
			}
			
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				
				editor.putBoolean("KEY_FLOAT_BUTTONS", true);
				
				// show the theme dialog afterwards
				showThemeDialog(r, editor, activity);
			}
		});
		builder.theme(activity.getResources().getBoolean(BoolResources.color_theme_day) ? Theme.LIGHT : Theme.DARK);
		builder.contentColorRes(ColorResources.drawer_text);
		builder.titleColorRes(ColorResources.drawer_text);
		builder.show();
	}
	/**
	 * Shows the dialog to let the user choose a theme
	 */
	private static void showThemeDialog(final Resources r, final SharedPreferences.Editor editor, final BelpostTrackerMainActivity activity)
	{
		final String designDialogText = r.getString(StringResources.themeManualDialogMessage); 
		final String darkButtonText = r.getString(StringResources.themeDark);
		final String lightButtonText = r.getString(StringResources.themeLight);
		final String autoButtonText = r.getString(StringResources.themeAuto);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		builder.cancelable(true);
		builder.content(designDialogText);
		builder.neutralText(autoButtonText);
		builder.positiveText(darkButtonText);
		builder.negativeText(lightButtonText);
		builder.callback(new MaterialDialog.ButtonCallback() 
		{
			@Override
			public void onNegative(MaterialDialog dialog) 
			{
				ThemeHelper.saveThemeType(editor, ThemeHelper.ThemeType.LIGHT);
				// This commit also persists the design and float-button answers left pending in
				// the shared editor by the earlier dialogs.
				editor.commit();
				
				activity.recreate();
			}
			
			@Override
			public void onNeutral(MaterialDialog dialog) 
			{
				ThemeHelper.saveThemeType(editor, ThemeHelper.ThemeType.AUTO);
				editor.commit();
				
				activity.recreate();
			}
			
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				ThemeHelper.saveThemeType(editor, ThemeHelper.ThemeType.DARK);
				editor.commit();
				
				activity.recreate();
			}
		});
		builder.theme(activity.getResources().getBoolean(BoolResources.color_theme_day) ? Theme.LIGHT : Theme.DARK);
		builder.contentColorRes(ColorResources.drawer_text);
		builder.titleColorRes(ColorResources.drawer_text);
		builder.show();
	}
	
	/**
	 * Tries to start the activity safely and retuns TRUE only if it was actually
	 * started. Prevents crashes without required applications installed
	 * @param context The context used to start the activity
	 * @param intent The intent containing the action and data
	 * @return TRUE only if the activity was started, FALSE otherwise
	 */
	private static boolean startActivitySafely(final Context context, final Intent intent)
	{
		try 
		{
			context.startActivity(intent);
			return true;
		} 
		catch (ActivityNotFoundException e) 
		{
			// ignore - we return false to indicate this
		}
		return false;
	}
	
	/**
	 * Entry of the configuration chain. "No" ends it without writing any design preference; "yes"
	 * runs the light design, float buttons and theme dialogs in turn.
	 */
	private static void showUiConfigDialog(final Resources r, final SharedPreferences.Editor editor, final BelpostTrackerMainActivity activity)
	{
		final String designDialogText = r.getString(StringResources.chooseUIMessage); 
		final String acceptButtonText = r.getString(StringResources.configureUIYes);
		final String declineButtonText = r.getString(StringResources.configureUINo);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		builder.cancelable(true);
		builder.content(designDialogText);
		builder.positiveText(acceptButtonText);
		builder.negativeText(declineButtonText);
		builder.callback(new MaterialDialog.ButtonCallback() 
		{
			@Override
			public void onNegative(MaterialDialog dialog) 
			{
			}
			
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				showLightDesignDialog(r, editor, activity);
			}
		});
		builder.theme(activity.getResources().getBoolean(BoolResources.color_theme_day) ? Theme.LIGHT : Theme.DARK);
		builder.contentColorRes(ColorResources.drawer_text);
		builder.titleColorRes(ColorResources.drawer_text);
		builder.show();
	}
	
	/**
	 * Opens the play store to show this application and disables the rate dialog afterwards.
	 * @param context The activity or application context used to open the activity
	 */
	public static void openAppStore(final Context context) 
	{
		SharedPreferences sInformer = PreferenceManager
                .getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sInformer.edit();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		
		String marketUri = "market://details?id=" + context.getPackageName();
		String playUri = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		
		//
		// try to start the play store first
		//
		marketIntent.setData(Uri.parse(marketUri));
		// The market: scheme is tried first; the https page is the fallback when no handler exists
		// for it.
		if (!startActivitySafely(context, marketIntent)) 
		{
			//
			// play store does not seem to be installed, try to start the play store web page
			// version
			//
			marketIntent.setData(Uri.parse(playUri));
			if (!startActivitySafely(context, marketIntent)) 
			{
				Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		//
		// disable the dialog
		//
		editor.putBoolean("belposttracker.ratedialog.dontshowagain", true);
		editor.commit();
	}
	
	/**
	 * Rate and never both set the don't-show flag for good. Remind later restarts the whole wait.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{	    
		DialogInterface.OnClickListener rateButtonListener = new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	editor.putBoolean("belposttracker.ratedialog.dontshowagain", true);
	        	editor.commit();
	        	
	        	openAppStore(context);
	        }

	    };
	    
	    DialogInterface.OnClickListener neverButtonListener = new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        	//
	        	// just disable the dialon forever on this decice
	        	//
	        	editor.putBoolean("belposttracker.ratedialog.dontshowagain", true);
	        	editor.commit();
	            
	        }
	    };
	    
	    DialogInterface.OnClickListener remindLaterButtonListener  = new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	    		// Restarts the rule: a new start time, a new 5..10 day wait and a launch count of
	    		// 0, so 10 more launches are needed again.
	    		Long firstLaunchDay = System.currentTimeMillis();;
				editor.putLong("belposttracker.ratedialog.launchDay", firstLaunchDay);
				
				Integer launchesBeforeRatePrompt = 5 + (int)(Math.random() * (double)6);
				editor.putInt("belposttracker.ratedialog.launchToPromt", launchesBeforeRatePrompt.intValue());
				
				editor.putLong("belposttracker.ratedialog.launchCount", 0);
				editor.commit();
	        }
	    };
	    //
	    // create the dialog text message
	    //
	    String message = context.getResources().getString(StringResources.rateDialogMessage);
	    String title = context.getResources().getString(StringResources.rateDialogTitle);
	    String rateButton = context.getResources().getString(StringResources.rateDialogRateButton);
	    String later = context.getResources().getString(StringResources.remindLaterButton);
	    String neverRate = context.getResources().getString(StringResources.noRateButton);
	    // Not cancelable, so the dialog closes only through one of the three buttons, each of
	    // which writes a decision.
	    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(rateButton, rateButtonListener).setNeutralButton(later, remindLaterButtonListener).setNegativeButton(neverRate, neverButtonListener).setCancelable(false);
	    builder.create().show();
	}
}
