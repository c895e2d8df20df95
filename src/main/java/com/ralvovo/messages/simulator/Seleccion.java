/*
 * Shows a gallery of records read from a data file on external storage and lets the user open or
 * delete one. ImageAdapter reads datos.txt twice, once to count the lines that qualify and once to
 * collect their four-character codes. getView loads each code's photo, or a default drawable if it
 * is missing, and tags the view with the code. A click stores that tag in the static CODIGO_PER;
 * codes 0001 to 0005 go straight to the editor, and any other code gets an open/delete dialog.
 * Deleting removes the record's audio and photo files, rewrites the data file without its line,
 * and restarts this screen.
 */
package com.ralvovo.messages.simulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Scanner;

public class Seleccion extends Anuncios implements AdapterView.OnItemClickListener {

	public static int face=0;
	/**
	 * Code of the last clicked item, set in onItemClick and read by the delete handler and
	 * elimina_personaje; being static, it keeps its value after this activity finishes.
	 */
	public static String CODIGO_PER="";

	private PhotoSlider cf;
	/**
	 * Index of the last record, set by the ImageAdapter constructor to count minus one; with no
	 * records it becomes -1.
	 */
	public static int ULTIMA=0;
	private LinearLayout ban;
	



	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elegir);

		//////////////////////////////////required for Anuncios.java//////////////////////////////////////////////
		ban=(LinearLayout) findViewById(R.id.hueco_banner);  	
		// The banner container must be found before it is handed to the inherited banner call.
		llamadaPubliBanner(ban);
		////////////////////////////////////////////////////////////////////////
		
		cf = (PhotoSlider) findViewById(R.id.coverflow2);
		// Instantiating ImageAdapter class
		cf.setAdapter(new ImageAdapter(this));
		cf.setSpacing(0); // Spacing between images
		// The adapter built on the line above has already updated ULTIMA, so the gallery opens on
		// the newest record, e.g. 7 records select index 6.
		cf.setSelection(ULTIMA);
		cf.setAnimationDuration(500);


		cf.setOnItemClickListener(this);

	}




	/**
	 * Back always leads to Choose, and the finish call drops this screen from the stack.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, Choose.class);
		startActivity(i);
		finish();

	}

	public class ImageAdapter extends BaseAdapter 
	{
		private Context mContext;
		private FileInputStream fis;
		private String[] imagenes;
		int mGalleryItemBackground;

		public ImageAdapter(Context c)
		{
			mContext = c;		
			// The same line filter is used for counting and filling, so each qualifying line gets
			// exactly one slot; cuenta_elementos reads the file again to set ULTIMA.
			imagenes=new String[cuenta_elementos()];
			rellena_vector();
			ULTIMA=cuenta_elementos()-1;
		}


		/**
		 * Counts the lines that do not start with "-" and have at least four characters. It
		 * returns 0 when storage is not mounted writable or the file cannot be opened, and a read
		 * error keeps the partial count.
		 */
		public int cuenta_elementos()
		{
			int elementos=0;
			FileInputStream fis;

			// Get the external storage
			String state = Environment.getExternalStorageState();
			// A read-only mount is rejected too, even though the file is only read here.
			if (!Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				return elementos;
			}
			try 
			{
				fis=new FileInputStream(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");
			} 
			catch (Exception e) 
			{ 
				return elementos;
			}

			try 
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String linea=br.readLine();
				while(linea!=null)
				{
					if(!linea.startsWith("-") && linea.length()>=4)
					{
						elementos++;
					}
					linea=br.readLine();
				}
				fis.close();

			} 
			catch(Exception e){}
			return elementos;
		}



		/**
		 * Stores the first four characters of each qualifying line in file order, e.g. "0007Anna"
		 * gives "0007"; it returns early under the same storage and open failures as the count.
		 */
		public void rellena_vector()
		{
			int cont=0;
			FileInputStream fis;

			// Get the external storage
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				return;
			}
			try 
			{
				fis=new FileInputStream(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");
			} 
			catch (Exception e) 
			{ 
				return;
			}

			try 
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String linea=br.readLine();
				while(linea!=null)
				{
					if(!linea.startsWith("-") && linea.length()>=4)
					{
						String cod=linea.substring(0, 4);					
						imagenes[cont]=cod;
						cont++;
					}
					linea=br.readLine();
				}
				fis.close();

			} 
			catch(Exception e){}

		}


		public int getCount() 
		{
			// The size is fixed when the adapter is built, so a changed file only shows after a
			// new adapter is created.
			return imagenes.length;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Builds a new ImageView on every call instead of reusing convertView, sized a third of
		 * the screen width by half its height; a 1080x1920 screen gives 360x960.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{				

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int pantallaAncho = dm.widthPixels;
			int pantallaAlto = dm.heightPixels;
			ImageView i = new ImageView(mContext);
			String codi=imagenes[position];
			// The photo path is Photo/IMG<code>.png under the app folder; when it is missing, the
			// bundled foto drawable is used.
			File imgFile  = new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Photo/IMG"+codi+".png");

		    if(imgFile.exists())
		    {
		        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		        i.setImageBitmap(bitmap);
		    }
		    else i.setImageResource(R.drawable.foto);
		    // The tag carries the record code to onItemClick.
		    i.setTag(codi); 
		    

			i.setLayoutParams(new Gallery.LayoutParams(pantallaAncho/3, pantallaAlto/2));
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			((BitmapDrawable)i.getDrawable()).setAntiAlias(true);

			return i;
		}
		
		// Scale Factor Used To Adjust The Position/Height Of The items 
		public float getScale(boolean focused, int offset) 
		{
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));

		}


	}
	
	@Override public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{
		// The tag is the four-character code set in getView.
		CODIGO_PER=(String) v.getTag();
		// Codes 0001 to 0005 skip the dialog and go straight to editing, so they are never offered
		// for deletion here.
		if(CODIGO_PER.equals("0001")||CODIGO_PER.equals("0002")||CODIGO_PER.equals("0003")||CODIGO_PER.equals("0004")||CODIGO_PER.equals("0005"))
		{
			lanza_edicion();
		}
		else
		{
			lanza_accion();		
		}		
	}
	
	
	
	/**
	 * Finishing after the start means back from the editor does not return to this gallery.
	 */
	public void lanza_edicion()
	{
		Intent i = new Intent(this, EdicionSMS.class);
		startActivity(i);
		finish();			
	}
	
	
	
	/**
	 * Asks whether to open or delete the clicked record; the positive button opens it and the
	 * negative button deletes it.
	 */
	public void lanza_accion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		builder.setTitle(getResources().getString(R.string.hacer));
		
		builder.setPositiveButton(getResources().getString(R.string.abrir), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{					
				lanza_edicion();
			}								
		});												

		builder.setNegativeButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{	
				//Eliminamos el personaje de los ficheros
				if(CODIGO_PER.equals("0001")||CODIGO_PER.equals("0002")||CODIGO_PER.equals("0003")||CODIGO_PER.equals("0004")||CODIGO_PER.equals("0005"))
				{
					Toast toast2 = Toast.makeText(getApplicationContext(), "Can not delete this record", Toast.LENGTH_SHORT);
				    toast2.show();
				}
				else
				{
					elimina_personaje();	
					// Restarting this activity builds a new adapter, so the gallery rereads the
					// rewritten data file.
					Intent i = new Intent(getApplicationContext(), Seleccion.class);
					startActivity(i);
					finish();
				}
			}								
		});	

		builder.show();
	}

	/**
	 * Returns the last line of the data file that starts with codi, or an empty string if storage
	 * is unavailable, the file cannot be opened or nothing matches.
	 */
	public static String obtiene_linea(String codi)
	{
		FileInputStream fis;
		String elegida="";
		
		// Get the external storage
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return elegida;
		}
		try 
		{
			fis=new FileInputStream(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Data/datos.txt");
		} 
		catch (Exception e) 
		{ 
			return elegida;
		}

		try 
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String linea=br.readLine();
			while(linea!=null)
			{				
				if(linea.startsWith(codi))
				{
					elegida=linea;
				}
				linea=br.readLine();
			}
			fis.close();

		} 
		catch(Exception e){}
		
		return elegida;
	}
	
	
	public static void elimina_personaje()
	{
		FileInputStream fis=null;
		FileOutputStream fos=null;
		FileChannel src = null, dest = null;
		PrintWriter pw = null;
		Scanner read = null;

		// The media files go first, keyed only by the code, before the data line is removed.
		elimina_ficheros(CODIGO_PER);

		String linea=obtiene_linea(CODIGO_PER);

		File file = new File(Environment.getExternalStorageDirectory() +"/"+Inicio.CARPETA+"/Data/datos.txt");
		// A temporary copy named "temp" plus the file name, kept in the same Data folder.
		File file2 = new File(file.getParent()+"/temp"+file.getName());

		try 
		{
			pw = new PrintWriter(file2);
			read = new Scanner(file);

			while(read.hasNextLine()) 
			{
				String currline = read.nextLine();
				// Every line equal to the found line, ignoring case, is dropped, so duplicates all
				// go.
				if(!linea.equalsIgnoreCase(currline)) 
				{
					pw.println(currline);
				}
			}
			pw.flush();

			fis = new FileInputStream(file2);
			src = fis.getChannel();
			fos = new FileOutputStream(file);
			dest = fos.getChannel();
			// Opening the FileOutputStream truncates the original, and the filtered temp content
			// is then copied into it through the channels.
			dest.transferFrom(src, 0, src.size());
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally 
		{			
			pw.close();
			read.close();
			try 
			{
				fis.close();
				fos.close();
				src.close();
				dest.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}

			// The temporary file is deleted whether or not the copy succeeded.
			if(file2.delete())
			{
			   System.out.println("File is deleted");
			}
			else
			{
			   System.out.println("Error occured! File: "+file2.getName()+" is not deleted!");
			}
		}	
	}		
	
	
	//Elimina los ficheros de audio e imagen del personaje
	public static void elimina_ficheros(String cod)
	{
		// Missing audio or photo files are skipped without error.
		File objFile1=new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Audio/AUD"+cod+".wav");
		if(objFile1.exists())
		{
			objFile1.delete();
		}
		
		File objFile2=new File(Environment.getExternalStorageDirectory()+"/"+Inicio.CARPETA+"/Photo/IMG"+cod+".png");
		if(objFile2.exists())
		{
			objFile2.delete();
		}
				
	}


	

@Override
protected void onStart() {
  super.onStart();
  // Analytics tracking starts here and stops in onStop, matching the activity's visible lifetime.
  EasyTracker.getInstance(this).activityStart(this);
}

@Override
protected void onStop() {
  super.onStop();
  EasyTracker.getInstance(this).activityStop(this);
}
	
	

	
	
	

}
