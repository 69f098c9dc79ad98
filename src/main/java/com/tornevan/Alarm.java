/*
 * Schedules, fires and cancels one wake-up alarm whose message is kept in a private app file.
 * setAlarm writes the title to alarm.txt and asks AlarmManager for an exact RTC_WAKEUP broadcast
 * aimed at this receiver. When that broadcast arrives, onReceive reads the title back, shows it as
 * a toast and plays the default alarm sound, or the ringtone, for ten seconds. The playing
 * Ringtone is kept in a static field, so cancelAlarm, called on any instance, can stop it and also
 * cancel the pending broadcast.
 */
package com.tornevan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Alarm extends BroadcastReceiver  {

    /**
     * Shared by onReceive, its stop thread and cancelAlarm; it is null until an alarm has fired in
     * this process.
     */
    static Ringtone ringtone;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU awake while the file is read and playback starts; it
        // is released when onReceive returns, not when the sound ends.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // readFromFile returns "" on failure and puts a newline before every line, so trim removes
        // that leading break; the text "null" is treated as no title.
        String title = readFromFile("alarm.txt", context).trim();

        if (title != null && !title.isEmpty() && !title.equals("null")){
            Toast.makeText(context, title, Toast.LENGTH_LONG).show();
        }

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // With no default alarm sound set, the ringtone is used instead.
        if (notification == null) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }

        ringtone = RingtoneManager.getRingtone(context, notification);
        ringtone.play();

        // A separate thread waits 10 * 1000 ms and then stops the sound, so onReceive can return
        // at once.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                  if (ringtone.isPlaying()) {
                    ringtone.stop();
                  }
                }  catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        wl.release();
    }

    public void setAlarm(Context context, String title, int waitFor) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // An explicit Intent with request code 0 gives the same PendingIntent that cancelAlarm
        // builds, so a second setAlarm replaces the first and cancel can match it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), PendingIntent.FLAG_IMMUTABLE);
        Log.d(".Alarm.java", "start " + waitFor + " title " + title);
        // The title is stored before scheduling so onReceive can read it; each call overwrites the
        // previous title.
        writeToFile(title, "alarm.txt", context.getApplicationContext());
        // waitFor is in minutes, so 5 gives 5 * 60 * 1000 = 300000 ms from now. The product is long
        // arithmetic, so long waits do not overflow.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitFor * 60 * 1000L, alarmIntent);    }

    public void cancelAlarm(Context context) {
      // The ringtone is null if no alarm has played yet.
      if (ringtone != null) {
        ringtone.stop();
      }
        Intent intent = new Intent(context, Alarm.class);
        // This must equal the PendingIntent from setAlarm (same class, request code 0), or cancel
        // finds nothing.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Lines "Wake" and "up" give "\nWake\nup"; a missing or unreadable file gives "".
     */
    private String readFromFile(String name, Context context) {

        String ret = "";
        Log.d("readFromFile", "");

        try {
            InputStream inputStream = context.openFileInput(name);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append("\n").append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * MODE_PRIVATE replaces the file rather than appending; failures are only logged.
     */
    private void writeToFile(String data, String name, Context context) {
        Log.d("writeToFile", data);
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
