/*
 * Shows a question asking the user to rate the app, with two buttons: rate opens the store page
 * for Inicio.PAQUETE_APP and no closes the screen. Keys are swallowed, and on newer versions a
 * touch outside does not close it, so the buttons are meant to be the way out.
 */
package com.ralvovo.messages.simulator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class StarsDialogo extends Activity implements View.OnClickListener
{

	
	private Button rate;
	private Button no;
	
	private TextView tituloView;
	private TextView contenidoView;
	private String contenido="";
	private String botonRate="";
	private String botonNo;


	@SuppressLint("NewApi")
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
		    // setFinishOnTouchOutside exists only from Honeycomb on, so older versions skip it,
		    // and the annotation above silences the API lint warning.
		    this.setFinishOnTouchOutside(false);
		}			
		setContentView(R.layout.starsdialogo);

		contenido=getResources().getString(R.string.pregunta);
		botonRate=getResources().getString(R.string.rate);
		botonNo=getResources().getString(R.string.no);

		tituloView = (TextView)findViewById(R.id.titulo);
		contenidoView = (TextView)findViewById(R.id.contenido);
		// The font is loaded from assets and applied only to the question text.
		Typeface tf=Typeface.createFromAsset(this.getAssets(),"roboto.ttf"); 
		
		contenidoView.setTypeface(tf);
		rate = (Button)findViewById(R.id.btn_rate);
		no = (Button)findViewById(R.id.btn_no);

		contenidoView.setText(contenido);
		rate.setText(botonRate);
		no.setText(botonNo);

		rate.setOnClickListener(this);
		no.setOnClickListener(this);

	}


	/**
	 * Not calling super bypasses Activity's default key handling, including the back key's.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    //Se ignoran las teclas (incluida atrás) para obligar a pulsar uno de los botones
	    return false;
	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			//RATE
			case R.id.btn_rate:
			{
				lanza_rate();
			}
			break;	

			//NO 
			case R.id.btn_no: 
			{
				finish();
			}
			break;

			
		}
	}


	public void lanza_rate()
	{
	    // The market URI uses the app's package id, and finishing means the prompt is gone when
	    // the user comes back.
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+Inicio.PAQUETE_APP));
	    startActivity(i);
	    finish();
	}
	

	


}
