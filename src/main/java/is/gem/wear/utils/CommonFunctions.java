package is.gem.wear.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import is.gem.wear.OnAlarmReceive;

import java.util.Calendar;

/**
 * Saved settings and the alarms that make OnAlarmReceive send the notifications.
 */
public class CommonFunctions {

    private static final String PREFS = "gem_prefs";

    public static void saveIntSharePrefs(Context context, int value, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * An unsaved key reads 0.
     */
    public static int getSaveIntSharePrefs(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * A daily alarm at the next hour:minute:second, replacing the alarm under the same id.
     */
    public static void setRepeatedNotification(Context context, int id, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, id, "no"));
    }

    /**
     * Schedules the saved interval as ActivitySplash does: 0 twice a day (8:00 or 17:00, the slot
     * kept in "TwiceADay"), 1 hourly, 30 every half hour from 11:12:00 today.
     */
    public static void setAlarmTime(int interval, Context context) {
        if (interval == 0) {
            int slot = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8 ? 0 : 1;
            setRepeatedNotification(context, 1, slot == 0 ? 8 : 17, 0, 0);
            saveIntSharePrefs(context, slot, "TwiceADay");
        } else if (interval == 1 || interval == 30) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, 12);
            calendar.set(Calendar.SECOND, 0);
            alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    interval == 1 ? AlarmManager.INTERVAL_HOUR : AlarmManager.INTERVAL_HALF_HOUR,
                    alarmIntent(context, 1, "no"));
        }
    }

    /**
     * A one-shot alarm two seconds from now that sends the home screen's notification.
     */
    public static void setAlarmTimeAfterTwoSec(int id, Context context) {
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000,
                alarmIntent(context, id, "yes"));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent alarmIntent(Context context, int id, String fromActivityHome) {
        Intent intent = new Intent(context, OnAlarmReceive.class);
        intent.putExtra("mFromActivityHome", fromActivityHome);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
