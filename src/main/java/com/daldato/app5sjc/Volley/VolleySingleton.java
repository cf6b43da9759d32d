package com.daldato.app5sjc.Volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Una sola cola de peticiones de Volley para la App, sobre el contexto de la aplicación.
 * Con la propiedad del sistema "app5sjc.servidor" (por ejemplo "http://localhost:8080") cada
 * petición va a ese servidor con la misma ruta (/AppFigurasEducativas/...php); sin ella, las URL
 * salen tal como están escritas.
 */
public class VolleySingleton {

    public static final String SERVIDOR = "app5sjc.servidor";

    private static VolleySingleton mInstance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String servidor = System.getProperty(SERVIDOR);
                if (servidor == null) {
                    return originalUrl;
                }
                // Se conserva todo lo que sigue al host: la ruta del .php
                return servidor + originalUrl.substring(originalUrl.indexOf('/', originalUrl.indexOf("//") + 2));
            }
        }));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null || mInstance.context != context.getApplicationContext()) {
            mInstance = new VolleySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
