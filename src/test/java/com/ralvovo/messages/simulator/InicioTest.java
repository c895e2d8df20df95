/*
 * Checks Inicio's first-run setup and its exit dialog. On empty storage it creates Data and Photo
 * folders, each with a .nomedia file, and writes five sample conversations with their photos. A
 * start that finds datos.txt leaves it as it is. If the samples could not all be written, the next
 * start finishes them. Back asks to exit: No keeps the screen and Yes finishes it.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void firstRunWritesTheFiveSamplesAndALaterRunKeepsThem() throws Exception {
		Telefono.montaAlmacenamiento();
		Robolectric.buildActivity(Inicio.class).setup();
		assertTrue(Telefono.carpeta("Data/.nomedia").exists());
		assertTrue(Telefono.carpeta("Photo/.nomedia").exists());
		File datos = Telefono.carpeta("Data/datos.txt");
		List<String> lineas = Files.readAllLines(datos.toPath());
		// Message count of each sample, found in field 5 of its line.
		int[] cuentas = {4, 3, 5, 5, 4};
		for (int i = 0; i < 5; i++) {
			String[] campos = lineas.get(i).split("\\*");
			assertEquals("000" + (i + 1), campos[0]);
			assertEquals("IMG000" + (i + 1), campos[1]);
			assertEquals(String.valueOf(cuentas[i]), campos[5]);
			// Six fields come before the messages: code, photo, name, flag, a number and the
			// count. So sample 1 has 6 + 4 = 10 fields.
			assertEquals(6 + cuentas[i], campos.length);
			assertTrue(Telefono.carpeta("Photo/IMG000" + (i + 1) + ".png").exists());
		}

		// Cuts the file to its first line; a later start must not add the samples back.
		Files.write(datos.toPath(), Arrays.asList(lineas.get(0)));
		Robolectric.buildActivity(Inicio.class).setup();
		assertEquals(Arrays.asList(lineas.get(0)), Files.readAllLines(datos.toPath()));
	}

	@Test
	public void samplesThatCouldNotBeWrittenAreWrittenAtTheNextStart() throws Exception {
		Telefono.montaAlmacenamiento();
		File tapada = Telefono.carpeta("Photo/IMG0003.png");
		// A directory with the third photo's name makes writing that file fail.
		assertTrue(tapada.mkdirs());
		Robolectric.buildActivity(Inicio.class).setup();
		assertTrue(tapada.delete());
		// Once that directory is gone, the next start completes the samples up to IMG0005 and
		// still ends with 5 lines, not duplicates.
		Robolectric.buildActivity(Inicio.class).setup();
		assertTrue(Telefono.carpeta("Photo/IMG0005.png").exists());
		assertEquals(5, Files.readAllLines(Telefono.carpeta("Data/datos.txt").toPath()).size());
	}

	@Test
	public void backAsksToExitNoStaysYesCloses() {
		Telefono.montaAlmacenamiento();
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		// Idles first, so whatever Inicio posts at start has run before Back is pressed.
		shadowOf(Looper.getMainLooper()).idle();

		inicio.onBackPressed();
		AlertDialog salida = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Exit?", shadowOf(salida).getMessage().toString());
		salida.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(salida.isShowing());
		assertFalse(inicio.isFinishing());

		inicio.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(inicio.isFinishing());
	}
}
