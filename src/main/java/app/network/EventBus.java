package app.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.core.AppContext;

/**
 * The app's one Volley request queue. Requests are tagged by their owner, which cancels them by
 * that tag when it goes away.
 */
public class EventBus {
    private static EventBus instance;

    private final RequestQueue requestQueue;

    private EventBus() {
        requestQueue = Volley.newRequestQueue(AppContext.getContext());
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public void cancel(Object tag) {
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
