package com.ralvovo.messages.simulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

// Not a test: the README's start. Android here is Robolectric: it starts the launcher activity of the
// manifest on a phone with external storage mounted, follows each screen that it starts and says which
// one it reaches. Offline by default; -Daviso=1 (or 2) puts the phone online with the stand-in Parse
// server holding an active notice of that Tipoaviso.
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Telefono.montaAlmacenamiento();
		String tipo = System.getProperty("aviso");
		// The notice points at the app's own market page, so following it never leaves the
		// package.
		if (tipo != null) Telefono.conAviso(new JSONObject().put("Pais", "todos").put("Tipoaviso", tipo)
				.put("Url", "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
		else Telefono.red(false);

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity actividad = null;
		// The walk ends at the first screen that starts no other activity.
		while (intent != null) {
			System.out.println("Starting " + intent.getComponent().getShortClassName());
			actividad = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			final Activity a = actividad;
			// Screens start their successor only after asynchronous work. Waiting until the screen
			// finishes, shows a notice with an ok button, or is home keeps the next intent from
			// being read too early.
			Telefono.espera(() -> a.isFinishing() || a.findViewById(R.id.ok) != null || a instanceof Inicio);
			intent = shadowOf(actividad).getNextStartedActivity();
		}
		System.out.println("Reached " + actividad.getClass().getSimpleName());
		// Only a notice screen has an ok button, so its title and text are printed only then.
		if (actividad.findViewById(R.id.ok) != null) {
			System.out.println("Notice: " + ((TextView) actividad.findViewById(R.id.titulo)).getText());
			System.out.println(((TextView) actividad.findViewById(R.id.contenido)).getText());
		}
		// The data file exists only if home ran with storage mounted and wrote the samples.
		File datos = Telefono.carpeta("Data/datos.txt");
		if (datos.exists()) {
			System.out.println(datos + ":");
			for (String linea : Files.readAllLines(datos.toPath())) System.out.println("  " + linea);
			System.out.println("Photos: " + String.join(" ", Telefono.carpeta("Photo").list()));
		}
	}
}
