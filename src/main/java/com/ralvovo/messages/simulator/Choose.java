/*
 * Presents two choices: opening saved conversations in Seleccion or writing a new one in
 * EdicionSMS. Both buttons pass through the same "primeraV" preference gate. The first tap on
 * either one only shows StarsDialogo and clears the flag. Later taps set the static ES_GUARDADO
 * for the screens that follow, then replace this activity. Back goes to Inicio, and analytics are
 * started and stopped with the activity's visible lifetime.
 */
package com.ralvovo.messages.simulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

public class Choose extends Anuncios implements View.OnClickListener {


	private Animation pulsar;
	private LinearLayout ban;
	private SharedPreferences prefe;
	private ImageView saved, messa;
	/**
	 * Set to true on the saved path and false on the new-message path. ListadoSMS reads it to
	 * decide whether the five built-in conversations are locked against editing.
	 */
	public static boolean ES_GUARDADO = false;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose);

		ban = (LinearLayout) findViewById(R.id.hueco_banner);
		llamadaPubliIntest();
		llamadaPubliBanner(ban);

		saved = (ImageView) findViewById(R.id.saved);
		messa = (ImageView) findViewById(R.id.messa);

		saved.setOnClickListener(this);
		messa.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		// The preferences object is fetched on every click; it is only used inside this method.
		prefe = PreferenceManager.getDefaultSharedPreferences(this);
		efecto_pulsacion(v);
		Intent i;
		switch (v.getId()) {
		case R.id.saved:
			
			// The default of true means the first tap after install takes this branch once and
			// does not navigate, so the user must tap again. commit() writes synchronously, so the
			// flag is stored before the dialog opens.
			if (prefe.getBoolean("primeraV", true) == true) {
				prefe.edit().putBoolean("primeraV", false).commit();
				lanza_dialogo_per();
			} else {
				// Must be set before the next screen starts so that ListadoSMS, reached later,
				// sees the saved-conversation mode.
				ES_GUARDADO = true;
				Intent in = new Intent(this, Seleccion.class);
				startActivity(in);
				finish();
			}

			break;

		case R.id.messa:
			if (prefe.getBoolean("primeraV", true) == true) {
				prefe.edit().putBoolean("primeraV", false).commit();
				lanza_dialogo_per();
			} else {
				
				ES_GUARDADO = false;
				i = new Intent(this, EdicionSMS.class);
				startActivity(i);
				finish();
			}
			break;
		}

	}
	public void lanza_dialogo_per() {
		Intent i = new Intent(this, StarsDialogo.class);
		startActivity(i);
	}
	public void efecto_pulsacion(View iv) {
		pulsar = AnimationUtils.loadAnimation(this, R.anim.pulse);
		iv.startAnimation(pulsar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Inicio finishes itself when it opens this screen, so back starts it again explicitly
		// instead of relying on the back stack.
		Intent i = new Intent(this, Inicio.class);
		startActivity(i);
		finish();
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
}
