/*
 * Simulates a chat with one contact. It shows the contact's picture and name, plays back a
 * scripted list of incoming messages from EdicionSMS.mensajes, and shows whatever the user types
 * as sent bubbles. onCreate shows the first scripted message. Each tap on the send button adds the
 * typed text and, unless a reply is already pending, schedules the next scripted message after a
 * simulated typing delay. The counter cont is shared by onCreate, onClick and the delayed reply,
 * and esta_esperando keeps replies from overlapping.
 */
package com.ralvovo.messages.simulator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class Mensajes extends Activity implements View.OnClickListener
{
	private ImageView foto_contacto,enviar;
	private TextView nombre_contacto,estado;
	private Bitmap bmFoto;
	/**
	 * Index into EdicionSMS.mensajes of the next message to show; onCreate leaves it at 1, each
	 * delivered reply adds one, and the final status update pushes it past the list size.
	 */
	private int cont = 0;
	private LinearLayout linearScroll;
	private ScrollView miScroll;
	private EditText recuadro;
	private Vibrator vib;
	/**
	 * True from when a reply is scheduled until it is shown; while set, sends still add bubbles
	 * but queue no extra reply.
	 */
	private boolean esta_esperando = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensajes);
		foto_contacto = (ImageView) findViewById(R.id.foto_perfil);
		nombre_contacto = (TextView) findViewById(R.id.nombre_perfil);
		estado = (TextView) findViewById(R.id.estado_perfil);
		linearScroll = (LinearLayout) findViewById(R.id.llscroll);
		miScroll = (ScrollView) findViewById(R.id.sv_sms);
		recuadro = (EditText) findViewById(R.id.et_mensaje);
		enviar = (ImageView) findViewById(R.id.bt_enviar);
		enviar.setOnClickListener(this);
		// The photo lookup can rewrite Seleccion.CODIGO_PER, so it runs before anything else reads
		// that code.
		establece_foto();
		nombre_contacto.setText(EdicionSMS.nom);
		// Spacers surround each bubble; the script must hold at least one message, since index 0
		// is read here.
		inserta_espacio();
		inserta_mensaje_recibido(EdicionSMS.mensajes.get(cont));
		inserta_espacio();
		cont++;
	}
	
	/**
	 * Inflates a received bubble, appends it to the scrolling column and, 50 ms later, sets the
	 * inner layout's height from how many lines the text wrapped to.
	 */
	public void inserta_mensaje_recibido(String mensaje)
	{
		LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = linf.inflate(R.layout.mensaje_recibido, null); 
		TextView tv = (TextView) v.findViewById(R.id.contenido_recibido);
		tv.setText(mensaje);
		linearScroll.addView(v);
		// The delay lets the TextView be laid out first; before layout getLineCount returns 0,
		// which would land in the last branch.
		new Handler().postDelayed(new Runnable()
		{
			  public void run()
			  {
				  int lineas = tv.getLineCount();
				  LinearLayout ll = (LinearLayout)v.findViewById(R.id.texto_recibido);
				  // One line gets 35 dp, two 65, three 90, four 110, five 125, six 135, and
				  // anything else, including 0, gets 150 dp; a 3-line message at densityDpi 240
				  // gets 90 × 1.5 = 135 px.
				  if (lineas == 1)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(35,getApplicationContext())));
				  }
				  else if (lineas == 2)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(65,getApplicationContext())));
				  }
				  else if (lineas == 3)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(90,getApplicationContext())));
				  }
				  else if (lineas == 4)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(110,getApplicationContext())));
				  }
				  else if (lineas == 5)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(125,getApplicationContext())));
				  }
				  else if (lineas == 6)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(135,getApplicationContext())));
				  }
				  else if (lineas == 7)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(150,getApplicationContext())));
				  }
				  else
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(150,getApplicationContext())));
				  }
			  }
		}, 50);
	}
	
	/**
	 * Same as the received bubble but with the sent layout and its ids.
	 */
	public void inserta_mensaje_enviado(String mensaje)
	{
		LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = linf.inflate(R.layout.mensaje_enviado, null); 
		TextView tv = (TextView) v.findViewById(R.id.contenido_enviado);
		tv.setText(mensaje);
		linearScroll.addView(v);
		new Handler().postDelayed(new Runnable()
		{
			  public void run()
			  {
				  int lineas = tv.getLineCount();
				  LinearLayout ll = (LinearLayout)v.findViewById(R.id.texto_yo1);
				  if (lineas == 1)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(35,getApplicationContext())));
				  }
				  else if (lineas == 2)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(65,getApplicationContext())));
				  }
				  else if (lineas == 3)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(90,getApplicationContext())));
				  }
				  else if (lineas == 4)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(110,getApplicationContext())));
				  }
				  else if (lineas == 5)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(125,getApplicationContext())));
				  }
				  else if (lineas == 6)
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(135,getApplicationContext())));
				  }
				  else
				  {
					  ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width,(int)convertDpToPixel(150,getApplicationContext())));
				  }
			  }
		}, 50);
	}
	
	/**
	 * Scales dp by screen density against the 160 dpi baseline; at densityDpi 320, 35 dp gives 70
	 * px, which callers truncate to int.
	 */
	public static float convertDpToPixel(float dp,Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	public void inserta_espacio()
	{
		LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = linf.inflate(R.layout.espacio, null); 
		linearScroll.addView(v);
	}
	
	/**
	 * Waits 500 ms so newly added bubbles are laid out before scrolling to the bottom.
	 */
	public void mueveMensaje()
	{
		new Handler().postDelayed(new Runnable()
		{
			  public void run()
			  {
				  miScroll.fullScroll(ScrollView.FOCUS_DOWN);
			  }
		}, 500);
	}
	
	public void establece_foto()
	{
		// For a saved conversation whose code is not 0001 to 0005, the code becomes the last code
		// in the data file, zero-padded to four digits.
		if (Choose.ES_GUARDADO)
		{
			if (Seleccion.CODIGO_PER.equals("0001") || Seleccion.CODIGO_PER.equals("0002") || Seleccion.CODIGO_PER.equals("0003") || Seleccion.CODIGO_PER.equals("0004") || Seleccion.CODIGO_PER.equals("0005"))
			{
				Log.d("Candi", "entra");
			}
			else
			{
				if (!Seleccion.CODIGO_PER.equals("0001") || !Seleccion.CODIGO_PER.equals("0002") || !Seleccion.CODIGO_PER.equals("0003") || !Seleccion.CODIGO_PER.equals("0004") || !Seleccion.CODIGO_PER.equals("0005"))
				{
					int aux = ultimo_codigo();
					// 7 becomes "0007", 42 "0042", 123 "0123"; 0, returned when the data file
					// can't be read, falls to the last branch and gives "0".
					if (aux > 0 && aux < 10)
					{
						Seleccion.CODIGO_PER = "000"+String.valueOf(aux);
					}
					else if (aux >= 10 && aux < 100)
					{
						Seleccion.CODIGO_PER = "00"+String.valueOf(aux);
					}
					else if (aux >= 100 && aux < 1000)
					{
						Seleccion.CODIGO_PER = "0"+String.valueOf(aux);
					}
					else
					{
						Seleccion.CODIGO_PER = String.valueOf(aux);
					}
				}
			}
			
		}
		// If no image exists at this path the view keeps its layout's default picture.
		String ruta = Environment.getExternalStorageDirectory() + "/" + Inicio.CARPETA + "/Photo/IMG"+ Seleccion.CODIGO_PER+".png";
		File imgFile = new File(ruta);
        if(imgFile.exists())
        {
        	bmFoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
     	    foto_contacto.setImageBitmap(bmFoto);
        }
	}
	
	/**
	 * Returns the number at the start of the last line of Inicio.CARPETA/Data/datos.txt, or 0 when
	 * storage is not mounted or the file cannot be opened.
	 */
	public int ultimo_codigo()
	{	
		int codigo = 0;
		String estado = Environment.getExternalStorageState();
		FileInputStream fis;
		if(!Environment.MEDIA_MOUNTED.equals(estado) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))
		{
		 return codigo;
		}
		try
		{
			fis = new FileInputStream( Environment.getExternalStorageDirectory() + "/" + Inicio.CARPETA + "/Data/datos.txt");
		}
		catch (Exception e)
		{
			return codigo;
		}
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String aux;
			String linea = br.readLine();
			while(linea != null)
			{
				// A line shorter than four characters, or a non-number, throws; the catch then
				// returns the code of the last line parsed so far.
				aux = linea.substring(0,4);
				// For "0012" the "00" branch matches, leaving "12", which parses to 12.
				if (aux.startsWith("000"))
				{
					aux = aux.substring(3,4);
				}
				else if (aux.startsWith("00"))
				{
					aux = aux.substring(2,4);
				}
				else if (aux.startsWith("0"))
				{
					aux = aux.substring(1,4);
				}
				// Overwritten on every line, so only the last line's code survives.
				codigo = Integer.parseInt(aux);
				linea = br.readLine(); 
			}
			fis.close();
			return codigo;
		}
		catch (Exception e)
		{
			try
			{
				fis.close();
			}
			catch (Exception e2) {}
			return codigo;
		}
	}
	
	public void vibra()
	{
		vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		vib.vibrate(150);
	}
	
	/**
	 * After 5 s the status shows the typing text; 2.5 s later it returns to online and the message
	 * at cont, read at that moment, is shown.
	 */
	public void lanza_contestacion(final int numero)
	{
		// Set before posting so a send during the 7.5 s wait schedules no second reply.
		esta_esperando = true;
		new Handler().postDelayed(new Runnable()
		{
			  public void run()
			  {
					estado.setText(getResources().getString(R.string.estado_escribiendo)+"...");
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							estado.setText(getResources().getString(R.string.estado_enlinea));	
							inserta_mensaje_recibido(EdicionSMS.mensajes.get(cont));
							inserta_espacio();
							mueveMensaje();
							cont++;
							if (EdicionSMS.TIENE_VIBRA)
							{
								vibra();
							}
							// Cleared after cont advances, so the next send sees the updated
							// index.
							esta_esperando = false;
						}
					}, 2500);
			  }
		}, 5000);
	}
	
	/**
	 * Zero-pads only the minute, so 9:05 or 14:30.
	 */
	public String obtiene_hora()
	{
		Calendar c = Calendar.getInstance();
		String hor=String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		int minutos=c.get(Calendar.MINUTE);
		String minu="";
		if(minutos<10)
		{
			minu="0"+minutos;
		}
		else
		{
			minu=minutos+"";
		}
		String hora=hor+":"+minu;
		return hora;
	}
	
	@Override
	public void onClick(View v)
	{
		mueveMensaje();
		int total_mensajes = EdicionSMS.mensajes.size();
		if (recuadro.getText().length() > 0)
		{
			inserta_mensaje_enviado(String.valueOf(recuadro.getText()));
			inserta_espacio();
			recuadro.setText("");
			// With three scripted messages, onCreate shows index 0 and sets cont to 1; the next
			// two sends bring indexes 1 and 2, leaving cont at 3.
			if (!esta_esperando)
			{
				if (cont < total_mensajes)
				{
					try
					{
						lanza_contestacion(cont);
					}
					catch (Exception ex)
					{
						
					}
				}
			}
			// Once every scripted message has been shown, the status turns to last seen with the
			// current time after 3 s; the increment makes this happen once.
			if (cont == total_mensajes)
			{
				new Handler().postDelayed(new Runnable()
				{
					  public void run()
					  {
						  estado.setText(getResources().getString(R.string.estado_ultima_conex) + " " + obtiene_hora());
						  cont++;
					  }
				}, 3000);
			}
		}
		// Hides the soft keyboard after every tap, even when the box was empty.
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * EasyTracker's activityStart and activityStop are paired in onStart and onStop so analytics
	 * sees this screen's visible period.
	 */
	@Override
	protected void onStart()
	{
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
    
	@Override
	protected void onStop()
	{
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

}
