/*
 * Drives the message editor, EdicionSMS, from Choose through to the saved conversation and its
 * playback. Helpers open the ListadoSMS list of message fields, type into it and save. Saving
 * appends a line to Data/datos.txt, writes the photo to Photo, and after a delay posts
 * notification 1, whose intent opens the Mensajes chat. Tests cover the count limits of 1 to 20,
 * refusal of an empty name or message, chat replies with typing status and vibration, and the
 * camera and gallery paths through CropImage, which leave a square picture half the shorter side.
 */
package com.ralvovo.messages.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
public class EdicionSMSTest {
	/**
	 * Kept across helpers so they can pause and resume the same editor; it is replaced when the
	 * photo flow makes the editor restart.
	 */
	private ActivityController<EdicionSMS> editor;

	// Home -> Choose -> new message, as a user who has already rated the app
	@Before
	public void abreEditor() {
		Telefono.montaAlmacenamiento();
		Telefono.red(false);
		// primeraV false skips the first-tap rating prompt in Choose, so messa leads straight to
		// the editor.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("primeraV", false).commit();
		Choose choose = Telefono.abreChoose();
		choose.findViewById(R.id.messa).performClick();
		// Built from the intent Choose started, as returned by Telefono.siguiente, so its extras
		// reach the editor.
		editor = Robolectric.buildActivity(EdicionSMS.class, Telefono.siguiente(choose, EdicionSMS.class)).setup();
	}

	private ListadoSMS abreLista() {
		editor.get().findViewById(R.id.b_edit).performClick();
		// The editor is paused while the list is in front and resumed only after the list
		// finishes, in the order the real lifecycle uses.
		editor.pause();
		final ListadoSMS lista = Robolectric.buildActivity(ListadoSMS.class, Telefono.siguiente(editor.get(), ListadoSMS.class)).setup().get();
		// Rows may not exist yet when setup returns, so the helper waits until there is one row
		// per message, EdicionSMS.NUMSMS.
		Telefono.espera(() -> ((ListView) lista.findViewById(R.id.generalSMS)).getChildCount() == EdicionSMS.NUMSMS);
		return lista;
	}

	private static EditText campo(ListadoSMS lista, int i) {
		// Row i's text field; getChildAt only sees rows that are laid out, so i must be on screen.
		return (EditText) ((ListView) lista.findViewById(R.id.generalSMS)).getChildAt(i).findViewById(R.id.mi_campo);
	}

	// Types the messages in the list, one field after the other, and finishes it
	private void escribeMensajes(String... mensajes) {
		ListadoSMS lista = abreLista();
		for (int i = 0; i < mensajes.length; i++) {
			EditText campo = campo(lista, i);
			// Each field gets focus before its text is set, as typing would; the count test
			// likewise focuses field 0 before finishing, so the last typed field is left first.
			campo.requestFocus();
			campo.setText(mensajes[i]);
		}
		lista.findViewById(R.id.bt_finaliza).performClick();
		// The list must close before the editor is resumed.
		assertTrue(lista.isFinishing());
		editor.resume();
	}

