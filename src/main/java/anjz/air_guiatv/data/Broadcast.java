/*
 * Turns one JSON schedule entry into a show with start and end calendars, HH:mm labels, a length
 * in seconds and an on-air percentage. The JSON constructor runs its steps in a fixed order. Both
 * time setters turn a GMT timestamp into a local-time Calendar and a label. computeTimes then
 * reads both calendars, so it must come after them. Title and description come last, so a missing
 * text key still leaves the times filled in.
 */
package anjz.air_guiatv.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Broadcast implements Serializable {

    protected Calendar startCalendar;
    protected Calendar endCalendar;
    protected String startTimeText;
    protected String endTimeText;
    protected long durationSeconds;
    /**
     * Stays -1 unless computeTimes found the current moment inside the broadcast. It is not
     * refreshed later, and ProgramGuide reads -1 as not on air.
     */
    protected int progress = -1;
    protected String title;
    private String description;

    public Broadcast(JSONObject jBroadcast) {
        try {
            setStartTime(jBroadcast.getString("start_time"));
            setEndTime(jBroadcast.getString("end_time"));
            computeTimes();
            setTitle(jBroadcast.getString("show_name"));
            setDescription(jBroadcast.getString("show_description"));

        } catch (JSONException e) {
            // A missing key stops parsing at that point, so later fields keep their defaults; a
            // missing start_time leaves both calendars null.
            e.printStackTrace();
        }
    }

    public Broadcast() {
    }

    // Parses a GMT timestamp; falls back to the current time if it cannot be parsed
    private Date parseDate(String date) {
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        // The text carries no zone, so it is read as GMT, and the returned Date is an absolute
        // instant that the setters later show in the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar result = Calendar.getInstance( TimeZone.getDefault() );
        try {
            result.setTime( sdf.parse(date) );
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result.getTime();
    }

    protected String formatTime(Calendar time) {
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        // Zero-padded 24-hour clock: hour 9 and minute 5 give 09:05.
        String formattedTime = String.format("%02d:%02d", hour, minute);
        return formattedTime;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    protected void setStartTime(String t) {
        Date date = parseDate(t);
        // The default-zone calendar makes the label local: 14:05 GMT shows as 15:05 on a device
        // one hour ahead.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        startCalendar = c;
        startTimeText = formatTime(c);
    }

    public String getTitle() {
        return title;
    }


    protected void setEndTime(String t) {
        Date date = parseDate(t);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        endCalendar = c;
        endTimeText = formatTime(c);
    }

    public int getProgress() {
        return progress;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    // Duration in seconds; progress in percent while the broadcast is on air
    protected void computeTimes() {
        durationSeconds = (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / 1000;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime > startCalendar.getTimeInMillis() &&
                currentTime <= endCalendar.getTimeInMillis()) {
            long curSeconds = (currentTime - startCalendar.getTimeInMillis()) / 1000;
            // Example: a 3600-second show that began 900 seconds ago gives 900 / 3600 * 100 = 25;
            // the double division keeps the fraction until the cast truncates it.
            progress = (int) ((double) curSeconds / durationSeconds * 100);
        }
    }


}
