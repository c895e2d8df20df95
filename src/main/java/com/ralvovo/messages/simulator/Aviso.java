/*
 * Acts as the launch screen: it fetches one remote configuration object from Parse, copies its
 * ad-network codes into the static selectors used by Anuncios, and then either shows a one-time
 * localised notice or moves straight to the Inicio activity. onCreate shows a blocking progress
 * dialog, checks connectivity and starts a background fetch; the done callback reads the fields
 * and makes the choice. The notice appears only while the "primeraVez" preference is unset, Activo
 * is true and the device locale matches an entry of the Pais list. Every error path dismisses the
 * dialog and calls inicia_principal, which starts Inicio and finishes this activity.
 */
package com.ralvovo.messages.simulator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class Aviso extends Activity implements View.OnClickListener {

	public static int pantalla = 1;
	/**
	 * Default ad codes, used until the remote config overrides them: AdMob for the interstitial
	 * and the banner, Tappx for the secondary interstitial. They are static, so any override lasts
	 * for the rest of the process.
	 */
	public static String TIPOANUNCIO = "a";
	public static String TIPOBANNER ="a";
	public static String TIPOANUNCIOSEC ="t";
	private TextView tituloView;
	private TextView contenidoView;
	private Button aceptar;
	private ImageView cancelar;
	private String titulo= "";
	private String contenido= "";
	private String boton= "";
	private int cont = 0;
	private SharedPreferences prefe;
	/**
	 * Target of the OK button, taken from the remote "Url" field.
	 */
	String url = null;
	boolean activo = false;
	/**
	 * Filled in the Parse callback; locale is the device locale string, such as "es_ES", and is
	 * used both for country matching and for choosing the notice text.
	 */
	String locale, pais ,banner, interstitial,interstitialsec, tipoaviso;
	
	ProgressDialog pDialog;
	
	static final String DEV_HASH = "YOUR_MOBILECORE_DEV_HASH";
	
	static final String APP_ID = "YOUR_STARTAPP_APP_ID";
	static final String DEVELP_ID = "YOUR_STARTAPP_DEVELOPER_ID";
	
	//ADMOB ANUNCIO INTERTICIAL
	static final String	AD_UNIT_ID_1	= "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	//Admob ANUNCIO BANNER
	static final String BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";	
	//TAPX
	static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	//PARSE
	static final String ObjectID = "G0DEpmUpCC"; 
	static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inicializamos las preferencias
		prefe = PreferenceManager.getDefaultSharedPreferences(this);
	
		// Runs before any network work, so the one-time broadcast is sent on every launch path,
		// even when offline.
		lanza_broadcast();
		
		pDialog = new ProgressDialog(this);

                // Showing progress dialog before making http request
                pDialog.setIndeterminate(true);
                pDialog.setMessage("Loading...");
                // The dialog cannot be dismissed by the user; each branch below dismisses it
                // before leaving this screen.
                pDialog.setCancelable(false);
                pDialog.show();
		
		// Catches exceptions from the connectivity check and from the Parse setup; those go
		// straight to the main screen.
		try{
		if (isInternetAllowed(this)) {
			
			  // Initialize Parse with your Parse application keys
		      Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
		      
		      ParseQuery<ParseObject> query = ParseQuery.getQuery("Aviso");
		      // Fetches the single "Aviso" object with the fixed ObjectID; done runs later, when
		      // the fetch finishes.
		      query.getInBackground(ObjectID, new GetCallback<ParseObject>() {
		        @Override
				
				public void done(ParseObject object, ParseException e) {
		          if (e == null) {
		        	  //Cerramos el cargando
			    		pDialog.dismiss();
			    	  try{
			    		 
			    		
			    		 locale=getResources().getConfiguration().locale.toString();
			  	         
			    		 //Interstitial
			    		 interstitial =(String)object.get("Interstitial"); 
			    		 //Banner
			    		 banner =(String)object.get("Banner");
			    		 //Interstitialsec
			    		 interstitialsec =(String)object.get("Interstitialsec");
			    		 // A missing field keeps the current code, so a partial config changes
			    		 // only the networks it names.
			    		 if (interstitial!= null){
			    			 TIPOANUNCIO = interstitial;
			    			 }
			    		 if (banner!= null){
			    			 TIPOBANNER = banner;
			    			 }
			    		 if (interstitialsec!= null){
			    			 TIPOANUNCIOSEC = interstitialsec;
			    			 }
			    		  url =(String)object.get("Url");
			    		  // A missing Activo field yields null, and the Boolean unboxing then
			    		  // throws a NullPointerException, which the catch below turns into a jump
			    		  // to the main screen.
			    		  activo= (Boolean)object.get("Activo");
			    		  pais = (String)object.get("Pais");
			    		  tipoaviso = (String)object.get("Tipoaviso");

			    		  
			    	  }
			    	  catch (Exception e1){
			    		  	// Any missing or mistyped field ends up here: the notice is skipped
			    		  	// and the main screen opens.
			    		  	inicia_principal();
			    		  	return;
			    	  }   
		        	
				  	   //Cuando se inicia la aplicacion por primera vez sale el aviso
				  	   if(prefe.getBoolean("primeraVez", true)){		
				  		  if(activo && (pais.length()!=0)){
				    		  
				    		  String [] listaPaises = pais.split(",");
				    		  
				    		  boolean existe = false;
				    		  int i = 0;
				    		  // Stops at the first matching entry.
				    		  while (i<listaPaises.length && !existe){
				    			  
				    			  if (locale.contains(listaPaises[i]) || "todos".equals(listaPaises[i])) existe = true;
				    			  i++;
				    		  }
				    		  		if(existe){
				    		  			// The flag is committed before the notice is built, so the
				    		  			// notice is not repeated even if the user leaves it at
				    		  			// once.
				    		  			prefe.edit().putBoolean("primeraVez",false).commit();
					  	 		 		//Inicia el aviso     
					  	 		 		inicia_aviso();
				    		  		}else{
				    		  			//Salta directamente a la actividad ppal
				    		  			inicia_principal();	
				    		  		}
					       }else{
					    	  //Salta directamente a la actividad ppal
					    	  inicia_principal();	
					      }
				  	   }else{
				  		 //Salta directamente a la actividad ppal
				  		inicia_principal();
				  		 
				  	   }
				  	   
		        	   
		        	
		          } else {
		        	//Cerramos el cargando
			    		pDialog.dismiss();
			    	  //Salta directamente a la actividad ppal
		        	  inicia_principal();
		        	  
		          }
		        }
				
		      });
		}else{
		//Salta directamente a la actividad ppal
		    pDialog.dismiss();
    		inicia_principal();
		}
		}catch(Exception e){
			//Salta directamente a la actividad ppal
            pDialog.dismiss();
			inicia_principal();
		}
	}

	@SuppressLint("NewApi")
	public void inicia_aviso() {
		
		// setFinishOnTouchOutside exists only from Honeycomb on; false stops a touch outside the
		// window from finishing the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		
		setContentView(R.layout.aviso);
		
		// "1" selects the new-version text; any other Tipoaviso value, including null, selects the
		// recommendation text.
		if("1".equals(tipoaviso)){
			// The title and button text stay in English in every locale; only the body text is
			// localised.
			titulo= "Oops";
			contenido = "There is a new version available more optimized for Android > 2.3 and have more features \n" +
				 		"Donwload the new version\n"+
			 			"Its FREE";
			
			// Each check is a substring test on the full locale string and they run in sequence,
			// so when several codes occur, the last matching block wins; with no match, the
			// English text stays.
			if(locale.contains("es")){
				contenido = "Hay una nueva version disponible mas optimizada para Android > 2.3 y tiene mas opciones.\n" +
		 			 		"Descarga la nueva version\n"+ 
		 					"Es Gratis !";
			}
			
			if(locale.contains("fr")){
				contenido = "Une nouvelle version améliorée avec plus d'options est disponible pour Android > 2.3.\n" +
			 				"Télécharge la nouvelle version.\n"+
		 					"C'est gratuit !" ;
			}
			
			if(locale.contains("ru")){
				contenido = "Существует новая версия более оптимальная для Андроида >2.3 имеет больше инструментов.\n" +
			 				"Скачай новую версию бесплатно.!" ;
			}
			
			if(locale.contains("it")){
				contenido = "É disponibile una nuova versione ottimizzata per Android > 2.3 possiede piú strumenti\n" +
			 				"Scarica la nuova versione.\n"+
		 					"è gratis!" ;
			}
			
			if(locale.contains("uk")){
				contenido = "Доступна нова, бiльш оптимiзована версiя для Андроiд >  2.3 яка маэ бiльше инструментiв.\n" +
			 				"Завантажуй нову версiю." ;
			}
			
			if(locale.contains("tr")){
				contenido = "Daha fazla Android> 2.3 daha fazla araç var için optimize edilmiş mevcut yeni bir sürümü var.\n" +
			 				"Yeni sürümünü indirin.\n"+
		 					"Bu Bedava var." ;
			}
			
			if(locale.contains("pl")){
				contenido = "Jest nowa , zoptymalizowana  wersja dla systemu Android> 2.3 ma więcej narzędzi.\n" +
			 				"Pobierz nową wersję.\n"+
		 					"Za darmo" ;
			}
			
			if(locale.contains("bg")){
				contenido = "Налице е нова  оптимизирана версия за Android> 2.3 има повече инструменти.\n"+  
			 				"Изтеглете новата версия.\n"+ 
		 					"Безплатно." ;
			}
			
			if(locale.contains("pt")){
				contenido = 	"Há uma nova versão disponível mais otimizado para Android> 2.3 e tem mais opções\n" +
			 					"Baixe a nova versão\n"+
		 						"É grátis!" ;
			}
			
			if(locale.contains("de")){
				contenido =  "Es gibt eine neue Version optimiert für Android> 2.3 verfügbar, die weitere Optionen hast.\n" +
			 				 "Downloaden Sie die neue Version\n"+
		 					  "Es ist kostenlos!" ;
			}
			
			boton = "OK";
			
			
		}else{
			// Same locale cascade as above, applied to the recommendation message.
			titulo = "Stop";
			contenido = "You need to download this other application if you like free applications.\n" +
		 				"We recommend it" ;
			
			if(locale.contains("es")){
				contenido = "Tú necesitas descargar esta otra aplicacion si te gustan las aplicaciones gratuitas .\n" +
			 				"Te la recomendamos" ;
			}
			
			if(locale.contains("fr")){
				contenido = "Vous devez télécharger cette autre application si vous aimez les applications gratuites.\n"+
			 				"Nous recommandons" ;
			}
			
			if(locale.contains("ru")){
				contenido = "Вы должны скачать этот другое приложение, если Вам нравится бесплатных приложений.\n"+
			 				"Мы рекомендуем его" ;
			}
			
			if(locale.contains("it")){
				contenido = "È necessario scaricare altre applicazioni, se volete applicazioni gratuite.\n"+
			 				"Lo consigliamo" ;
			}
			
			if(locale.contains("uk")){
				contenido = "Ви повинні завантажити цей інший додаток, якщо Вам подобається безкоштовних додатків.\n"+
			 				"Ми рекомендуємо його" ;
			}
			
			if(locale.contains("tr")){
				contenido = "Sen ücretsiz uygulamalar isterseniz bu diğer uygulamayı indirmeniz gerekir.\n"+
			 				"Biz bunu tavsiye" ;
			}
			
			if(locale.contains("pl")){
				contenido = "Należy pobrać tę inną aplikację, jeśli lubisz darmowe aplikacje.\n"+
			 				"Polecamy" ;
			}
			
			if(locale.contains("bg")){
				contenido = "Вие трябва да изтеглите тази друга заявка, ако искате безплатни приложения.\n"+
			 				"Ние го препоръчваме" ;
			}
			
			if(locale.contains("pt")){
				contenido = 	"Você precisa baixar este outro aplicativo se você gosta de aplicações gratuitas.\n" +
			 					"Recomendamos" ;
			}
			
			if(locale.contains("de")){
				contenido =  "Sie müssen diese andere Anwendung herunterladen, wenn Sie kostenlose Anwendungen wie.\n" +
			 				 "Wir empfehlen" ;
			}
			
			boton = "OK";
			
		}
		
		
		
		// These lookups rely on setContentView having loaded R.layout.aviso just above.
		tituloView = (TextView) findViewById(R.id.titulo);
		contenidoView = (TextView) findViewById(R.id.contenido);
		aceptar = (Button) findViewById(R.id.ok);
		cancelar =(ImageView) findViewById(R.id.button_close);

		tituloView.setText(titulo);
		contenidoView.setText(contenido);
		aceptar.setText(boton);
		
		aceptar.setOnClickListener(this);
		cancelar.setOnClickListener(this);

		// The close icon starts hidden and unclickable and is revealed after 2000 ms, while the OK
		// button works at once.
		cancelar.setVisibility(View.GONE);
		cancelar.setClickable(false);

		Handler handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
		    @Override
		    public void run() {

		    	cancelar.setVisibility(View.VISIBLE);
		    	cancelar.setClickable(true);
		    }
		}, 2000);
		

	}
	
	/**
	 * The Intent uses the application context; finishing removes this activity, so back from
	 * Inicio does not return here.
	 */
	public void inicia_principal() {

		// inicializamos el intent de cambio
		Intent i = new Intent(getApplicationContext(), Inicio.class);

		startActivity(i);

		// destruimos esta actividad
		finish();

	}
	
	@Override
	public void onClick(View v) {
		// OK opens the remote URL; the close icon goes straight to the main screen.
		switch(v.getId()){
		case R.id.ok:
			lanza_boton();
			break;
			
		case R.id.button_close:
			inicia_principal();
			break;
		}
		
	}

	public void lanza_boton(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
		    // Uri.parse(null) throws when Url was absent, and so does a launch with no matching
		    // app; the catch then retries with an ACTION_VIEW intent that has no data.
		    intent.setData(Uri.parse(url));
		    startActivityForResult(intent, 1);
		} catch (Exception e) {
		    intent = new Intent(Intent.ACTION_VIEW);
		    startActivityForResult(intent, 1);
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request code 1 comes from lanza_boton, so returning from the viewer leads to the main
	    // screen.
	    if (requestCode == 1) {
	        // User did what she had to do. Now, close the calling activity.
	    	inicia_principal();
	    }
	}

	@Override
	public void onBackPressed() {
		// The base call finishes this activity, and inicia_principal then opens Inicio, so back
		// leads into the app instead of out of it.
		super.onBackPressed();
		inicia_principal();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with activityStop in onStop, so the tracker sees each visible period of this
		// activity.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
		
		
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected; no
	 * active network gives null and therefore false.
	 */
	private boolean isInternetAllowed(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable() && ni.isConnected()) {
			return true;
		} else
			return false;

	}
	
	public void lanza_broadcast() {
		prefe = PreferenceManager.getDefaultSharedPreferences(this);
		// "primeraVezBroad" persists in the default preferences, so the explicit broadcast to
		// ReceiverBootCompleted is sent only once per install; the flag is committed before
		// sending.
		if (prefe.getBoolean("primeraVezBroad", true)) {
			prefe.edit().putBoolean("primeraVezBroad", false).commit();
			Intent i = new Intent(this, ReceiverBootCompleted.class);
			this.sendBroadcast(i);
		}
	}
	
}
