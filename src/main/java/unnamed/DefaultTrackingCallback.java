package unnamed;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.logic.BaseTrackingCallback;
import me.empirical.android.widget.belposttracker.logic.api.pojo.Datum;
import me.empirical.android.widget.belposttracker.logic.api.pojo.Step;

/**
 * Asks the tracking server for one code: GET {base}track?number={code}, answered with
 * {"data":[{"number":..., "steps":[...]}]}. Each step becomes one ParcelStatus (status = event,
 * description = place). The base address is the string resource tracking_server_url; the system
 * property "tracking.server.url", when set, takes its place (tests set it to a stand-in on a free port).
 */
public class DefaultTrackingCallback extends BaseTrackingCallback {

    public static final String SERVER_URL_PROPERTY = "tracking.server.url";

    private static final String NOT_FOUND = "Not found, please try again later";

    @Override
    public List<ParcelStatus> fetchTrackings(String trackingCode, Context c) {
        List<ParcelStatus> statuses = new ArrayList<>();
        JsonNode data;
        try {
            data = requestData(trackingCode, c);
        } catch (IOException e) {
            // Nothing fetched: an empty list stores nothing, so the stored history stays (NO_UPDATE).
            return statuses;
        }

        ObjectMapper mapper = new ObjectMapper();
        if (data.size() > 0) {
            Datum datum = mapper.convertValue(data.get(0), Datum.class);
            if (datum.getSteps() != null) {
                for (Step step : datum.getSteps()) {
                    statuses.add(new ParcelStatus(stepDate(step), step.getEvent(), step.getPlace()));
                }
            }
        }
        if (statuses.isEmpty()) {
            statuses.add(new ParcelStatus(new Date(), NOT_FOUND, ""));
        }
        return statuses;
    }

    @Override
    public boolean shouldNotify(Context context, List<ParcelStatus> statuses) {
        for (ParcelStatus status : statuses) {
            if (status.getStatus() != null && status.getStatus().contains("Delivered")) {
                return true;
            }
        }
        return false;
    }

    private JsonNode requestData(String trackingCode, Context c) throws IOException {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null) {
            base = c.getString(R.string.tracking_server_url);
        }
        URL url = new URL(base + "track?number=" + URLEncoder.encode(trackingCode, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("tracking server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                return new ObjectMapper().readTree(in).path("data");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The step's timestamp (epoch seconds) when present, else its created_at ("yyyy-MM-dd HH:mm:ss").
     */
    private static Date stepDate(Step step) {
        if (step.getTimestamp() != null) {
            return new Date(step.getTimestamp() * 1000L);
        }
        if (step.getCreatedAt() != null) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(step.getCreatedAt());
            } catch (ParseException e) {
                // falls through to the epoch
            }
        }
        return new Date(0);
    }
}
