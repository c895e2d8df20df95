/*
 * Launch screen that prepares state and storage before the user continues to Choose. When
 * Aviso.TIPOANUNCIO is "a", onCreate starts LoadInterstitial, which holds a progress dialog until
 * an interstitial is ready. onCreate also records the package name, resets EdicionSMS's shared
 * message state and builds the FakeSMS/Data and FakeSMS/Photo folders on external storage. If
 * datos.txt is missing, it copies five sample PNGs into Photo and appends five matching records to
 * datos.txt. The start button clears COMPLETADO and Seleccion.CODIGO_PER, then moves to Choose and
 * finishes. Back behaviour depends on the ad type.
 */
package com.ralvovo.messages.simulator;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Inicio extends Anuncios implements
		View.OnClickListener {

	/**
	 * Static flag shared with other screens; it is reset to false on every start tap.
	 */
	public static boolean COMPLETADO = false;
	/**
	 * Empty until onCreate fills it from getPackageName().
	 */
	public static String PAQUETE_APP = "";
	/**
	 * Folder name under the external storage root; every path in this class is built as root + "/"
	 * + CARPETA + "/Data/" or "/Photo/".
	 */
	public static String CARPETA = "FakeSMS";

	int contadorsalida = 0;
	/**
	 * Counts back presses in "m" mode; the press made when it is already 1 exits.
	 */
	int contador = 0;
	private SharedPreferences pref;
	private ImageView start;
	private Animation pulsar;
	private LinearLayout ban;
	/**
	 * Shared between LoadInterstitial's onPreExecute, which shows it, and onPostExecute, which
	 * dismisses it.
	 */
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Aviso.TIPOANUNCIO.equals("a")) {
			new LoadInterstitial().execute();
		}

		setContentView(R.layout.inicio);
		PAQUETE_APP = this.getPackageName();

		ban = (LinearLayout) findViewById(R.id.hueco_banner);
		llamadaPubliBanner(ban);

		start = (ImageView) findViewById(R.id.repro);
		start.setOnClickListener(this);

		TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(),
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
		// Clears EdicionSMS's static fields so each return to this screen starts with a blank
		// message.
		EdicionSMS.TIENE_FOTO = false;
		EdicionSMS.limpia_campos_completo();
		// Runs on every launch; existing folders and files are left as they are, and seeding
		// happens only when datos.txt is absent.
		inicia_carpetas();
	}

	/**
	 * Removes the ReceiverNotification notification and cancels alarms. The PendingIntents are
	 * rebuilt with the same intent and request codes 1 and 2, so they match alarms registered with
	 * those values and cancel can find them.
	 */
	public void cancela_notificaciones() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ReceiverNotification.NOTIF_ALERTA_ID);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent secondIntent = new Intent(this, ReceiverNotification.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this, 1, secondIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
				this, 2, secondIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			alarmManager.cancel(pendingIntent);
			alarmManager.cancel(pendingIntent2);
		} catch (Exception e) {
			Log.e("Candi", "AlarmManager update was not canceled. "
					+ e.toString());
		}
	}

	public void inicia_carpetas() {

		// When storage is not mounted, nothing is created and no sample data exists.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File directory = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Data/");
			directory.mkdirs();

			File directory2 = new File(Environment
					.getExternalStorageDirectory()
					+ "/"
					+ CARPETA
					+ "/Photo/");
			directory2.mkdirs();

			// A .nomedia file keeps the media scanner from listing these files in gallery apps.
			File myFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Data/" + ".nomedia");
			if (!myFile.exists()) {
				try {
					myFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			File myFile2 = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Photo/" + ".nomedia");
			if (!myFile2.exists()) {
				try {
					myFile2.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The presence of datos.txt marks that seeding is done. On an IOException it is
			// deleted so the next launch retries the full seeding.
			File myFile3 = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Data/" + "datos.txt");
			if (!myFile3.exists()) {
				try {
					myFile3.createNewFile();
					// Images are written before the records, which refer to them by name (IMG0001
					// to IMG0005).
					copia_imagenes();
					inicia_fichero();
				} catch (IOException e) {
					myFile3.delete();
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Decodes five drawables and writes them as PNG files IMG0001.png to IMG0005.png in the Photo
	 * folder. Any exception is rethrown as an IOException so the caller deletes datos.txt.
	 */
	public void copia_imagenes() throws IOException {
		Bitmap picture1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo1);
		Bitmap picture2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo2);
		Bitmap picture3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo3);
		Bitmap picture4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo4);
		Bitmap picture5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo5);

		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Photo/", "IMG0001.png");
			FileOutputStream out = new FileOutputStream(file);
			picture1.compress(Bitmap.CompressFormat.PNG, 100, out);
			Bitmap.createScaledBitmap(picture1,
					picture1.getWidth() / 2, picture1.getHeight() / 2, true);
			out.flush();
			out.close();

			File file2 = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Photo/", "IMG0002.png");
			FileOutputStream out2 = new FileOutputStream(file2);
			picture2.compress(Bitmap.CompressFormat.PNG, 100, out2);
			Bitmap.createScaledBitmap(picture2,
					picture2.getWidth() / 2, picture2.getHeight() / 2, true);
			out2.flush();
			out2.close();

			File file3 = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Photo/", "IMG0003.png");
			FileOutputStream out3 = new FileOutputStream(file3);
			picture3.compress(Bitmap.CompressFormat.PNG, 100, out3);
			Bitmap.createScaledBitmap(picture3,
					picture3.getWidth() / 2, picture3.getHeight() / 2, true);
			out3.flush();
			out3.close();

			File file4 = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Photo/", "IMG0004.png");
			FileOutputStream out4 = new FileOutputStream(file4);
			picture4.compress(Bitmap.CompressFormat.PNG, 100, out4);
			Bitmap.createScaledBitmap(picture4,
					picture4.getWidth() / 2, picture4.getHeight() / 2, true);
			out4.flush();
			out4.close();

			File file5 = new File(Environment.getExternalStorageDirectory()
					+ "/" + CARPETA + "/Photo/", "IMG0005.png");
			FileOutputStream out5 = new FileOutputStream(file5);
			picture5.compress(Bitmap.CompressFormat.PNG, 100, out5);
			Bitmap.createScaledBitmap(picture5,
					picture5.getWidth() / 2,
					picture5.getHeight() / 2, true);
			out5.flush();
			out5.close();

		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Appends five records, one per line ending in CRLF, with fields separated and closed by '*'.
	 * For example, record one is "0001*IMG0001*" + nombre1 + "*s*15*4*" + mensajes1 + "*". Because
	 * the caller only runs this right after creating an empty datos.txt, append mode leaves
	 * exactly five lines. Codes 0001 to 0005 are the ones ListadoSMS treats as built-in.
	 */
	public void inicia_fichero() throws IOException {
		String ruta = Environment.getExternalStorageDirectory() + "/" + CARPETA
				+ "/Data/" + "datos.txt";
		String cadena1 = "0001*IMG0001*" + getResources().getString(R.string.nombre1) + "*s*15*4*"
				+ getResources().getString(R.string.mensajes1) + "*\r\n";
		String cadena2 = "0002*IMG0002*" + getResources().getString(R.string.nombre2) + "*s*15*3*"
				+ getResources().getString(R.string.mensajes2) + "*\r\n";
		String cadena3 = "0003*IMG0003*" + getResources().getString(R.string.nombre3) + "*s*15*5*"
				+ getResources().getString(R.string.mensajes3) + "*\r\n";
		String cadena4 = "0004*IMG0004*" + getResources().getString(R.string.nombre4) + "*s*15*5*"
				+ getResources().getString(R.string.mensajes4) + "*\r\n";
		String cadena5 = "0005*IMG0005*" + getResources().getString(R.string.nombre5) + "*s*15*4*"
				+ getResources().getString(R.string.mensajes5) + "*\r\n";
		String estado = Environment.getExternalStorageState();
		// If storage is mounted read-only, nothing is written and no exception is thrown, so the
		// empty datos.txt remains and seeding is not retried.
		if (Environment.MEDIA_MOUNTED.equals(estado)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
			try {
				FileOutputStream fos = new FileOutputStream(ruta, true);
				// getBytes() uses the platform default charset.
				fos.write(cadena1.getBytes());
				fos.write(cadena2.getBytes());
				fos.write(cadena3.getBytes());
				fos.write(cadena4.getBytes());
				fos.write(cadena5.getBytes());
				fos.close();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

	}

	@Override
	public void onClick(View v) {

		efecto_pulsacion(v);
		COMPLETADO = false;
		// Clearing the chosen conversation code means Choose and the screens after it start with
		// no previous selection.
		Seleccion.CODIGO_PER = "";

		Intent para = new Intent(this, Choose.class);
		startActivity(para);
		finish();

	}

	public void efecto_pulsacion(View v) {
		pulsar = AnimationUtils.loadAnimation(this, R.anim.pulse);
		v.startAnimation(pulsar);
	}

	@Override
	public void onBackPressed() {
		// In "m" mode the first press shows an interstitial and raises contador from 0 to 1; the
		// second press finishes. In any other mode each press shows an interstitial and the exit
		// dialog. super.onBackPressed() is never called here.
		if (Aviso.TIPOANUNCIO.equals("m")) {
			if (contador == 1) {
				finish();
			} else {
				llamadaPubliIntest();
				contador++;
			}
		} else {
			llamadaPubliIntest();
			DialogoSalida();
		}

	}

	public void DialogoSalida() {

		String DESCRIPCION = "Do you want to Exit?";
		String BOTON_SI = "Yes";
		String BOTON_NO = "No";
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through a button: Yes finishes the activity
		// and No just dismisses it.
		builder.setCancelable(false);
		builder.setMessage(DESCRIPCION);
		builder.setPositiveButton(BOTON_SI,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(BOTON_NO,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Holds a blocking progress dialog while ads load. When a network is available, doInBackground
	 * loops until AnunciosNew reports either isLoaded() or isLoadedTap(). Offline, it just sleeps
	 * five seconds. onPostExecute then dismisses the dialog.
	 */
	public class LoadInterstitial extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... params) {
			boolean conectado = isInternetAllowed(Inicio.this);
			if (conectado) {
				// Wait until one of the interstitials has loaded
				while (AnunciosNew.getInstance(Inicio.this).isLoaded() == false
						&& AnunciosNew.getInstance(Inicio.this).isLoadedTap() == false) {
				}
			} else {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		private boolean isInternetAllowed(Activity activity) {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// test for connection
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo() returns null when there is no active network, so that check
			// must come first.
			if (ni != null
					&& ni.isAvailable()
					&& ni.isConnected()) {
				return true;
			} else

				return false;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			pDialog.dismiss();
			super.onPostExecute(unused);
		}

		@Override
		protected void onPreExecute() {
			// The shared AnunciosNew instance is obtained on the UI thread before doInBackground
			// starts polling it.
			AnunciosNew.getInstance(Inicio.this);

			pDialog = new ProgressDialog(Inicio.this);
			pDialog.setIndeterminate(true);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();

			super.onPreExecute();
		}

	}

}
