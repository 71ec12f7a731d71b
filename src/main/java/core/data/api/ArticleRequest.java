package core.data.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A Volley request whose answer is handed on as text; callers override getParams() for a form body.
 */
public class ArticleRequest extends StringRequest {

    /**
     * Volley hands the response body to listener as a String and reports failures to
     * errorListener.
     */
    public ArticleRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
