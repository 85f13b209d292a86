/*
 * Turns a raw ParcelStatus into a ParcelInfo by checking whether its status text contains one of
 * the known messages, and falls back to NOT_SPECIFIED when none does. Every result is colored
 * green and keeps the description and date of the input.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;

public class StatusMapper {

    /**
     * Holds only the fallback entry used when no known message matches.
     */
    private static Map<String, ParcelStatusType> notSpecifiedMap;
    private static Map<String, ParcelStatusType> statusMessages;

    static {
        notSpecifiedMap = new HashMap<>();
        notSpecifiedMap.put("notSpecified", ParcelStatusType.NOT_SPECIFIED);

        statusMessages = new HashMap<>();
        statusMessages.put("Not found, please try again later", ParcelStatusType.NOTHING_FOUND);
        statusMessages.put("noupdate", ParcelStatusType.NO_UPDATE);
        statusMessages.put("Delivered", ParcelStatusType.DELIVERED);
    }


    public static ParcelInfo toTrackingResult(ParcelStatus ps) {
        ParcelInfo pi;

        Set<String> strings = statusMessages.keySet();
        String message = ps.getStatus();
        // This is a substring match: "Delivered to addressee" yields DELIVERED, and the "noupdate"
        // text from TrackingUpdater yields NO_UPDATE.
        for (String string : strings) {
            if (message.contains(string)) {
                pi = new ParcelInfo(statusMessages.get(string), ps.getDescription(), ps.getDate(), Color.GREEN);
                return pi;
            }
        }

        // No key matched, so the single fallback entry NOT_SPECIFIED is used.
        ParcelStatusType status = notSpecifiedMap.get("notSpecified");
        pi = new ParcelInfo(status, ps.getDescription(),
                ps.getDate(), Color.GREEN);
        return pi;
    }
}
