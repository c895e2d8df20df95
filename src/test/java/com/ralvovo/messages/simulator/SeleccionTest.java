/*
 * Tests Seleccion, the saved-conversation gallery, with the five samples plus one own conversation
 * appended to datos.txt. A sample opens in EdicionSMS read-only and plays without being saved. The
 * own conversation opens a dialog: positive edits it, negative deletes it, and an edit saves it
 * again under the next code with its photo. Malformed lines and a missing photo are covered too.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeleccionTest {
	/**
	 * Own conversation in the file's format: code, photo name, name, flag, 30, count 2, then the
	 * two messages, each field closed by *.
	 */
	private static final String PROPIA = "0006*IMG0006*Lucia*s*30*2*Hola*Adios*";
	private Seleccion seleccion;

	// Home's samples plus one own conversation in the file's format; then home -> Choose -> saved
	@Before
	public void abreGuardados() throws Exception {
		Telefono.montaAlmacenamiento();
		Telefono.red(false);
		// primeraV false avoids the rating prompt on the first tap in Choose.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("primeraV", false).commit();
		Choose choose = Telefono.abreChoose();
		// Appended only after abreChoose, when the samples are already in the file, which makes
		// this the sixth line.
		Files.write(Telefono.carpeta("Data/datos.txt").toPath(), (PROPIA + "\r\n").getBytes(), StandardOpenOption.APPEND);
		FileOutputStream foto = new FileOutputStream(Telefono.carpeta("Photo/IMG0006.png"));
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, foto);
		foto.close();
		choose.findViewById(R.id.saved).performClick();
		seleccion = Telefono.abre(choose, Seleccion.class);
	}

	private void pulsa(int posicion) {
		PhotoSlider galeria = (PhotoSlider) seleccion.findViewById(R.id.coverflow2);
		// Builds the item view from the adapter instead of reading a laid-out child, then clicks
		// it the way the gallery's own click would.
		View v = galeria.getAdapter().getView(posicion, null, galeria);
		galeria.performItemClick(v, posicion, posicion);
	}

	private static List<String> lineas() throws Exception {
		return Files.readAllLines(Telefono.carpeta("Data/datos.txt").toPath());
	}

	private static Notification notificacion(int segundos) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
	}

	@Test
	public void sampleOpensReadOnlyAndPlaysWithoutSaving() throws Exception {
		PhotoSlider galeria = (PhotoSlider) seleccion.findViewById(R.id.coverflow2);
		assertEquals(6, galeria.getCount());
		// The newest conversation, index 5, is selected at start.
		assertEquals(5, galeria.getSelectedItemPosition());

		pulsa(1);
		EdicionSMS editor = Telefono.abre(seleccion, EdicionSMS.class);
		// Samples cannot be changed: a toast says so, the photo picker is hidden and the name
		// field has no key listener.
		assertEquals(editor.getString(R.string.no_modifica), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, editor.findViewById(R.id.selec_foto_sms).getVisibility());
		EditText nombre = (EditText) editor.findViewById(R.id.nombre_sms_nuevo);
		assertEquals("Boss", nombre.getText().toString());
		assertEquals(null, nombre.getKeyListener());
		// b_mas is pressed, yet the count stays at 3, the sample's own count.
		editor.findViewById(R.id.b_mas).performClick();
		assertEquals("3", ((TextView) editor.findViewById(R.id.num_sms)).getText().toString());
		assertEquals(List.of("I need you in my office", "Right now", "Bring the report"), EdicionSMS.mensajes);

		editor.findViewById(R.id.boton_ok_sms).performClick();
		// The sample still plays: 15 seconds later notification 1 shows its first message, and
		// datos.txt keeps 6 lines.
		assertEquals("Boss says: I need you in my office", shadowOf(notificacion(15)).getContentText().toString());
		assertEquals(6, lineas().size());
	}

	@Test
	public void ownConversationOpensEditableAndIsResavedUnderTheNewestCode() throws Exception {
		pulsa(5);
		// An own conversation asks what to do instead of opening at once.
		AlertDialog accion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(seleccion.getString(R.string.hacer), shadowOf(accion).getTitle().toString());
		accion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EdicionSMS editor = Telefono.abre(seleccion, EdicionSMS.class);
		EditText nombre = (EditText) editor.findViewById(R.id.nombre_sms_nuevo);
		assertEquals("Lucia", nombre.getText().toString());
		assertEquals("2", ((TextView) editor.findViewById(R.id.num_sms)).getText().toString());
		assertEquals(List.of("Hola", "Adios"), EdicionSMS.mensajes);

		nombre.setText("Lucia B");
		editor.findViewById(R.id.boton_ok_sms).performClick();
		List<String> lineas = lineas();
		assertEquals(6, lineas.size());
		assertEquals("0007*IMG0007*Lucia B*s*30*2*Hola*Adios*", lineas.get(5));
		// The photo moves too: IMG0006 is gone, and IMG0007 exists once the chat has opened.
		assertFalse(Telefono.carpeta("Photo/IMG0006.png").exists());

		Mensajes chat = Robolectric.buildActivity(Mensajes.class, shadowOf(notificacion(30).contentIntent).getSavedIntent()).setup().get();
		assertEquals("Lucia B", ((TextView) chat.findViewById(R.id.nombre_perfil)).getText().toString());
		assertTrue(Telefono.carpeta("Photo/IMG0007.png").exists());
		assertTrue(((ImageView) chat.findViewById(R.id.foto_perfil)).getDrawable() != null);
	}

	@Test
	public void dashAndBlankLinesAreSkippedAndAConversationWithoutItsPhotoStillShows() throws Exception {
		List<String> lineas = new ArrayList<>(lineas());
		// A "-" line and a blank line go first; neither may become an item, so the count stays 6
		// and item 0 is still 0001.
		lineas.add(0, "-");
		lineas.add(1, "");
		Files.write(Telefono.carpeta("Data/datos.txt").toPath(), lineas);
		assertTrue(Telefono.carpeta("Photo/IMG0006.png").delete());
		// A new Seleccion is built so that it reads the rewritten file.
		PhotoSlider galeria = (PhotoSlider) Robolectric.buildActivity(Seleccion.class).setup().get().findViewById(R.id.coverflow2);
		assertEquals(6, galeria.getCount());
		assertEquals("0001", galeria.getAdapter().getView(0, null, galeria).getTag());
		ImageView sinFoto = (ImageView) galeria.getAdapter().getView(5, null, galeria);
		assertEquals("0006", sinFoto.getTag());
		// Item 0006 still gets a drawable although its photo was deleted.
		assertTrue(sinFoto.getDrawable() != null);
	}

	@Test
	public void deleteRemovesTheLineAndPhotoAndReopensTheList() throws Exception {
		pulsa(5);
		// Negative deletes: the line and its photo go, and Seleccion starts again over the
		// remaining five.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, lineas().size());
		assertFalse(lineas().contains(PROPIA));
		assertFalse(Telefono.carpeta("Photo/IMG0006.png").exists());
		Seleccion otra = Telefono.abre(seleccion, Seleccion.class);
		assertEquals(5, ((PhotoSlider) otra.findViewById(R.id.coverflow2)).getCount());
	}
}