	/**
	 * Sets the name, presses b_menos down to the number of messages, types them and presses ok.
	 * The loop only lowers the count, so no more messages than NUMSMS (3 at start) may be passed.
	 * Five seconds of looper time later, notification 1 is read.
	 */
	private Notification guarda(String nombre, String... mensajes) {
		((EditText) editor.get().findViewById(R.id.nombre_sms_nuevo)).setText(nombre);
		while (EdicionSMS.NUMSMS > mensajes.length) editor.get().findViewById(R.id.b_menos).performClick();
		escribeMensajes(mensajes);
		editor.get().findViewById(R.id.boton_ok_sms).performClick();
		assertTrue(editor.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
	}

	@Test
	public void newConversationIsSavedUnderTheNextCodeAndNotifiedAfterItsDelay() throws Exception {
		Notification n = guarda("Lucia", "Hola", "Que\ntal", "Adios*");
		List<String> lineas = Files.readAllLines(Telefono.carpeta("Data/datos.txt").toPath());
		// The five samples plus the new line.
		assertEquals(6, lineas.size());
		// Code 0006 and photo IMG0006 follow the five samples, then the name, an s or n flag, 5,
		// the count 3 and each message, every field closed by *. The newline inside a message is
		// stored as a space, and a typed * as U+2217, so it cannot split fields.
		assertTrue(lineas.get(5), lineas.get(5).matches("0006\\*IMG0006\\*Lucia\\*[sn]\\*5\\*3\\*Hola\\*Que tal\\*Adios\u2217\\*"));
		assertTrue(Telefono.carpeta("Photo/IMG0006.png").exists());
		// No Data/Foto.png is left once the conversation is saved.
		assertFalse(Telefono.carpeta("Data/Foto.png").exists());
		assertEquals("Lucia says: Hola", shadowOf(n).getContentText().toString());
		// Tapping the notification opens the Mensajes chat.
		assertEquals(Mensajes.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void okRefusesAnEmptyNameAndAnEmptyMessage() throws Exception {
		editor.get().findViewById(R.id.boton_ok_sms).performClick();
		// With no name, ok only shows no_nombre.
		assertEquals(editor.get().getString(R.string.no_nombre), ShadowToast.getTextOfLatestToast());
		((EditText) editor.get().findViewById(R.id.nombre_sms_nuevo)).setText("Lucia");
		// One empty message out of two is enough for a refusal with completa_sms; nothing is
		// written and the file keeps its 5 sample lines.
		escribeMensajes("Hola", "");
		editor.get().findViewById(R.id.boton_ok_sms).performClick();
		assertEquals(editor.get().getString(R.string.completa_sms), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.get().isFinishing());
		assertEquals(5, Files.readAllLines(Telefono.carpeta("Data/datos.txt").toPath()).size());
	}

	@Test
	public void countStaysWithinOneAndTwentyAndTheListShowsTheCurrentMessages() {
		TextView num = (TextView) editor.get().findViewById(R.id.num_sms);
		assertEquals("3", num.getText().toString());
		// From 3, two presses reach 1; the third is refused with the minimo toast.
		for (int i = 0; i < 3; i++) editor.get().findViewById(R.id.b_menos).performClick();
		assertEquals("1", num.getText().toString());
		assertEquals(editor.get().getString(R.string.minimo), ShadowToast.getTextOfLatestToast());
		// From 1, nineteen presses reach 20; the twentieth is refused with the maximo toast.
		for (int i = 0; i < 20; i++) editor.get().findViewById(R.id.b_mas).performClick();
		assertEquals("20", num.getText().toString());
		assertEquals(editor.get().getString(R.string.maximo), ShadowToast.getTextOfLatestToast());
		// 20 - 17 brings the count back to 3 for the list checks.
		for (int i = 0; i < 17; i++) editor.get().findViewById(R.id.b_menos).performClick();

		escribeMensajes("Uno", "Dos");
		ListadoSMS lista = abreLista();
		assertEquals("Uno", campo(lista, 0).getText().toString());
		assertEquals("Dos", campo(lista, 1).getText().toString());
		// The third field was never typed, so it comes back empty.
		assertEquals("", campo(lista, 2).getText().toString());
		campo(lista, 2).requestFocus();
		campo(lista, 2).setText("Tres");
		campo(lista, 0).requestFocus();
		lista.findViewById(R.id.bt_finaliza).performClick();
		// Finishing with all three fields filled leaves EdicionSMS.HAY_CAMPOS true.
		assertTrue(EdicionSMS.HAY_CAMPOS);
		lista.actualiza_lista();
		// actualiza_lista starts ListadoSMS again, as the next started activity shows.
		Telefono.siguiente(lista, ListadoSMS.class);
	}

	@Test
	public void chatPlaysTheMessagesBackAsTheUserAnswers() {
		ToggleButton vibra = (ToggleButton) editor.get().findViewById(R.id.vibra_sms);
		// Turns vibration on whatever the toggle's default is.
		if (!vibra.isChecked()) vibra.performClick();
		// Forty characters over ten lines, long enough to check the reply bubble's height.
		String largo = "Que\ntal\n".repeat(5);
		Notification n = guarda("Lucia", "Hola", largo);
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		Mensajes chat = Robolectric.buildActivity(Mensajes.class, intent).setup().get();
		assertEquals("Lucia", ((TextView) chat.findViewById(R.id.nombre_perfil)).getText().toString());
		assertTrue(((ImageView) chat.findViewById(R.id.foto_perfil)).getDrawable() != null);
		TextView estado = (TextView) chat.findViewById(R.id.estado_perfil);
		EditText recuadro = (EditText) chat.findViewById(R.id.et_mensaje);
		shadowOf(chat).setCurrentFocus(recuadro);

		recuadro.setText("Hey");
		chat.findViewById(R.id.bt_enviar).performClick();
		// Sending clears the box at once.
		assertEquals("", recuadro.getText().toString());
		// After 5 seconds the contact shows as typing; 2.5 seconds later the status is back to
		// online and the phone has vibrated for 150 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(chat.getString(R.string.estado_escribiendo) + "...", estado.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(chat.getString(R.string.estado_enlinea), estado.getText().toString());
		assertEquals(150, shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Child 5 of llscroll is the bubble holding the second saved message.
		View recibido = ((ViewGroup) chat.findViewById(R.id.llscroll)).getChildAt(5);
		assertEquals(largo, ((TextView) recibido.findViewById(R.id.contenido_recibido)).getText().toString());
		// 50 ms after the bubble appears, its text area is 150 dp in pixels high.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals((int) Mensajes.convertDpToPixel(150, chat), recibido.findViewById(R.id.texto_recibido).getLayoutParams().height);

		recuadro.setText("Bye");
		chat.findViewById(R.id.bt_enviar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After the second send and 3 seconds, the status reads the last-connection text and a
		// time such as 9:05.
		assertTrue(estado.getText().toString().matches(chat.getString(R.string.estado_ultima_conex) + " \\d+:\\d\\d"));
	}

	// Photo button -> Camera (positive) or Gallery (negative): the intent sent to that app
	private Intent eligeFoto(int boton) {
		editor.get().findViewById(R.id.selec_foto_sms).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog button's action is posted, so the looper is idled before the started intent
		// is read.
		return shadowOf(editor.get()).getNextStartedActivityForResult().intent;
	}

	// Picture answered by the camera or the gallery -> CropImage -> the reopened editor's photo
	private Bitmap recortaYMuestra() {
		Intent recorte = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		CropImage crop = Robolectric.buildActivity(CropImage.class, recorte).setup().get();
		// Hands CropImage's own result back to the editor, which then finishes and starts again;
		// the new editor shows the cropped photo.
		shadowOf(editor.get()).receiveResult(recorte, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(editor.get().isFinishing());
		editor = Robolectric.buildActivity(EdicionSMS.class, Telefono.siguiente(editor.get(), EdicionSMS.class)).setup();
		Bitmap mostrada = ((BitmapDrawable) ((ImageView) editor.get().findViewById(R.id.fotaco_sms)).getDrawable()).getBitmap();
		// The shown picture must be square.
		assertEquals(mostrada.getWidth(), mostrada.getHeight());
		return mostrada;
	}

	// The phone's media provider: the platform hands it the camera's file:// output to scan
	public static class MediaDelTelefono extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every call with the same content Uri under media, so scanning the camera's file
		 * resolves to an image entry.
		 */
		public Bundle call(String metodo, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return b;
		}
		/**
		 * The remaining operations are not exercised here and return null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPictureIsCroppedSquareAndHalved() throws Exception {
		// Registers that provider under the media authority before the camera path runs.
		Robolectric.setupContentProvider(MediaDelTelefono.class, "media");
		Intent camara = eligeFoto(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// Plays the camera's part by writing a 60×90 picture to Data/Foto.png before the result
		// arrives.
		FileOutputStream foto = new FileOutputStream(Telefono.carpeta("Data/Foto.png"));
		Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, foto);
		foto.close();
		shadowOf(editor.get()).receiveResult(camara, Activity.RESULT_OK, null);
		// Shorter side 60, cropped square and halved: 30.
		assertEquals(30, recortaYMuestra().getWidth());
	}

	@Test
	public void galleryPhotoIsCroppedSquareHalvedAndSavedWithTheConversation() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri elegida = Uri.parse("content://media/external/images/media/7");
		// The gallery's pick is a content Uri whose stream is this 200×100 PNG.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(png.toByteArray()));

		Intent galeria = eligeFoto(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		shadowOf(editor.get()).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));

		// Shorter side 100, halved: 50.
		assertEquals(50, recortaYMuestra().getWidth());

		guarda("Lucia", "Hola");
		// The saved photo keeps the cropped 50×50 size under the conversation's code, IMG0006.
		Bitmap guardada = BitmapFactory.decodeFile(Telefono.carpeta("Photo/IMG0006.png").getPath());
		assertEquals(50, guardada.getWidth());
		assertEquals(50, guardada.getHeight());
	}
}
