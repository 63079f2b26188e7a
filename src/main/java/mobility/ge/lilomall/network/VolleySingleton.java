/*
 * Lazily creates and holds one Volley RequestQueue for the whole process, so every caller adds its
 * requests to the same queue.
 */
package mobility.ge.lilomall.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import mobility.ge.lilomall.application.MyApplication;

/**
 * The one Volley request queue of the app, built on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton() {
        // Built on the application instance, which must already exist when getInstance is first
        // called.
        mRequestQueue = Volley.newRequestQueue(MyApplication.getsInstance());
    }

    /**
     * Synchronized so that two threads making the first call cannot create two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
