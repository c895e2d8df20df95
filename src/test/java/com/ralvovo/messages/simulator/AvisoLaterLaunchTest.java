/*
 * Covers a launch after the first one. The notice screen still copies the server notice's
 * interstitial code into Aviso.TIPOANUNCIO, but shows no notice and finishes straight into Inicio.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Its own class: Parse can be initialized once in a process, and surefire gives each class its own
@RunWith(RobolectricTestRunner.class)
public class AvisoLaterLaunchTest {

	@Test
	public void laterLaunchTakesTheAdCodesButGoesHome() throws Exception {
		Telefono.conAviso(new JSONObject().put("Pais", "todos").put("Tipoaviso", "2").put("Interstitial", "t"));
		// primeraVez false is what marks this run as a later launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("primeraVez", false).commit();

		final Aviso aviso = Robolectric.buildActivity(Aviso.class).setup().get();
		Telefono.espera(() -> aviso.isFinishing());
		assertEquals("t", Aviso.TIPOANUNCIO);
		// No ok button means the notice layout was never shown.
		assertTrue(aviso.findViewById(R.id.ok) == null);
		Telefono.siguiente(aviso, Inicio.class);
	}
}
