/*
 * Drives Alarm through Robolectric as the native side would. setAlarm schedules on the shadow
 * AlarmManager and stores the title in a private file. fire delivers the scheduled intent, after
 * which the toast and ringtone must appear, and cancelAlarm must both unschedule and silence.
 * Alarm.ringtone is static, so its state carries across the separate Alarm instances each test
 * creates.
 */
package com.tornevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The C++ side sets and cancels the alarm; Android fires it at the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Application context;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        context = RuntimeEnvironment.getApplication();
        // The phone's alarm sound and ringer volume are the host's: a minute-long sound, volume up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private void fire() {
        // peekNextScheduledAlarm is null when nothing is scheduled, so fire only works after a
        // setAlarm.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The alarm's broadcast is posted to the main looper; idling runs it, so the toast and
        // ringtone exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsTheAlarmMinutesAheadAndStoresItsTitle() throws Exception {
        long before = System.currentTimeMillis();
        new Alarm().setAlarm(context, "Standup", 40000);

        // 40000 minutes is 40000 * 60000L = 2,400,000,000 ms, above Integer.MAX_VALUE
        // (2,147,483,647), so this fails if the delay is computed in int arithmetic; the upper
        // bound allows under a minute between before and scheduling.
        long ahead = alarms.peekNextScheduledAlarm().getTriggerAtMs() - before;
        assertTrue(ahead >= 40000 * 60000L && ahead < 40000 * 60000L + 60000);
        // From Android 12, an app that targets 31+ may not leave a PendingIntent's mutability unsaid.
        assertTrue(alarms.peekNextScheduledAlarm().operation.isImmutable());
        // The title is read back as the first line of alarm.txt in the app's files directory.
        try (BufferedReader stored = new BufferedReader(new InputStreamReader(context.openFileInput("alarm.txt")))) {
            assertEquals("Standup", stored.readLine());
        }
    }

    @Test
    public void showsTheTitleAndRingsWhenItFires() {
        new Alarm().setAlarm(context, "Standup", 5);
        fire();

        assertEquals("Standup", ShadowToast.getTextOfLatestToast());
        assertTrue(Alarm.ringtone.isPlaying());
    }

    @Test
    public void showsNothingForAnEmptyTitle() {
        new Alarm().setAlarm(context, "", 5);
        fire();

        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelRemovesTheAlarmAndStopsTheRinging() {
        new Alarm().setAlarm(context, "Standup", 5);
        fire();
        // Scheduled again after firing, so cancelAlarm has both a ringing tone and a pending alarm
        // to clear.
        new Alarm().setAlarm(context, "Standup", 5);

        new Alarm().cancelAlarm(context);
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(Alarm.ringtone.isPlaying());
    }
}
