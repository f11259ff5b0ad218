package app.network;

import com.android.volley.VolleyError;

/**
 * A reply whose envelope held no usable data.
 */
public class ApiError extends VolleyError {
}
