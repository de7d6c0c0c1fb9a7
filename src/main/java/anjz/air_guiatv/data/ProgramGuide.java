/*
 * Splits a list of broadcasts into per-day lists keyed by a day-and-month label. Days keep the
 * order in which they first appear in the input, and lookups by position go through dayKeys and
 * then the map. Building a key reads month names through the repository's app context, so that
 * context must be set before construction.
 */
package anjz.air_guiatv.data;

import android.content.res.Resources;

import anj.android.laguiatv.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ProgramGuide implements Serializable {

    private HashMap<String, List<Broadcast>> programsByDay = new HashMap<>();
    private List<String> dayKeys = new ArrayList<>();

    // Groups broadcasts by day, skipping past days unless the broadcast is still on air
    public ProgramGuide(List<Broadcast> broadcasts) {
        HashMap<String, List<Broadcast>> map = programsByDay;

        for (Broadcast broadcast : broadcasts ) {
            Calendar today = Calendar.getInstance();
            // The year is compared first, then the day of year.
            Calendar start = broadcast.getStartCalendar();
            // The day of the year never exceeds 366, so multiplying the year by 1000 keeps every
            // later year above every earlier day. A broadcast from an earlier day is kept only
            // while its progress shows it on air.
            if ( start.get(Calendar.YEAR) * 1000 + start.get(Calendar.DAY_OF_YEAR) >=
                    today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR) ||
                    broadcast.progress != -1 ) {
                String key = formatDayKey( broadcast.getStartCalendar() );
                // The key carries no year, so the same day and month in different years share one
                // list.
                if ( map.size() == 0 || !map.containsKey(key) ) {
                    List<Broadcast> list = new ArrayList<>();
                    list.add(broadcast);
                    map.put(key, list);
                    dayKeys.add(key);
                }
                else {
                    map.get(key).add(broadcast);
                }
            }
        }
    }

    private String formatDayKey( Calendar time ) {
        String dayOfMonth =
                new SimpleDateFormat("dd").format(time.getTime());
        Resources res =
                ChannelRepository.getInstance().getAppContext().getResources();
        String[] monthNames = res.getStringArray(R.array.month_names);
        // Calendar.MONTH runs from 0 to 11, so month_names is indexed from 0 and needs twelve
        // entries.
        String month = monthNames[time.get(Calendar.MONTH)];
        return dayOfMonth + " " + month;
    }

    public int getDayCount() {
        return dayKeys.size();
    }

    public List<Broadcast> getDayBroadcasts( int index ) {
        String key = getDayKey( index );
        return key != null ? getBroadcastsByKey( key ) : null;
    }

    public List<Broadcast> getBroadcastsByKey( String key ) {
        return programsByDay.get( key );
    }

    public String getDayKey( int index )
    {
        // A negative or out-of-range index gives null, and getDayBroadcasts passes that null on.
        return (dayKeys.size() > index && index >= 0) ?
                dayKeys.get(index) : null;
    }

}
