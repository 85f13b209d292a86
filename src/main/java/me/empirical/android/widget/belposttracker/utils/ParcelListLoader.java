package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.FilterType;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelItem;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;

import unnamed.ParcelDatabase;
import unnamed.SortType;

/**
 * This is used for loading parcels for display in the list.
 */
public class ParcelListLoader extends AsyncTask<Object, Void, Object> 
{
	//
	// The Android application context we need
	//
	private Context appContext;
	//
	// The parcel list fragment
	//
	private ListParcelsNewViewFragment parcelFragment;

	/**
	 * Expects params in this order: [0] Context, [1] FilterType, [2] the list fragment. Other
	 * types fail the casts with ClassCastException.
	 */
	@Override
	protected Object doInBackground(Object... params) 
	{
		//
		// get the Android context
		//
		appContext = (Context)params[0];
		//
		// get the list type to display
		//
		FilterType fType = (FilterType)params[1];
		
		//
		// The Fragment
		//
		parcelFragment = (ListParcelsNewViewFragment)params[2];
		
		ParcelDatabase parcelHelper = App.getDatabase();
		List<ParcelItem> parcelList = new ArrayList<ParcelItem>();
		//
		// load the parcels matching the filter from the database
		//
		List<Parcel> filteredParcels = new ArrayList<Parcel>();
		
		SharedPreferences sInformer = PreferenceManager.getDefaultSharedPreferences(appContext);

		// A null or unmatched filter leaves the list empty, so an empty list is returned. Calling
		// equals on the constant keeps a null fType from throwing.
		if (FilterType.ALL.equals(fType)) 
		{
			filteredParcels = parcelHelper.getAllParcels();
		}
		else if (FilterType.DELIVERED.equals(fType)) 
		{
			filteredParcels = parcelHelper.getDeliveredParcels();
		}
		else if (FilterType.ACTIVE.equals(fType)) 
		{
			filteredParcels = parcelHelper.getActiveParcels();
		}
		else if (FilterType.MARKED.equals(fType)) 
		{
			filteredParcels = parcelHelper.getMarkedParcels();
		}
		else if (FilterType.NEWSTATUS.equals(fType)) 
		{
			filteredParcels = parcelHelper.getNewStatusParcels();
		}
		//
		// go through the parcel list
		//
		for(Parcel parcelDbInfo : filteredParcels)
		{
			String parcelNumber = parcelDbInfo.getTrackingCode();
			
			//
			// load the most recent parcel status from the database
			//
			String status = parcelDbInfo.getLastStatus().toString();
			// Per-parcel details live in preferences keyed by tracking number. Missing keys yield
			// "" for strings and 0 for the event time.
			String parcelName = sInformer
	                .getString("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + parcelNumber, "");
			String postOffice = sInformer
	                .getString("me.empirical.android.widget.belposttracker.POST_OFFICE_" + parcelNumber, "");
			// A missing event time of 0 becomes Date(0), the epoch.
			Long eventTime = sInformer.getLong("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + parcelNumber, 0);
			boolean isMarked = parcelDbInfo.getFavoriteState();
			
			int parcelEventCount = parcelHelper.countNewStatuses(parcelNumber);
			
			// A parcel with no stored status is shown as LOADING.
			ParcelStatusType parcelStatus = ParcelStatusType.fromCode(sInformer.getInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + parcelNumber, ParcelStatusType.LOADING.getCode()));
			
			ParcelItem view = new ParcelItem();
			Date eventTimeDate = new Date(eventTime);
			
			view.setStatus(parcelStatus);
			
			
			view.setLastStatus(status);
			view.setPostOffice(postOffice);
			view.setEventTime(eventTimeDate);
			
			// get the number of tracking days
			int trackedDays = getTrackingDays(parcelNumber, sInformer);
			
			
			view.setTrackingDays(trackedDays);
			view.setName(parcelName);
			view.setTrackingNumber(parcelNumber);
			view.setMarked(isMarked);
			view.setNewEventsCount(parcelEventCount);
			view.setDetails(parcelDbInfo.getDetails());
			parcelList.add(view);
		}
		
		
		
	    // Defaults: sort by event date, ascending.
	    String listSortType = sInformer.getString("me.empirical.android.widget.belposttracker.ui.sortType", SortType.EVENT_DATE.getKey());
	    boolean sortAsckending = sInformer.getBoolean("me.empirical.android.widget.belposttracker.ui.sortAsckending", true);
	    
	    SortType listSort = SortType.fromKey(listSortType);

	    //
	    // get the comparator from the selected sort mode
	    //
	    Comparator<ParcelItem> sortComparator = listSort.getComparator();
	    // A null comparator reverses the database order and ignores the ascending flag.
	    if (sortComparator == null) 
	    {
	    	//
	    	// no comparator means "inverse order" so just reverse the list
	    	//
			Collections.reverse(parcelList);
	    }
	    else
	    {
	    	
	    	if (!sortAsckending) 
	    	{
	    		//
	    		// for the inverse use the inverse comparator
	    		//
	    		sortComparator = Collections.reverseOrder(sortComparator);
	    	}
	    	Collections.sort(parcelList, sortComparator);
	    }
		//
		// return all parcels to display
		//
		return parcelList;
	}
	/**
	 * Runs on the UI thread after doInBackground has set both fields used here.
	 */
	@Override
	protected void onPostExecute(Object result) 
	{
		// Call back the fragment
		parcelFragment.onParcelsLoaded((List<ParcelItem>)result, appContext);
		super.onPostExecute(result);
	}
	/**
	 * Uses the stored start date when present. Otherwise it uses the earliest event (after
	 * sorting) whose date is non-null and positive. Returns -1 when neither exists.
	 */
	private int getTrackingDays(String parcelTrackingNumber, SharedPreferences informer)
	{
		long startTrackingDateMsec = informer.getLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + parcelTrackingNumber, 0); 
		if(startTrackingDateMsec == 0)
		{
			// try to get the first event date to calculate the number of days that this is tracked
			List<ParcelStatus> events = App.getDatabase().getStatuses(parcelTrackingNumber);
			
			// sort via date
			Collections.sort(events);
			
			// get the first event with a valid date
			for(ParcelStatus s : events)
			{
				Date eventDate = s.getDate();
				if(eventDate != null && eventDate.getTime() > 0)
				{
					// use the event date as tracking start date;
					// this may be in the past, depending on the first event data, but
					// we actually don't know when we started to track this parcel
					return daysSince(eventDate);
				}
			}
			
			// error, do not show any days
			return -1;
		}
		
		// we know the date we started to track this date, so use this date for the calculation
		return daysSince(new Date(startTrackingDateMsec));
	}
	
	/**
	 * Whole days, truncated toward zero: 36 hours gives 1. A future date gives a negative count,
	 * and null gives 0.
	 */
	public int daysSince(Date date)
	{
		Date today = new Date();
		if(date == null)
		{
			return 0;
		}
		long diff = today.getTime() - date.getTime();
		
		return (int)(diff / (24 * 60 * 60 * 1000));
	}
		
}
