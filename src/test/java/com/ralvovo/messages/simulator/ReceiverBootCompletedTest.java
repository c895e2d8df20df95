/*
 * Sends BOOT_COMPLETED and checks that the receiver schedules two alarms: a one-shot alarm a day
 * ahead, and one repeating every five days whose first run is five days ahead. Firing the first
 * alarm's PendingIntent posts the reminder notification with the app's icon and its ticker, title
 * and text strings; tapping it opens Inicio.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverBootCompletedTest {

	@Test
	public void bootSetsBothRemindersAndTheReminderOpensHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Taken before the broadcast, so trigger times can be checked as lower bounds.
		long antes = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<ScheduledAlarm> alarmas = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(2, alarmas.size());
		ScheduledAlarm dia = alarmas.get(0), cinco = alarmas.get(1);
		// Interval 0 marks the non-repeating alarm.
		assertEquals(0, dia.getIntervalMs());
		assertTrue(dia.getTriggerAtMs() >= antes + AlarmManager.INTERVAL_DAY);
		assertEquals(5 * AlarmManager.INTERVAL_DAY, cinco.getIntervalMs());
		assertTrue(cinco.getTriggerAtMs() >= antes + 5 * AlarmManager.INTERVAL_DAY);

		// Runs the alarm's operation as the system would at trigger time; idling lets the
		// resulting broadcast be handled.
		dia.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ReceiverNotification.NOTIF_ALERTA_ID);
		assertEquals(app.getString(R.string.service_notification_ticker), n.tickerText.toString());
		assertEquals(app.getString(R.string.service_notification_title), shadowOf(n).getContentTitle().toString());
		assertEquals(app.getString(R.string.service_notification_text), shadowOf(n).getContentText().toString());
		assertEquals(app.getApplicationInfo().icon, n.icon);
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Inicio.class.getName(), abre.getComponent().getClassName());
	}
}
