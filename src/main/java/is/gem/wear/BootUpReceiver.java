package is.gem.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import is.gem.wear.utils.CommonFunctions;

import java.util.Calendar;

/**
 * A BroadCast receiver that is registered for device Boot. This receiver then sets up
 * the Pending Intent that allows the news to be fetched periodically.
 */


public class BootUpReceiver extends BroadcastReceiver {
    public BootUpReceiver() {
    }


    /**
     * Alarms do not survive a reboot, so the repeating fetch is registered again here from the
     * saved interval.
     */
    public void onReceive(Context context, Intent intent) {


        Log.d("AlarmManager Boot", "Boot:");
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 12);
        calendar.set(Calendar.SECOND, 0);
        Intent i = new Intent(context, OnAlarmReceive.class);
        i.putExtra("mFromActivityHome", "no");
        // Same request code, receiver and extras as in ActivitySplash, so this replaces rather
        // than duplicates that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        int mAlarmInterval = CommonFunctions.getSaveIntSharePrefs(context,"Alarm Interval");
        if(mAlarmInterval == 0){
            // Twice a day repeats every 12 hours from 11:12:00 today. A start time
            // already past fires immediately.
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
        } else if(mAlarmInterval ==1){
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
        } else if(mAlarmInterval ==30){
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        }
    }
}
