// Stand-in for the Parse server (Parse's hosted api.parse.com is gone): it holds the objects of
// each class that its caller stores and answers the Parse SDK's queries on them. It plugs into
// the real SDK through Parse.addParseNetworkInterceptor, before Parse.initialize, and answers
// every request itself: nothing reaches the network.
package parseserver;

import com.parse.http.ParseHttpRequest;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

public class ServidorParse implements ParseNetworkInterceptor {
	private final Map<String, List<JSONObject>> clases = new HashMap<String, List<JSONObject>>();

	// Guarda un objeto (con su objectId) en la clase dada
	public synchronized void guarda(String clase, JSONObject objeto) throws JSONException {
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		formato.setTimeZone(TimeZone.getTimeZone("UTC"));
		String ahora = formato.format(new Date());
		if (!objeto.has("createdAt")) objeto.put("createdAt", ahora);
		if (!objeto.has("updatedAt")) objeto.put("updatedAt", ahora);
		if (!clases.containsKey(clase)) clases.put(clase, new ArrayList<JSONObject>());
		clases.get(clase).add(objeto);
	}

	@Override
	public synchronized ParseHttpResponse intercept(Chain chain) throws IOException {
		ParseHttpRequest peticion = chain.getRequest();
		String url = peticion.getUrl();
		int i = url.indexOf("/classes/");
		try {
			// Any request outside /classes/ or without a body gets a 404, and every other request,
			// even a save, is answered as a query, unlike the Parse server, which stores saved
			// objects.
			if (i < 0 || peticion.getBody() == null) return respuesta(404, new JSONObject().put("code", 101).put("error", "not found"));
			String clase = url.substring(i + "/classes/".length());
			JSONObject cuerpo = new JSONObject(lee(peticion.getBody().getContent()));
			JSONObject where = new JSONObject(cuerpo.optString("where", "{}"));
			JSONArray resultados = new JSONArray();
			if (clases.containsKey(clase)) {
				for (JSONObject objeto : clases.get(clase)) {
					if (cumple(objeto, where)) resultados.put(objeto);
				}
			}
			return respuesta(200, new JSONObject().put("results", resultados));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static boolean cumple(JSONObject objeto, JSONObject where) {
		Iterator<String> claves = where.keys();
		while (claves.hasNext()) {
			String clave = claves.next();
			Object valor = where.opt(clave);
			// Matching is plain equality only, so operator constraints such as $gt or $in, which
			// the Parse server evaluates, never match here.
			if (!objeto.has(clave) || !valor.equals(objeto.opt(clave))) return false;
		}
		return true;
	}

	private static String lee(InputStream in) {
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private static ParseHttpResponse respuesta(int estado, JSONObject json) {
		byte[] datos = json.toString().getBytes();
		return new ParseHttpResponse.Builder()
				.setStatusCode(estado)
				.setContent(new ByteArrayInputStream(datos))
				.setTotalSize(datos.length)
				.setContentType("application/json")
				.build();
	}
}
