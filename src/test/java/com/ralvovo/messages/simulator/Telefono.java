package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.parse.Parse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import parseserver.ServidorParse;

// What a phone gives the app and the tests: storage, network, and the screens it starts
class Telefono {

	/**
	 * ruta is relative to Inicio.CARPETA on external storage.
	 */
	static File carpeta(String ruta) {
		return new File(Environment.getExternalStorageDirectory(), Inicio.CARPETA + "/" + ruta);
	}

	/**
	 * Call before touching files under carpeta.
	 */
	static void montaAlmacenamiento() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// Online, with the stand-in Parse server holding the app's notice (Aviso's objectId) with these fields
	static void conAviso(JSONObject aviso) throws JSONException {
		ServidorParse servidor = new ServidorParse();
		// put returns the same object, so the caller's aviso gains these two fields, replacing any
		// given.
		servidor.guarda("Aviso", aviso.put("objectId", Aviso.ObjectID).put("Activo", true));
		// Registered before the network goes up.
		Parse.addParseNetworkInterceptor(servidor);
		red(true);
	}

	static void red(boolean conectado) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline.
		shadowOf(cm).setActiveNetworkInfo(conectado ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	// Runs the main thread until the condition holds (background threads report to it)
	static void espera(BooleanSupplier condicion) {
		// Fails the test after 20 seconds.
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < fin);
			// Runs tasks background threads posted to the main thread; the sleep lets them
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Intent siguiente(Activity actividad, Class<?> clase) {
		// Consumes the intent, so each call checks the next started screen.
		Intent i = shadowOf(actividad).getNextStartedActivity();
		assertTrue("no activity started", i != null);
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return i;
	}

	// Home (whose first run writes the samples) -> its start button -> Choose
	static Choose abreChoose() {
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		inicio.findViewById(R.id.repro).performClick();
		return abre(inicio, Choose.class);
	}

	// Starts the screen that the activity started, as the system would
	static <T extends Activity> T abre(Activity actividad, Class<T> clase) {
		// The started intent carries its extras to the new screen.
		return Robolectric.buildActivity(clase, siguiente(actividad, clase)).setup().get();
	}
}
