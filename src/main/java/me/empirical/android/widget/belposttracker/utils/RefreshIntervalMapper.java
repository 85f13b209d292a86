/*
 * Converts between a position in the refresh-interval choice list and the interval in
 * milliseconds, with index 7 standing for the custom value.
 */
package me.empirical.android.widget.belposttracker.utils;

/**
 * Maps between the index and the interval types
 * 
 */
public class RefreshIntervalMapper 
{
	/**
	 * Indices 0 to 6 give fixed millisecond counts, e.g. index 3 gives 1000*60*60*3 = 10800000;
	 * any other unlisted index returns 0.
	 */
	public static int indexToInterval(int idx)
	{
		// 5min
		// 30min
		// 1h
		// 3h
		// 6h
		// 12h
		// 1day
		// custom
		
		switch(idx)
		{
		case 0:
			return 1000 * 60 * 5;
		case 1:
			return 1000 * 60 * 30;
		case 2:
			return 1000 * 60 * 60;
		case 3:
			return 1000 * 60 * 60 * 3;
		case 4:
			return 1000 * 60 * 60 * 6;
		case 5:
			return 1000 * 60 * 60 * 12;
		case 6:
			return 1000 * 60 * 60 * 24;
		case 7:
			return ResourceIds.customIntervalValue;
		default:
			return 0;
		}
	}
	
	public static int intervalToIndex(int interval)
	{
		// 5min
		// 30min
		// 1h
		// 3h
		// 6h
		// 12h
		// 1day
		// custom
		int ret = 3;
		
		// An interval matching none of the cases, such as the 0 returned for an unknown index,
		// keeps the default index 3.
		if (interval == (1000 * 60 * 5)) 
		{
			ret = 0;
		} 
		else if (interval == (1000 * 60 * 30))
		{
			ret = 1;
		}
		else if (interval == (1000 * 60 * 60)) 
		{
			ret = 2;
		} 
		else if (interval == (1000 * 60 * 60 * 3)) 
		{
			ret = 3;
		}
		else if (interval == (1000 * 60 * 60 * 6)) 
		{
			ret = 4;
		}
		else if (interval == (1000 * 60 * 60 * 12)) 
		{
			ret = 5;
		}
		else if (interval == (1000 * 60 * 60 * 24)) 
		{
			ret = 6;
		}
		else if (interval == ResourceIds.customIntervalValue) 
		{
			ret = 7;
		}
		return ret;
	}
}
