/*
 * Walks the Choose screen as a first-time user. The first tap on new message opens the
 * StarsDialogo rating prompt instead of the editor. That prompt ignores Back, and its rate button
 * opens the app's market page and closes the prompt. After that, new message opens EdicionSMS with
 * Choose.ES_GUARDADO false, saved opens Seleccion with it true, and Back returns to Inicio.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseTest {

	@Test
	public void firstTapAsksForARatingThenTheOptionsOpenTheirScreens() {
		Telefono.montaAlmacenamiento();
		Choose choose = Telefono.abreChoose();

		choose.findViewById(R.id.messa).performClick();
		assertFalse(choose.isFinishing());
		StarsDialogo estrellas = Telefono.abre(choose, StarsDialogo.class);
		TextView contenido = (TextView) estrellas.findViewById(R.id.contenido);
		assertEquals(estrellas.getString(R.string.pregunta), contenido.getText().toString());
		// Only checks that some custom typeface was applied, not which one.
		assertTrue(contenido.getTypeface() != Typeface.DEFAULT);
		assertEquals(estrellas.getString(R.string.no), ((Button) estrellas.findViewById(R.id.btn_no)).getText().toString());
		estrellas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		estrellas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full Back press, key down then key up, must not dismiss the prompt.
		assertFalse(estrellas.isFinishing());
		estrellas.findViewById(R.id.btn_rate).performClick();
		Intent mercado = shadowOf(estrellas).getNextStartedActivity();
		assertEquals("market://details?id=com.ralvovo.messages.simulator", mercado.getDataString());
		assertTrue(estrellas.isFinishing());

		choose.findViewById(R.id.messa).performClick();
		Telefono.siguiente(choose, EdicionSMS.class);
		assertFalse(Choose.ES_GUARDADO);

		// A fresh Choose for each step, since the earlier one has already started another screen.
		choose = Robolectric.buildActivity(Choose.class).setup().get();
		choose.findViewById(R.id.saved).performClick();
		Telefono.siguiente(choose, Seleccion.class);
		assertTrue(Choose.ES_GUARDADO);

		choose = Robolectric.buildActivity(Choose.class).setup().get();
		choose.onBackPressed();
		Telefono.siguiente(choose, Inicio.class);
	}
}
