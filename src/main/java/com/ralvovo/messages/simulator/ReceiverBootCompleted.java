/*
 * Schedules two wake-up alarms that broadcast to ReceiverNotification: one firing once a day after
 * this receiver runs, and one repeating every five days starting five days out.
 */
package com.ralvovo.messages.simulator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBootCompleted extends BroadcastReceiver
{
	static final long INTERVAL1 = AlarmManager.INTERVAL_DAY;
	static final long INTERVAL2 = AlarmManager.INTERVAL_DAY*5;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both PendingIntents wrap the same intent, so request codes 1 and 2 keep them apart;
		// FLAG_UPDATE_CURRENT reuses an existing one.
		Intent notificacion = new Intent(context, ReceiverNotification.class);
		// Ponemos la primera alarma
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 1, notificacion, PendingIntent.FLAG_UPDATE_CURRENT);
		// Ponemos la segunda alarma
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 2, notificacion, PendingIntent.FLAG_UPDATE_CURRENT);
		// Con el Alarm Service podremos ejecutar la alarma segun hayamos programado
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL1, pendingIntent1);
		// Setting an alarm with an already scheduled PendingIntent replaces the earlier one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL2, INTERVAL2, pendingIntent2);
	}
}
