/*
 * Checks how the ad type codes in Aviso's static fields steer the ad code. With the network up and
 * interstitial code "a", the home screen shows a Loading dialog, and once that dialog closes the
 * AdMob tap ad must report loaded. On the selection screen, the banner code decides what fills the
 * banner slot: an AdMob view, a StartApp banner, or nothing.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnunciosTest {

	@Test
	public void onlineHomeWaitsForTheAdMobOutcomeThenCloses() {
		Telefono.montaAlmacenamiento();
		Telefono.red(true);
		Aviso.TIPOANUNCIO = "a";
		Robolectric.buildActivity(Inicio.class).setup();
		final ProgressDialog cargando = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(cargando).getMessage().toString());
		// The dialog closing is taken as the sign that the ad outcome has arrived.
		Telefono.espera(() -> !cargando.isShowing());
		assertTrue(AnunciosNew.getInstance(cargando.getContext()).isLoadedTap());
	}

	@Test
	public void bannerIsTheNetworkOfItsTypeCode() {
		Aviso.TIPOANUNCIO = "s";
		Aviso.TIPOBANNER = "a";
		Choose choose = Robolectric.buildActivity(Choose.class).setup().get();
		assertTrue(((LinearLayout) choose.findViewById(R.id.hueco_banner)).getChildAt(0) instanceof AdView);
		Aviso.TIPOBANNER = "s";
		choose = Robolectric.buildActivity(Choose.class).setup().get();
		assertTrue(((LinearLayout) choose.findViewById(R.id.hueco_banner)).getChildAt(0) instanceof Banner);
		// An unknown code such as "x" leaves the slot with no child at all.
		Aviso.TIPOBANNER = "x";
		choose = Robolectric.buildActivity(Choose.class).setup().get();
		assertEquals(0, ((LinearLayout) choose.findViewById(R.id.hueco_banner)).getChildCount());
	}
}
