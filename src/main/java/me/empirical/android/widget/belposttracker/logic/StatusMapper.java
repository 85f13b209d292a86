package me.empirical.android.widget.belposttracker.logic;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus2;

public class StatusMapper {

    private static Map<String, ParcelStatus2> notSpecifiedMap;
    private static Map<String, ParcelStatus2> statusMessages;

    static {
        notSpecifiedMap = new HashMap<>();
        notSpecifiedMap.put("notSpecified", ParcelStatus2.NOT_SPECIFIED);

        statusMessages = new HashMap<>();
        statusMessages.put("Not found, please try again later", ParcelStatus2.NOTHING_FOUND);
        statusMessages.put("noupdate", ParcelStatus2.NO_UPDATE);
        statusMessages.put("Delivered", ParcelStatus2.DELIVERED);
    }


    /**
     * The first map key found anywhere in the status text picks the result. HashMap order decides
     * which key wins if a text contains more than one. The description, not the status text,
     * becomes the message.
     */
    public static ParcelInfo toTrackingResult(ParcelStatus ps) {
        ParcelInfo pi;

        Set<String> strings = statusMessages.keySet();
        String message = ps.getStatus();
        for (String string : strings) {
            if (message.contains(string)) {
                pi = new ParcelInfo(statusMessages.get(string), ps.getDescription(), ps.getDate(), Color.GREEN);
                return pi;
            }
        }

        // Any status matching no key becomes NOT_SPECIFIED. Every result is green.
        ParcelStatus2 status = notSpecifiedMap.get("notSpecified");
        message = " " + ps.getDescription();
        pi = new ParcelInfo(status, ps.getDescription(),
                ps.getDate(), Color.GREEN);
        return pi;
    }
}
