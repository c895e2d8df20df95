/*
 * Screen for composing a fake incoming SMS: a sender name, a vibration flag, a delay, 1 to 20
 * message texts and an optional cropped photo, which it saves as one '*'-separated line in
 * Data/datos.txt under a four-digit code and then fires as a delayed notification. Editor state
 * lives in public static fields (flags, NUMSMS, mensajes, nom, vibr, tie, num), so it survives
 * this activity being finished and restarted for the photo picker, the crop screen and ListadoSMS.
 * almacena_campos_edicion copies the widgets into those statics, and recupera_campos_edicion in
 * onResume copies them back. Saved entries are loaded by obtiene_datos, and codes 0001 to 0005 are
 * read-only.
 */
package com.ralvovo.messages.simulator;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class EdicionSMS extends Anuncios implements View.OnClickListener
{
	/**
	 * Static flags shared across restarts: TIENE_FOTO means a picked photo waits in Data/Foto.png,
	 * COMIENZA_SMS means a fresh editor (reset count, vibration and photo), and HAY_CAMPOS is
	 * recomputed by comprueba_info as "no message is empty".
	 */
	public static boolean TIENE_FOTO=false,TIENE_TIEMPO=false, COMIENZA_SMS=true,TIENE_VIBRA=false,HAY_CAMPOS=false;
	public static String NOMBRE="";
	/**
	 * Current number of messages, kept between 1 and 20 by the minus and plus buttons and reset to
	 * 3 when a new entry starts.
	 */
	public static int NUMSMS=3;
	private EditText nombre_perso;
	private ImageView ok;
	private Spinner segundos;
	private List<String> lista;
	private Vibrator vib;
	private Animation pulsar;
	private String texto_valor="", nombreTemp="";
	private int dur=0;
	private Bitmap bmFoto;
	private ImageView foto,seleccion,menos,mas,editar;
	private TextView num_sms;
	private File mFileTemp;
	public static final int REQUEST_CODE_TAKE_PICTURE=2, REQUEST_CODE_CROP_IMAGE=3, REQUEST_CODE_GALLERY=1;
	/**
	 * Message texts, one per slot, kept at exactly NUMSMS entries by redimensiona_array_mensajes;
	 * static so ListadoSMS and comprueba_info can reach it.
	 */
	public static ArrayList<String> mensajes;
	/**
	 * Snapshot of the form as strings, exactly as written into a datos.txt record: vibr is "s" or
	 * "n", tie is the delay in seconds, num is NUMSMS.
	 */
	public static String nom="",vibr="",tie="",num="";
	private ToggleButton vibra;
	public static int POSI=0; 
	private LinearLayout ban;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edicionsms);
		
		ban=(LinearLayout)findViewById(R.id.hueco_banner);
		llamadaPubliBanner(ban);
		
		// Entries 0001 to 0005 can be opened but not changed, so the user is warned up front; the
		// same five-code test is repeated wherever editing is blocked.
		if(Choose.ES_GUARDADO) 
		if(Seleccion.CODIGO_PER.equals("0001")||Seleccion.CODIGO_PER.equals("0002")||Seleccion.CODIGO_PER.equals("0003")||
				Seleccion.CODIGO_PER.equals("0004")||Seleccion.CODIGO_PER.equals("0005"))
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_modifica),Toast.LENGTH_LONG).show();
		
		lista=new ArrayList<String>();
		mensajes=new ArrayList<String>();
	
		// Fills the list with empty slots so mensajes.get and set in the later resize and load
		// steps never go past its end.
		for(int i=0;i<NUMSMS;i++) mensajes.add("");
		
		nombre_perso=(EditText)findViewById(R.id.nombre_sms_nuevo);
		num_sms=(TextView)findViewById(R.id.num_sms);
		ok=(ImageView)findViewById(R.id.boton_ok_sms);
		segundos=(Spinner)findViewById(R.id.segundos_sms);	
		foto=(ImageView)findViewById(R.id.fotaco_sms);
		seleccion=(ImageView)findViewById(R.id.selec_foto_sms);
		menos=(ImageView)findViewById(R.id.b_menos);
		mas=(ImageView)findViewById(R.id.b_mas);
		editar=(ImageView)findViewById(R.id.b_edit);
		vibra=(ToggleButton)findViewById(R.id.vibra_sms);
		nombre_perso.requestFocus();
		
		// Entry order matters: obtiene_datos and recupera_campos_edicion select positions 0 to 4
		// for 5, 15, 30, 60 and 300 seconds.
		lista.add("5 seconds");lista.add("15 seconds");lista.add("30 seconds");lista.add("60 seconds");lista.add("300 seconds");
		ArrayAdapter<String> adaptador=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,lista);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		segundos.setAdapter(adaptador);

		ok.setOnClickListener(this);
		seleccion.setOnClickListener(this);
		menos.setOnClickListener(this);
		mas.setOnClickListener(this);
		editar.setOnClickListener(this);
		vibra.setOnClickListener(this);
		
		// When both flags are set, the default drawable set on the next line replaces the picked
		// photo.
		if(TIENE_FOTO) establece_foto();
		if(COMIENZA_SMS) foto.setImageResource(R.drawable.foto);
		   
	     // Camera, gallery and crop results all go through this temporary file; guarda_datos later
	     // turns it into Photo/IMG<code>.png.
	     nombreTemp=Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/Foto.png";
	     mFileTemp=new File(nombreTemp);
	     
	    if (!Choose.ES_GUARDADO) 
	    {	
	    	// Only a fresh editor resets the count; after a photo round trip COMIENZA_SMS is
	    	// false, so the count chosen before leaving is kept.
	    	if(COMIENZA_SMS) NUMSMS=3;
	    	redimensiona_array_mensajes(NUMSMS);
	    	num_sms.setText(String.valueOf(NUMSMS));
	    	
	    	// Takes the next code after the last record and pads it to four digits, e.g. a last
	    	// code of 12 gives aux 13 and "0013".
	    	int aux = ultimo_codigo();
			if (++aux > 0 && aux < 10)Seleccion.CODIGO_PER = "000" + String.valueOf(aux);
	    	else if (aux >= 10 && aux < 100)Seleccion.CODIGO_PER = "00" + String.valueOf(aux);
			else if (aux >= 100 && aux < 1000)Seleccion.CODIGO_PER = "0" + String.valueOf(aux);
			else Seleccion.CODIGO_PER = String.valueOf(aux);
			
			if(TIENE_VIBRA) vibra.setChecked(true);else vibra.setChecked(false);
			if(COMIENZA_SMS) {TIENE_VIBRA=true;vibra.setChecked(true);}
			if(TIENE_FOTO && !COMIENZA_SMS) establece_foto();
			
			// Clearing the flag here makes later restarts of this screen, such as after cropping,
			// keep the current form instead of resetting it.
			COMIENZA_SMS=false;
	    }
	    else
		{	
	    	if(Seleccion.CODIGO_PER.equals("0001")||Seleccion.CODIGO_PER.equals("0002")||Seleccion.CODIGO_PER.equals("0003")||
	    			Seleccion.CODIGO_PER.equals("0004")||Seleccion.CODIGO_PER.equals("0005"))
	    	{
	    		// Built-in entries get their photo straight from Photo/ and lose the photo button,
	    		// so their picture cannot be replaced.
	    		seleccion.setVisibility(View.GONE);
	    		
	    		String ruta = Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Photo/" + "IMG"+Seleccion.CODIGO_PER+".png";
				File imgFile = new File(ruta);		
				bmFoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				foto.setImageBitmap(bmFoto);
	    	}
			else 
				establece_foto_guardada(Seleccion.CODIGO_PER);
	  	    
			obtiene_datos();
		}
	     
	     comprueba_info();
	}
	
	/**
	 * Parses the datos.txt record for Seleccion.CODIGO_PER into the form and mensajes. Layout is
	 * code*IMGcode*name*v*secs*count*msg1*...*msgN*, e.g. "0007*IMG0007*Ana*s*30*2*Hi*Bye*". The
	 * 13-character prefix "0007*IMG0007*" is skipped, and each field is cut up to the next '*'.
	 */
	public void obtiene_datos()
	{
		String info="";
		
		String estado = Environment.getExternalStorageState();
		if ((Environment.MEDIA_MOUNTED.equals(estado)) && (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))) 
		try{
			FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");
		    BufferedReader br = new BufferedReader( new InputStreamReader(fis));
			String linea = br.readLine();

			while(linea!=null)
			{
				// Keeps the last matching line, so if two lines start with the code, the later one
				// wins.
				if(linea.startsWith(Seleccion.CODIGO_PER)) info=linea;
				linea=br.readLine();
			}
			
			fis.close();
	    }
		catch(Exception ex){}
		
		info=info.substring(13, info.length());
		establece_foto_guardada(Seleccion.CODIGO_PER);
		nombre_perso.setText(info.substring(0, info.indexOf("*")));
		
		if(Choose.ES_GUARDADO)
		if(Seleccion.CODIGO_PER.equals("0001")||Seleccion.CODIGO_PER.equals("0002")||Seleccion.CODIGO_PER.equals("0003")||
	    		Seleccion.CODIGO_PER.equals("0004")||Seleccion.CODIGO_PER.equals("0005"))
	    	nombre_perso.setKeyListener(null);
		
		info=info.substring(info.indexOf("*")+1, info.length());
		String aux1=info.substring(0,1);
		
		if(aux1.equals("s")) {vibra.setChecked(true);TIENE_VIBRA=true;}
		else {vibra.setChecked(false);TIENE_VIBRA=false;}
		
		// Skips the single s/n character and the '*' after it.
		info=info.substring(2,info.length());
		
		String aux2=info.substring(0,info.indexOf("*"));
		int posicion;
		
		if(aux2.equals("5")) posicion=0;
		else if(aux2.equals("15")) posicion=1;
		else if(aux2.equals("30")) posicion=2;
		else if(aux2.equals("60")) posicion=3;
		else posicion=4;
		
		segundos.setSelection(posicion);	
		info=info.substring(info.indexOf("*")+1, info.length());
		
		// The stored count sets NUMSMS and resizes mensajes before the loop fills slots 0 to
		// count-1.
		NUMSMS=Integer.parseInt(info.substring(0, info.indexOf("*")));
		redimensiona_array_mensajes(NUMSMS);
		num_sms.setText(String.valueOf(NUMSMS));
		info=info.substring(info.indexOf("*")+1, info.length());
		
		for(int i=0;i<NUMSMS;i++)
		{
			String aux3=info.substring(0, info.indexOf("*"));
			mensajes.set(i,aux3);
			// Cuts off the message just read together with its '*', so the next pass starts at the
			// following message.
			if(info.length()>1) info=info.substring(info.indexOf("*")+1, info.length());
		}
		
		// Copies the loaded values into the static snapshot so onResume's recupera_campos_edicion
		// restores them and does not overwrite them with stale ones.
		almacena_campos_edicion();
	}
	
	public void establece_foto_guardada(String cod)
	{
		String ruta = Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Photo/" + "IMG"+cod+".png";
		File imgFile = new File(ruta);
		if(imgFile.exists()) 
		{
			bmFoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			foto.setImageBitmap(bmFoto);
		}
	}
	
	/**
	 * Returns the numeric code of the last line in datos.txt, not the largest one, or 0 when
	 * storage is not writable, the file is missing or reading fails. Example: "0012*..." takes
	 * "0012", strips "00" to "12", and gives 12.
	 */
	public int ultimo_codigo()
	{
		int codigo=0;
		String estado = Environment.getExternalStorageState();
		if ((Environment.MEDIA_MOUNTED.equals(estado))&&(!Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))) 
		try
		{
			FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");
		    try 
		    {
		        BufferedReader br = new BufferedReader( new InputStreamReader(fis));
				String linea = br.readLine();

				while(linea!=null)
				{
					String aux=linea.substring(0, 4);
					if(aux.startsWith("000"))  aux=aux.substring(3, 4);
					else if(aux.startsWith("00")) aux=aux.substring(2, 4);
					else if(aux.startsWith("0")) aux=aux.substring(1, 4);

					codigo = Integer.parseInt(aux);
					linea = br.readLine();
				}

				fis.close();
		    } 
		    catch (Exception ex) {fis.close();}
		}
		catch(Exception ex){}
		
		return codigo;	
	}
	
	/**
	 * Rebuilds mensajes at the new length, keeping the first min(old, new) texts and padding with
	 * "". Example: ["a","b","c"] grown to 5 gives ["a","b","c","",""], and shrunk to 2 gives
	 * ["a","b"]. HAY_CAMPOS is then refreshed.
	 */
	public void redimensiona_array_mensajes(int nuevo_valor)
	{
		ArrayList<String>aux=new ArrayList<String>();
		
		for(int i=0;i<nuevo_valor;i++) aux.add("");
		
		if(nuevo_valor>mensajes.size())
		{
			for(int j=0;j<mensajes.size();j++) aux.set(j,mensajes.get(j));
		}
		else
		{
			for(int l=0;l<nuevo_valor;l++) aux.set(l,mensajes.get(l));
		}
		
		mensajes=aux;
		comprueba_info();
	}
	
	@Override
	public void onClick(View v) 
	{
		efecto_pulsacion(v);
		
		switch(v.getId())
		{
			case R.id.boton_ok_sms: 
				   // Marks the next opening of this screen as a fresh editor, whether or not
				   // validation in lanza_ok passes.
				   COMIENZA_SMS=true;
				   try 
				   {
					lanza_ok();
				   } 
				   catch (IOException e) {e.printStackTrace();}
				   break;
				   
			case R.id.selec_foto_sms: 
					// Saves the form before leaving for the camera or gallery, because the crop
					// result restarts this activity.
					COMIENZA_SMS=false;
					almacena_campos_edicion();
					dialogo_camera_gallery();
					break;
					
			case R.id.b_menos:
					// For a saved built-in entry this break leaves the switch, so the count cannot
					// change.
					if(Choose.ES_GUARDADO)
					if(Seleccion.CODIGO_PER.equals("0001")||Seleccion.CODIGO_PER.equals("0002")||Seleccion.CODIGO_PER.equals("0003")||
			    			Seleccion.CODIGO_PER.equals("0004")||Seleccion.CODIGO_PER.equals("0005"))
					break;
					
					if(NUMSMS>1) {NUMSMS--;redimensiona_array_mensajes(NUMSMS);num_sms.setText(String.valueOf(NUMSMS));}
			  		else Toast.makeText(getApplicationContext(),getResources().getString(R.string.minimo),Toast.LENGTH_SHORT).show();
					
					break;
					
			case R.id.b_mas:
					
					if(Choose.ES_GUARDADO)
					if(Seleccion.CODIGO_PER.equals("0001")||Seleccion.CODIGO_PER.equals("0002")||Seleccion.CODIGO_PER.equals("0003")||
			    			Seleccion.CODIGO_PER.equals("0004")||Seleccion.CODIGO_PER.equals("0005"))
					break;
					
					if(NUMSMS<20) {NUMSMS++;redimensiona_array_mensajes(NUMSMS);num_sms.setText(String.valueOf(NUMSMS));}
					else Toast.makeText(getApplicationContext(),getResources().getString(R.string.maximo),Toast.LENGTH_SHORT).show();
					
					break;
					
			case R.id.b_edit:
					// Snapshot first so the message list screen and the return trip see the
					// current name, delay and count.
					almacena_campos_edicion();
					Intent i=new Intent(this,ListadoSMS.class);
					startActivity(i);
					break;
			case R.id.vibra_sms:
					// The toggle's visible text decides the state, and turning it on gives a 50 ms
					// vibration as feedback.
					if(vibra.getText().toString().equals("on")) 
					{
						vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vib.vibrate(50);
						TIENE_VIBRA=true;
					}
					else TIENE_VIBRA=false;
					
					break;
		}
	}
	
	/**
	 * Counts empty message slots; HAY_CAMPOS ends true only when there are none, which includes an
	 * empty list.
	 */
	public static void comprueba_info()
	{
		int blancos=0;
		for(int i=0;i<mensajes.size();i++)
		{
			if(mensajes.get(i).equals("")) blancos++;
		}
		
		if(blancos>0) HAY_CAMPOS=false;else HAY_CAMPOS=true;
	}
	
	/**
	 * Validates the form, saves it unless it is a built-in entry, and schedules the notification.
	 * The delay comes from the spinner text: "5 seconds" gives 5, "300 seconds" gives 300, and any
	 * other gives its first two digits, such as 15.
	 */
	public void lanza_ok() throws IOException
	{
		almacena_campos_edicion();
		comprueba_info();
		texto_valor=segundos.getSelectedItem().toString();
		
		if(texto_valor.startsWith("5")) dur=Integer.parseInt(texto_valor.substring(0, 1));
		else if(texto_valor.startsWith("300")) dur=Integer.parseInt(texto_valor.substring(0, 3));
		else dur=Integer.parseInt(texto_valor.substring(0, 2));
		
		if(nom.equals("")) Toast.makeText(getApplicationContext(), getString(R.string.no_nombre), Toast.LENGTH_SHORT).show();
		else if(!HAY_CAMPOS) Toast.makeText(getApplicationContext(),getResources().getString(R.string.completa_sms),Toast.LENGTH_SHORT).show();
		else
		{
			// Disables the button so a second tap cannot append a duplicate record.
			ok.setClickable(false);
			COMIENZA_SMS=true;
			
			if(Seleccion.CODIGO_PER.equals("0001")||Seleccion.CODIGO_PER.equals("0002")||Seleccion.CODIGO_PER.equals("0003")||
	    			Seleccion.CODIGO_PER.equals("0004")||Seleccion.CODIGO_PER.equals("0005"))
			{}
	    	else
	    	{
				if(!Choose.ES_GUARDADO)
				{
					guarda_datos();
				}
				else
				{
					// Saving comes before removal: guarda_datos copies the old entry's photo under
					// a new code, and only then does elimina_info delete the old line and its IMG
					// and AUD files. An edit therefore gets a new code.
					guarda_datos();
					elimina_info(obtiene_linea(),Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");
				}
			}
			
			lanza_mensajes();
		}
		
	}
	
	/**
	 * Deletes the audio and photo files named after a code; missing files are skipped.
	 */
	public static void elimina_ficheros(String cod)
	{
		File fileAudio = new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Audio/" + "AUD"+cod+".wav");			
		if(fileAudio.exists()) fileAudio.delete();
		
		File filePhoto = new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Photo/" + "IMG"+cod+".png");
		if(filePhoto.exists()) filePhoto.delete();
	}
	
	/**
	 * Deletes every line of filePath equal to line, ignoring case, and the media files of the code
	 * in its first four characters. Kept lines go to a temp<name> file beside it, are copied back
	 * over the original through file channels, and the temp file is then deleted.
	 */
	public static void  elimina_info(String line, String filePath)
	{
	    String codigo=line.substring(0, 4);
	    
	    elimina_ficheros(codigo);
	    
	    File file = new File(filePath);
	    File file2 = new File(file.getParent() + "/temp" + file.getName());
	    Scanner read = null;
	    PrintWriter pw = null;
	    FileChannel src = null, dest = null;
	    FileInputStream fis = null; 
	    FileOutputStream fos = null;
	 
	    try
	    {
	      pw = new PrintWriter(file2);
	      read = new Scanner(file);
	 
	      while(read.hasNextLine())
	      {
	        String currline = read.nextLine();
	        if(!line.equalsIgnoreCase(currline))
	        {
	          pw.println(currline);
	        }
	      }
	      
	      pw.flush();
	      fis=new FileInputStream(file2);
	      src=fis.getChannel();
	      fos=new FileOutputStream(file);
	      dest=fos.getChannel();
	      dest.transferFrom(src, 0, src.size());
	    }
	    catch (IOException ex) {ex.printStackTrace();}
	    finally{
	      pw.close();
	      read.close();
	      try {fis.close();fos.close();src.close();dest.close();}
	      catch (IOException e){e.printStackTrace();}
	      if (file2.delete()) System.out.println("File is deleted");
	      else System.out.println("Error occured! File: " + file2.getName() + " is not deleted!");
	    }
	     
	    return;
	 }
	
	/**
	 * Returns the last datos.txt line starting with Seleccion.CODIGO_PER, or "" when none matches
	 * or the file cannot be read.
	 */
	public String obtiene_linea()
	{
		String elegida="";	
		String estado = Environment.getExternalStorageState();
				
		if ((Environment.MEDIA_MOUNTED.equals(estado))&&(!Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))) 
		try
		{
			FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");

			try 
		    {
		        BufferedReader br = new BufferedReader( new InputStreamReader(fis));
				String linea = br.readLine();

				while(linea!=null)
				{
					if(linea.startsWith(Seleccion.CODIGO_PER)) elegida=linea;
					linea = br.readLine();
				}
				
				fis.close();
		    } 
		    catch (Exception ex) {} 
		}
		catch(Exception ex){}
	    
	    return elegida;
	}
	
	/**
	 * Copies Photo/IMG<codigo>.png over Data/Foto.png so the next save keeps the entry's existing
	 * picture. Errors are ignored, so a missing source leaves the temp file unchanged.
	 */
	public void sustituye_foto_temporal(String codigo)
	{
		String rutaorigen = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Inicio.CARPETA+"/Photo/" + "IMG"+codigo+".png"; 
		String rutadestino= Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+Inicio.CARPETA+"/Data/Foto.png";
		
		try
		{
		    FileInputStream inStream = new FileInputStream(rutaorigen);
		    FileOutputStream outStream = new FileOutputStream(rutadestino);
		    FileChannel inChannel = inStream.getChannel();
		    FileChannel outChannel = outStream.getChannel();
		    inChannel.transferTo(0, inChannel.size(), outChannel);
		    inStream.close();
		    outStream.close();
		}
		catch(Exception e){}
	}
	
	/**
	 * Moves the working photo into place: decodes Data/Foto.png, writes it as
	 * Photo/IMG<codigo>.png and deletes the temp file.
	 */
	public void guarda_foto(String codigo) throws IOException
	{
		 Bitmap bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/Foto.png");
		 
	     File f = new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Photo/" + "IMG"+codigo+".png");

	     try 
	     {
	          FileOutputStream outStream = new FileOutputStream(f);
	          bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	          outStream.flush();
	          outStream.close();

	     } 
	     catch (FileNotFoundException e) {e.printStackTrace();}
	     
	     File ft=new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/Foto.png");
	     ft.delete();
	}
	
	/**
	 * Appends a new record with the next free code. When no photo was picked, Foto.png is first
	 * filled from the saved entry's photo if editing, or from the default drawable. Example: a
	 * last code of 12 gives "0013", photo IMG0013 and a line such as
	 * "0013*IMG0013*Ana*s*30*2*Hi*Bye*".
	 */
	public void guarda_datos() throws IOException
	{
		if(!TIENE_FOTO)
		{
			// With ES_GUARDADO set, this condition holds for every code, so saved entries always
			// take the copy branch.
			if(Choose.ES_GUARDADO && (!Seleccion.CODIGO_PER.equals("0001")||!Seleccion.CODIGO_PER.equals("0002")||!Seleccion.CODIGO_PER.equals("0003")||
	    			!Seleccion.CODIGO_PER.equals("0004")||!Seleccion.CODIGO_PER.equals("0005")))
			sustituye_foto_temporal(Seleccion.CODIGO_PER);
			else
			{
					Bitmap bm=BitmapFactory.decodeResource(getResources(), R.drawable.foto);
					File file=new File(Environment.getExternalStorageDirectory() + "/"+Inicio.CARPETA+"/Data/Foto.png");
				    FileOutputStream outStream = new FileOutputStream(file);
				    bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				    Bitmap.createScaledBitmap(bm, bm.getWidth()/2, bm.getHeight()/2, true);
				    outStream.flush();
				    outStream.close();
			};
		}
		
		String ruta= Environment.getExternalStorageDirectory() + "/"+Inicio.CARPETA+"/Data/datos.txt";
		
		String co;
		int cod=ultimo_codigo();
		
		if(++cod>1 && cod<10) co="000"+cod;
		else if(cod>=10 && cod<100)co="00"+cod;
		else if(cod>=100 && cod<1000)co="0"+cod;
		else co=String.valueOf(cod);
		
		guarda_foto(co);
		
		String pho="IMG"+co;
	
		String cadena=co+"*"+pho+"*"+quita_separadores(nom)+"*"+vibr+"*"+tie+"*"+num+"*";
		// Writes exactly num messages, each with separators stripped, so obtiene_datos can split
		// the line on '*'.
		for(int i=0;i<Integer.parseInt(num);i++) cadena=cadena+quita_separadores(mensajes.get(i))+"*";
		cadena=cadena+"\r\n";
		
		String estado = Environment.getExternalStorageState();
		if ((Environment.MEDIA_MOUNTED.equals(estado)) && (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado))) 
		{
			    try 
			    {
			        // Opened in append mode, so earlier records are kept.
			        FileOutputStream fos = new FileOutputStream(ruta,true);
			        
			        fos.write(cadena.getBytes());	      
			        fos.close();
			    }
			    catch (Exception ex ) {}
		}
	}
	
	// Un '*' o un salto de linea escrito por el usuario partiria su registro en datos.txt
	public static String quita_separadores(String texto)
	{
		return texto.replace("*", "\u2217").replaceAll("[\r\n]+", " ");
	}
	
	/**
	 * Closes the editor at once and posts the notification on this thread's Handler after dur
	 * seconds, e.g. 30 gives 30000 ms.
	 */
	public void lanza_mensajes()
	{
		COMIENZA_SMS=true;
		finish();
			
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run()
			{
				lanza_notificacion();
			}
		}, dur*1000); 
	}
	
   public void lanza_notificacion()
   {
	   // Large icon is 64 sp turned into pixels, e.g. scaledDensity 2.0 gives 128 px square.
	   int sp = 64;
	   DisplayMetrics metrics = getResources().getDisplayMetrics();
		int px = Math.round(sp * metrics.scaledDensity);
		Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.fake_msg);
		icon = Bitmap.createScaledBitmap(icon, px, px, true);

		Uri sonido=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder notif = 
				   new NotificationCompat.Builder(this)
				   .setSmallIcon(android.R.drawable.stat_notify_chat)
				   .setLargeIcon(icon)
				   .setTicker(getResources().getString(R.string.msg_barra))
				   .setContentTitle(getResources().getString(R.string.msg_titulo))
				   .setContentText(nom+" "+getResources().getString(R.string.dice)+": "+mensajes.get(0))
				   .setWhen(System.currentTimeMillis())
				   .setVibrate(new long[] { 500, 500, 500})
				   .setAutoCancel(true)
				   .setSound(sonido);
		
		Intent resultIntent=new Intent(this,Mensajes.class);
		
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
			    resultIntent,0);
		
		notif.setContentIntent(resultPendingIntent);
	  
	   NotificationManager mNotificationManager =
				   (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Fixed id 1, so a newer fake message replaces any earlier one still shown.
		mNotificationManager.notify(1 , notif.build());
   }
  
   /**
    * Shows the working photo from Data/Foto.png if it exists; establece_foto_guardada does the
    * same for a saved entry's Photo/IMG<code>.png.
    */
   public void establece_foto()
	{
		String ruta = Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/Foto.png";
		File imgFile = new File(ruta);
		if(imgFile.exists()) 
		{
			bmFoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			foto.setImageBitmap(bmFoto);
		}
	}
   
   /**
    * Clears the form snapshot and the messages so the next editor starts empty.
    */
   public static void limpia_campos_completo()
   {
	   nom="";
	   vibr="";
	   tie="";
	   num="";
	   mensajes=new ArrayList<String>();
   }
   
   @Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Resets the shared state before going back to Choose so a later editor starts fresh; the
		// selected code is cleared last.
		COMIENZA_SMS=true;
		TIENE_FOTO=false;
		limpia_campos_completo();
		Intent i=new Intent(this,Choose.class);
		startActivity(i);
		finish();
		Seleccion.CODIGO_PER="";
		
	}
   
   public void dialogo_camera_gallery()
   {
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   // Not cancelable, so the user must choose camera or gallery.
	   builder.setCancelable(false);
	   builder.setTitle(getResources().getString(R.string.elige_opcion) + "..."); 
	   builder.setPositiveButton(getResources().getString(R.string.camara), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	takePicture();
		    }
		  });
	   
	   builder.setNegativeButton(getResources().getString(R.string.galeria), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		      openGallery();
		    }
		  });
	   
	   builder.show();     
	 }
   
	public void efecto_pulsacion(View v)
	{
		pulsar=AnimationUtils.loadAnimation(this, R.anim.pulse);
		v.startAnimation(pulsar);
	}
   
   public static void copyStream(InputStream input, OutputStream output)
	       throws IOException {
	   byte[] buffer = new byte[1024]; // Adjust if you want
	   int bytesRead;
	   while ((bytesRead = input.read(buffer)) != -1)
	   {
	       output.write(buffer, 0, bytesRead);
	   }
	}  
   
   /**
    * Copies the widgets and NUMSMS into the static snapshot used for saving and for restoring
    * after a restart. The delay is matched by prefix; "300" is tested after "5", "15" and "60",
    * and the fallback is "30".
    */
   public void almacena_campos_edicion()
	{
		nom=String.valueOf(nombre_perso.getText());
		if(TIENE_VIBRA) vibr="s";else vibr="n";
		
		texto_valor=segundos.getSelectedItem().toString();
		if(texto_valor.startsWith("5")) tie="5";
		else if(texto_valor.startsWith("15")) tie="15";
		else if(texto_valor.startsWith("60")) tie="60";
		else if(texto_valor.startsWith("300")) tie="300";
		else tie="30";
		
		num=String.valueOf(NUMSMS);
	}
	
	/**
	 * Inverse of almacena_campos_edicion; runs in onResume, so an empty tie leaves the spinner
	 * where it is.
	 */
	public void recupera_campos_edicion()
	{	
		nombre_perso.setText(nom);
		if(vibr.equals("s")) {TIENE_VIBRA=true;vibra.setChecked(true);}else {TIENE_VIBRA=false;vibra.setChecked(false);}
		if(tie.equals("5")) segundos.setSelection(0);
		else if(tie.equals("15")) segundos.setSelection(1);
		else if(tie.equals("30")) segundos.setSelection(2);
		else if(tie.equals("60")) segundos.setSelection(3);
		else if(tie.equals("300")) segundos.setSelection(4);
		
	}
   
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the working photo after returning from another screen.
		if(TIENE_FOTO) establece_foto();
		recupera_campos_edicion();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			   // The picked image is copied into the temp file so the crop screen works on a local
			   // path, then cropping starts.
			   case REQUEST_CODE_GALLERY:
	
				    try {
				        InputStream inputStream = getContentResolver().openInputStream(data.getData());
				        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				        copyStream(inputStream, fileOutputStream);
				        fileOutputStream.close();
				        inputStream.close();
				        
				        TIENE_FOTO=true;TIENE_TIEMPO=true;
				        COMIENZA_SMS=false;
				        startCropImage();
			
				    } catch (Exception e) 
				    {
				        Log.e("Candi", "Error while creating temp file", e);
				    }

					break;
		           
				   
				case REQUEST_CODE_TAKE_PICTURE:
					
					// The camera already wrote into the temp file through EXTRA_OUTPUT, so
					// cropping can start directly.
					TIENE_FOTO=true;TIENE_TIEMPO=true;
					COMIENZA_SMS=false;
					startCropImage();
					break;
					
				case REQUEST_CODE_CROP_IMAGE:
					
					// A missing path means the crop produced nothing, so the screen is left as it
					// is.
					String path = data.getStringExtra(CropImage.IMAGE_PATH);
					if (path == null) break;
					
					//Establecemos la foto escalada
					Bitmap bitmap=BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
					// Halves both sides of the cropped image before writing it back to the same
					// temp file, e.g. 600x600 becomes 300x300.
					bitmap=Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2,true);
					
					try 
					{
						FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
						fileOutputStream.close();
					}
					catch (FileNotFoundException e) {e.printStackTrace();}
					catch (IOException e) {e.printStackTrace();}
				    
					
				    // Restarts this screen; with TIENE_FOTO set and COMIENZA_SMS cleared, onCreate
				    // shows the new photo and keeps the form.
				    Intent i=new Intent(getBaseContext(),EdicionSMS.class);
				    startActivity(i);
				    finish();	
				    
				    break;
			}
		}
	}
	
	private void openGallery() {


	        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	        photoPickerIntent.setType("image/*");

	        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	    
	}
	 
	 /**
     * Abre el recorte de la foto temporal
     */
    private void startCropImage()
    {
    	Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
        intent.putExtra(CropImage.SCALE, true);

        // Equal aspect values ask for a square crop.
        intent.putExtra(CropImage.ASPECT_X, 2);
        intent.putExtra(CropImage.ASPECT_Y, 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Hace una foto con la camara y la guarda en el fichero temporal
     */
  
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String state = Environment.getExternalStorageState();
            // Only launched when external storage is mounted, since the camera writes into the
            // temp file there.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                Uri mImageCaptureUri = Uri.fromFile(mFileTemp);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                // The result is still read from the temp file in onActivityResult, not from
                // returned data.
                intent.putExtra("return-data", true);

                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            }
        } catch (ActivityNotFoundException e) {

            Log.d("Candi","cannot take picture", e);
        }
    }
    
    //METODOS PARA ANALYTICS
  	@Override
  	protected void onStart() 
  	{
  		super.onStart();
  		// Starts analytics activity tracking; onStop ends it.
  		EasyTracker.getInstance(this).activityStart(this);
  	}
  	  @Override
  	protected void onStop()
  	{
  		super.onStop();
  		 EasyTracker.getInstance(this).activityStop(this);  
  	}
}
