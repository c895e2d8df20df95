/*
 * Shows an editable list of EdicionSMS.NUMSMS message slots. HiloAsync builds parallel lists of
 * icons, 1-based labels and empty strings off the UI thread, then attaches AdaptadorLista. Each
 * row's EditText shows the static EdicionSMS.mensajes entry at its index and writes back to it on
 * focus change and on back-key release. Rows are locked when Choose.ES_GUARDADO is true and
 * Seleccion.CODIGO_PER is one of the built-in codes 0001 to 0005. The finish button calls
 * EdicionSMS.comprueba_info and closes the screen.
 */
package com.ralvovo.messages.simulator;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class ListadoSMS extends Anuncios implements View.OnClickListener {

	/**
	 * Null until HiloAsync.onPostExecute creates it.
	 */
	public AdaptadorLista listAdapter;
	private ListView listado;
	/**
	 * Filled in parallel by HiloAsync, so after loading all three lists have NUMSMS entries. The
	 * adapter shows text from EdicionSMS.mensajes rather than from mensajes.
	 */
	private ArrayList<Bitmap> icono;
	private ArrayList<String> numeros, mensajes;
	/**
	 * Set true only after the loop finishes without an exception.
	 */
	public static boolean TIENE_DATOS = false;
	private ImageView finaliza;
	private Animation pulsar;
	private static boolean MUESTRA_AD = true;
	public static String DESCARGAS_FR = "";
	public static boolean NO_CONECTA = false;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listadosms);

		llamadaPubliIntest();

		icono = new ArrayList<Bitmap>();
		numeros = new ArrayList<String>();
		mensajes = new ArrayList<String>();

		finaliza = (ImageView) findViewById(R.id.bt_finaliza);
		finaliza.setOnClickListener(this);

		new HiloAsync().execute();

	}

	/**
	 * Restarts this activity. overridePendingTransition(0, 0) after startActivity suppresses the
	 * animation, so the list appears to refresh in place.
	 */
	public void actualiza_lista() {
		Intent i = new Intent(this, ListadoSMS.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	public void efecto_pulsacion(View v) {
		pulsar = AnimationUtils.loadAnimation(this, R.anim.pulse);
		v.startAnimation(pulsar);
	}

	@Override
	public void onClick(View v) {
		efecto_pulsacion(v);
		switch (v.getId()) {
		case R.id.bt_finaliza:
			EdicionSMS.comprueba_info();
			// Clearing focus on the decor view clears it from whichever row's EditText holds it.
			// That fires its onFocusChange, which copies the text into EdicionSMS.mensajes.
			this.getWindow().getDecorView().clearFocus();
			v.setFocusable(true);
			finish();
			break;
		}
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

	/**
	 * A single adapter instance is the focus and key listener for every row's EditText.
	 */
	public class AdaptadorLista extends BaseAdapter implements
			View.OnFocusChangeListener, View.OnKeyListener {
		private ArrayList<Bitmap> ima;
		private ArrayList<String> nume, menssa;
		private Context context;

		AdaptadorLista(Context contexto, ArrayList<Bitmap> imagenes,
				ArrayList<String> numeros, ArrayList<String> mensajes) {
			context = contexto;
			ima = imagenes;
			nume = numeros;
			menssa = mensajes;
		}

		@Override
		public int getCount() {
			// The row count comes from the label list, so ima and EdicionSMS.mensajes must hold at
			// least as many entries, or get(position) throws.
			return nume.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder mHolder;
			// Rows are recycled: a new row is inflated only when convertView is null, and
			// otherwise its child views are taken from the ViewHolder tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = mInflater.inflate(R.layout.entrada, parent, false);
				mHolder = new ViewHolder();
				mHolder.ico = (ImageView) vi.findViewById(R.id.icono);
				mHolder.num = (TextView) vi.findViewById(R.id.mi_numero);
				mHolder.camp = (EditText) vi.findViewById(R.id.mi_campo);
				vi.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) vi.getTag();
			}
			mHolder.ico.setImageBitmap(this.ima.get(position));
			mHolder.num.setText(nume.get(position));
			// Text comes from the shared static list, so edits survive row recycling and are
			// visible to EdicionSMS.
			mHolder.camp.setText(EdicionSMS.mensajes.get(position));
			// The built-in saved conversations are read-only
			if (Choose.ES_GUARDADO == true) {
				if (Seleccion.CODIGO_PER.equals("0001")
						|| Seleccion.CODIGO_PER.equals("0002")
						|| Seleccion.CODIGO_PER.equals("0003")
						|| Seleccion.CODIGO_PER.equals("0004")
						|| Seleccion.CODIGO_PER.equals("0005")) {

					mHolder.camp.setKeyListener(null);
				}
			}
			// The index is stored as a string tag, and the listeners parse it back; for example,
			// the third row holds "2" and writes EdicionSMS.mensajes index 2.
			mHolder.camp.setTag("" + position);

			mHolder.camp.setOnFocusChangeListener(this);
			mHolder.camp.setOnKeyListener(this);

			return vi;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (Choose.ES_GUARDADO == true) {
				if (Seleccion.CODIGO_PER.equals("0001")
						|| Seleccion.CODIGO_PER.equals("0002")
						|| Seleccion.CODIGO_PER.equals("0003")
						|| Seleccion.CODIGO_PER.equals("0004")
						|| Seleccion.CODIGO_PER.equals("0005")) {

				} else {

					EdicionSMS.mensajes
							.set(Integer.parseInt(v.getTag().toString()),
									((EditText) v).getText().toString());

				}
			} else {

				EdicionSMS.mensajes.set(Integer.parseInt(v.getTag().toString()),
						((EditText) v).getText().toString());

			}

		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (Choose.ES_GUARDADO == true) {
				if (Seleccion.CODIGO_PER.equals("0001")
						|| Seleccion.CODIGO_PER.equals("0002")
						|| Seleccion.CODIGO_PER.equals("0003")
						|| Seleccion.CODIGO_PER.equals("0004")
						|| Seleccion.CODIGO_PER.equals("0005")) {
					return false;
				} else {

					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {

							EdicionSMS.mensajes.set(Integer.parseInt(v.getTag().toString()),
									((EditText) v).getText().toString());
							return true;

						}

					}

				}

			} else {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						EdicionSMS.mensajes.set(Integer.parseInt(v.getTag().toString()),
								((EditText) v).getText().toString());
						return true;

					}

				}

			}

			return false;
		}

		private class ViewHolder {
			private ImageView ico;
			private TextView num;
			private EditText camp;

			public ViewHolder() {

			}
		}

	}

	/**
	 * Decodes ico_msg once per slot and fills the three lists. A non-cancelable dialog stays up
	 * until onPostExecute. An exception is only printed, which can leave the lists partly filled
	 * and TIENE_DATOS false.
	 */
	private class HiloAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(ListadoSMS.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Bitmap image;

				for (int n = 0; n < EdicionSMS.NUMSMS; n++) {
					image = BitmapFactory.decodeResource(getResources(),
							R.drawable.ico_msg);
					icono.add(image);
					// Labels are 1-based; with NUMSMS of 3 they are "1", "2" and "3".
					numeros.add(String.valueOf(n + 1));
					mensajes.add("");
				}
				TIENE_DATOS = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgressDialog.dismiss();

			// Rows are inflated through the application context passed here.
			listAdapter = new AdaptadorLista(getApplicationContext(), icono,
					numeros, mensajes);
			listado = (ListView) findViewById(R.id.generalSMS);
			listado.setAdapter(listAdapter);

		}
	}
}
