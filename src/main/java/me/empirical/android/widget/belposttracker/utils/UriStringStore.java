/*
 * Persists a string set in the default shared preferences as numbered keys plus a size key; the
 * add, get and remove helpers use the key name UriString. Reading rebuilds a HashSet from index
 * zero to size minus one, and writing clears the old numbered keys before storing the set in its
 * iteration order along with its new size.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class UriStringStore {

    public static void addUri(String uri, Context context){
        Set<String> uries = getUris(context);
        uries.add(uri);
        writeStringSet(context, uries, "UriString");
    }
    public static Set<String> getUris(Context context){
        return readStringSet(context, "UriString");
    }

    public static Set<String> readStringSet(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int size = prefs.getInt(key + "_size", 0);
        Set<String> array = new HashSet<String>();
        for(int i=0;i<size;i++)
            array.add(prefs.getString(key + "_" + i, null));

        return array;
    }

    public static void removeUri(String uri, Context context){
        Set<String> uries = getUris(context);
        if(uries.contains(uri)){
            uries.remove(uri);
            writeStringSet(context, uries, "UriString");
        }
    }

    public static void writeStringSet(Context context, Set<String> array, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing first means a shrinking set leaves no stale keys: going from three entries to
        // two removes index 2.
        int oldSize = prefs.getInt(key + "_size", 0);
        for(int i=0;i<oldSize;i++)
            editor.remove(key + "_" + i);

        int i = 0;
        for(String text: array){
            editor.putString(key + "_" + i, text);
            i++;
        }

        editor.putInt(key + "_size", array.size());

        editor.commit();
    }
}
