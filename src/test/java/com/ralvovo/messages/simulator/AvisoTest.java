/*
 * Exercises Aviso, the manifest's launcher activity. Offline, it creates a Loading dialog, closes
 * it and finishes; it also sends an explicit broadcast to ReceiverBootCompleted, and Inicio then
 * writes the five sample conversations. Online on a first launch with a type 1 notice, it shows
 * the notice and copies the three ad codes into Aviso's static fields. Its close button appears
 * after a delay, and both close and ok (through the browser's result) lead to Inicio.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvisoTest {

	@Test
	public void launcherShowsLoadingThenHomeWritesSamples() throws Exception {
		Telefono.montaAlmacenamiento();
		Telefono.red(false);
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(Aviso.class.getName(), lanzador.getComponent().getClassName());

		Aviso aviso = Robolectric.buildActivity(Aviso.class, lanzador).setup().get();
		ProgressDialog cargando = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(cargando).getMessage().toString());
		// Offline there is nothing to fetch, so the dialog is already dismissed by the time setup
		// returns.
		assertFalse(cargando.isShowing());
		assertTrue(aviso.isFinishing());
		List<Intent> difusiones = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The first broadcast sent targets the boot receiver by component, not by action.
		assertEquals(ReceiverBootCompleted.class.getName(), difusiones.get(0).getComponent().getClassName());

		Telefono.abre(aviso, Inicio.class);
		List<String> lineas = Files.readAllLines(Telefono.carpeta("Data/datos.txt").toPath());
		// One line per sample, with photos IMG0001 to IMG0005 beside them.
		assertEquals(5, lineas.size());
		for (int i = 1; i <= 5; i++) assertTrue(Telefono.carpeta("Photo/IMG000" + i + ".png").exists());
	}

	@Test
	public void onlineFirstLaunchShowsTheNoticeAndBothButtonsGoHome() throws Exception {
		Telefono.conAviso(new JSONObject().put("Pais", "fr,en").put("Tipoaviso", "1").put("Url", "http://example.com/app")
				.put("Interstitial", "s").put("Banner", "s").put("Interstitialsec", "m"));

		final Aviso aviso = Robolectric.buildActivity(Aviso.class).setup().get();
		Telefono.espera(() -> aviso.findViewById(R.id.ok) != null);
		assertEquals("Oops", ((TextView) aviso.findViewById(R.id.titulo)).getText().toString());
		assertTrue(((TextView) aviso.findViewById(R.id.contenido)).getText().toString().startsWith("There is a new version"));
		assertEquals("s", Aviso.TIPOANUNCIO);
		assertEquals("s", Aviso.TIPOBANNER);
		assertEquals("m", Aviso.TIPOANUNCIOSEC);

		View cerrar = aviso.findViewById(R.id.button_close);
		assertEquals(View.GONE, cerrar.getVisibility());
		// The close button stays GONE until two seconds of main-looper time have passed; idleFor
		// advances that clock without real waiting.
		shadowOf(aviso.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, cerrar.getVisibility());
		cerrar.performClick();
		Telefono.siguiente(aviso, Inicio.class);

		aviso.findViewById(R.id.ok).performClick();
		// Ok starts the notice's Url for a result; the test feeds RESULT_OK back, and that result
		// is what moves on to Inicio.
		Intent web = shadowOf(aviso).getNextStartedActivityForResult().intent;
		assertEquals("http://example.com/app", web.getDataString());
		shadowOf(aviso).receiveResult(web, Activity.RESULT_OK, null);
		Telefono.siguiente(aviso, Inicio.class);
	}
}
