/*
 * Posts a notification inviting the user back into the app whenever a broadcast arrives, with the
 * app icon as small and large icon, the default notification sound and a vibration. Tapping it
 * opens Inicio and dismisses it. The fixed id means a new notification replaces any earlier one
 * still showing.
 */
package com.ralvovo.messages.simulator;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class ReceiverNotification extends BroadcastReceiver
{
	public static final int NOTIF_ALERTA_ID = 1;
	
    @Override
    public void onReceive( Context con, Intent intent )
	{
		NotificationCompat.Builder mBuilder;
		Intent resultIntent;

		float densityMultiplier = con.getResources().getDisplayMetrics().scaledDensity;
		// Scales a 64-unit square by font density; at scaledDensity 2.0 the large icon is 128 ×
		// 128 px.
		int h = Math.round(64*densityMultiplier);
		int w = h;
		Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(con.getResources(), con.getApplicationInfo().icon), w, h, true);
        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        mBuilder =
                new NotificationCompat.Builder(con)
                .setSmallIcon(con.getApplicationInfo().icon)
                .setLargeIcon(scaled)
        		.setTicker(con.getResources().getString(R.string.service_notification_ticker))
                .setContentTitle(con.getResources().getString(R.string.service_notification_title))
                .setContentText(con.getResources().getString(R.string.service_notification_text))
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{500,500,500})
                .setAutoCancel(true)
                .setSound(sonido);

        resultIntent = new Intent(con, Inicio.class);

        // Request code 0 and no flags; the intent just starts Inicio.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(con, 0,resultIntent,0);
                
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());
    }
}
