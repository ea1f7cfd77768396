/*
 * Checks the settings screen under Robolectric. Saving each interval choice must store it in
 * shared preferences, schedule a matching repeating alarm and show a toast. The options menu, info
 * link, cancel button and up arrow must also work. The twice-a-day choice depends on the local
 * hour, so setLocalHour moves the default time zone and tearDown puts back the zone captured for
 * the test instance.
 */
package is.gem.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import is.gem.wear.utils.CommonFunctions;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test changes the zone, so tearDown can restore it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Without this, a zone set by setLocalHour would carry over into later tests in the same
        // JVM.
        TimeZone.setDefault(timeZone);
    }

    /** Moves the local clock to the given hour of the day through the time zone. */
    static void setLocalHour(int hour) {
        // Picks the whole-hour offset from UTC, in -12..+11, that makes the local hour equal the
        // wanted one: at UTC hour 20 and hour 5, 5 - 20 + 12 = -3, floorMod gives 21, minus 12 is
        // 9, and 20 + 9 wraps to 5.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // %+d always writes the sign, giving zone IDs such as GMT+9 or GMT-3.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private SettingsScreen save(int buttonId) {
        // A fresh screen each time, so its radio buttons start from what is stored.
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        ((RadioButton) settings.findViewById(buttonId)).setChecked(true);
        settings.findViewById(R.id.btnSave).performClick();
        return settings;
    }

    @Test
    public void saveStoresEachIntervalAndSchedulesItsAlarm() {
        save(R.id.onehourradiobtn);
        assertEquals(1, CommonFunctions.getSaveIntSharePrefs(context, "Alarm Interval"));
        // One hour in milliseconds: 60 × 60 × 1000.
        assertEquals(3600000, TestSupport.alarm(context).getIntervalMs());
        assertEquals("Watch Notifications Set at 1 hour", ShadowToast.getTextOfLatestToast());

        save(R.id.thirtyminradiobtn);
        assertEquals(30, CommonFunctions.getSaveIntSharePrefs(context, "Alarm Interval"));
        assertEquals(1800000, TestSupport.alarm(context).getIntervalMs());
        // Rebuilding the screen shows that the stored 30 is read back into the checked radio
        // button.
        SettingsScreen reopened = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.thirtyminradiobtn)).isChecked());

        // At local hour 5 the twice-a-day alarm is due at 8 and TwiceADay holds 0; at hour 12 it
        // is due at 17 and TwiceADay holds 1.
        setLocalHour(5);
        save(R.id.twiceadayradiobtn);
        assertEquals(0, CommonFunctions.getSaveIntSharePrefs(context, "Alarm Interval"));
        assertEquals(AlarmManager.INTERVAL_DAY, TestSupport.alarm(context).getIntervalMs());
        assertEquals(8, TestSupport.alarmHour(context));
        assertEquals(0, CommonFunctions.getSaveIntSharePrefs(context, "TwiceADay"));

        setLocalHour(12);
        save(R.id.twiceadayradiobtn);
        assertEquals(17, TestSupport.alarmHour(context));
        assertEquals(1, CommonFunctions.getSaveIntSharePrefs(context, "TwiceADay"));
        assertEquals("Watch Notifications Set at Twice a day", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSettingsOpensTheScreenWhoseCancelUpAndLinkWork() {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));
        // Calls the handler directly with a menu item carrying the settings id, without opening
        // the menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.settings_option));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsScreen.class.getName(), open.getComponent().getClassName());

        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, open).setup().get();
        TextView link = (TextView) settings.findViewById(R.id.infolink);
        Spanned text = (Spanned) link.getText();
        // The link text must be a Spanned holding at least one ClickableSpan; clicking the first
        // one must start a view intent.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent browse = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://rss.newsfeed.example/", browse.getDataString());

        settings.findViewById(R.id.cancel).performClick();
        assertTrue(settings.isFinishing());
        // A separate instance, since the first is already finishing after cancel.
        SettingsScreen up = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }
}
