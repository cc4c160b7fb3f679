/*
 * Wraps a prepared Apache HTTP request and sends it through Volley, passing JSON objects, JSON
 * arrays or plain text to the listeners each instance holds. Constructors store the request and
 * listeners and fetch a queue from AlraniaRequestQueue for the given context. The no-argument
 * executePost and executePostAndCheckInternet check connectivity first, then executePost(tag)
 * turns the stored request into a Volley request, while getPostDetail and executeGet take their
 * request as arguments. Each queued request is remembered in sentRequests so that stop cancels
 * just this manager's requests, and most local failures are printed and reported as a VolleyError
 * when an error listener is set.
 */
package com.alrania.AlraniaNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlraniaServiceManager
{
    /**
     * Static, so every constructor overwrites it for all instances.
     */
    private static RequestQueue                     queue;

    /**
     * Backed by a WeakHashMap, so an entry can drop out once nothing else references the request;
     * the synchronized wrapper guards each single call on the set.
     */
    private final Set < Request < ? > >             sentRequests               = Collections.synchronizedSet ( Collections.newSetFromMap ( new WeakHashMap < Request < ? >, Boolean > () ) );

    private Context                                 context;

    private HttpEntityEnclosingRequestBase          request;
    private Response.Listener < JSONObject >        responseObjectListener;
    private Response.Listener < JSONArray >         responseArrayListener;
    private Response.ErrorListener                  errorListener;

    /**
     * Chooses the branch in executePost(tag): false builds a JsonObjectRequest and true builds a
     * JsonCustomArrayRequest.
     */
    private boolean                                  isArray                    =false;

    public AlraniaServiceManager ( Context context )
    {
        setContext(context);
        queue = AlraniaRequestQueue.getInstance ().getQueue ( context );
    }

    public AlraniaServiceManager ( HttpPost request, Response.Listener < JSONObject > responseObjectListener, Response.ErrorListener errorListener, Context context )
    {
        this.request = request;
        this.responseObjectListener = responseObjectListener;
        this.errorListener = errorListener;
        setContext(context);

        queue = AlraniaRequestQueue.getInstance ().getQueue ( context );
    }

    /**
     * The array flag is set to true whatever the isArray argument holds.
     */
    public AlraniaServiceManager(HttpPost request, Response.Listener<JSONArray> responseArrayListener, Response.ErrorListener errorListener, Context context, boolean isArray){
        this.request = request;
        this.responseArrayListener = responseArrayListener;
        this.errorListener = errorListener;
        setContext(context);
        setArray(true);

        queue = AlraniaRequestQueue.getInstance ().getQueue ( context );
    }

    public void stop ()
    {
        try
        {

            // The filter accepts only requests added by this manager.
            queue.cancelAll ( new RequestQueue.RequestFilter ()
            {
                @Override
                public boolean apply ( Request < ? > request )
                {
                    return sentRequests.contains ( request );
                }
            } );

            // Clearing after cancelAll stops the set from holding cancelled requests; requests
            // queued later are tracked anew.
            sentRequests.clear ();

        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }


    }
    /**
     * Returns true when any network reported by getAllNetworkInfo is CONNECTED. When none is, or
     * the manager or its list is null, it shows a short toast, reports a VolleyError with message
     * "FAILED INTERNET" to errorListener if one is set, and returns false. An exception inside,
     * for example from a null context, is printed and the method returns true, so callers go on to
     * send.
     */
    public boolean checkInternetConnection()
    {
        try
        {
            ConnectivityManager cm = ( ConnectivityManager ) context.getSystemService ( Context.CONNECTIVITY_SERVICE );
            if ( cm != null )
            {
                NetworkInfo[] info = cm.getAllNetworkInfo ();
                if ( info != null )
                {
                    boolean isConnected = false;
                    // The loop does not stop at the first match; any one connected entry makes the
                    // result true.
                    for ( int i = 0; i < info.length; i++ )
                    {
                        if ( info[i].getState () == NetworkInfo.State.CONNECTED )
                        {
                            isConnected = true;
                        }
                    }

                    if(isConnected== false){
                        Toast.makeText ( getContext (), "No Internet Connection", Toast.LENGTH_SHORT ).show ();
                        if ( errorListener != null )
                            errorListener.onErrorResponse ( new VolleyError ( "FAILED INTERNET" ) );
                    }

                    return isConnected;
                }
            }

            Toast.makeText ( getContext (), "No Internet Connection", Toast.LENGTH_SHORT ).show ();
            if ( errorListener != null )
                errorListener.onErrorResponse ( new VolleyError ( "FAILED INTERNET" ) );
            return false;
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
        return true;
    }

    /**
     * Sends with a null tag, which also turns caching off, and only after the connectivity check
     * passes.
     */
    public void executePost ()
    {
        try
        {
            if ( checkInternetConnection () )
                executePost ( null );
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    /**
     * Does nothing when no request is stored, and makes no connectivity check of its own.
     */
    public void executePost ( String tag )
    {
        try
        {
            if ( request != null )
            {
                JsonObjectRequest   jsObjRequest = null;
                JsonCustomArrayRequest arrayRequest = null;

                //handles the OBJECT request
                if(!isArray()){
                    try
                    {
                        // The method depends on the entity. With no entity it sends a GET with no
                        // body. With an entity it sends a POST whose body is the entity text
                        // parsed as a JSONObject, so text that is not a JSON object throws
                        // JSONException, which the catch below reports as a plain VolleyError. A
                        // null URI becomes an empty URL.
                        jsObjRequest = new JsonObjectRequest ( request.getEntity() == null ? Request.Method.GET : Request.Method.POST, request.getURI() != null ? request.getURI ().toString () : "",
                                request.getEntity () != null ? new JSONObject ( EntityUtils.toString ( request.getEntity () ) ) : null, responseObjectListener, errorListener );
                        // Caching is on only when a tag is given, so tagged calls may be answered
                        // from Volley's cache.
                        jsObjRequest.setShouldCache ( tag == null ? false : true );
                        // 20000 ms initial timeout, up to two retries, and the default backoff
                        // multiplier.
                        jsObjRequest.setRetryPolicy ( new DefaultRetryPolicy (
                                20000,
                                2,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

                        jsObjRequest.setTag ( tag );

                        queue.add ( jsObjRequest );
                        // Recorded so that stop can cancel this request later.
                        sentRequests.add ( jsObjRequest );

                        // Reads the entity a second time, if there is one.
                        Log.e("REQUEST : "+ tag, request.getURI().toString()+ (request.getEntity() != null ? EntityUtils.toString(request.getEntity()) : ""));


                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace ();
                        if ( errorListener != null )
                        {
                            errorListener.onErrorResponse ( new VolleyError () );
                        }
                    }
                    catch ( OutOfMemoryError e )
                    {
                        e.printStackTrace ();
                        if ( errorListener != null )
                        {
                            errorListener.onErrorResponse ( new VolleyError () );
                        }
                    }
                }
                //handles an Array request
                else{
                    try{
                        // Always a POST, unlike the object branch. The entity text is passed on as
                        // the body without being parsed, so any string is accepted here.
                        arrayRequest = new JsonCustomArrayRequest(Request.Method.POST, request == null ? "" : request.getURI ().toString (),
                                request != null && request.getEntity() != null ? EntityUtils.toString(request.getEntity()) : null,responseArrayListener,errorListener);

                        arrayRequest.setShouldCache ( tag == null ? false : true );
                        arrayRequest.setRetryPolicy ( new DefaultRetryPolicy (
                                20000,
                                2,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

                        arrayRequest.setTag ( tag );

                        queue.add ( arrayRequest );
                        sentRequests.add ( arrayRequest );

                        Log.e("REQUEST : "+ tag, request.getURI().toString()+ (request.getEntity() != null ? EntityUtils.toString(request.getEntity()) : ""));

                    }catch ( Exception e ){
                        e.printStackTrace ();
                        if ( errorListener != null )
                        {
                            errorListener.onErrorResponse ( new VolleyError () );
                        }
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }

    }

    /**
     * The entity's JSON is sent as the body and the answer is handed on as text. The timeout is 60
     * s with no retries. Local failures are printed and reported to errorListener when one is set.
     */
    public void getPostDetail(HttpPost postRequest, Response.Listener<String> response, Response.ErrorListener errorListener){
        try{
            String url = postRequest.getURI().toString();
            // The entity is parsed and serialized again, so text that is not a JSON object fails
            // here before anything is queued.
            final String body = new JSONObject (EntityUtils.toString (postRequest.getEntity() )).toString ();

            StringRequest stringRequest = new StringRequest (Request.Method.POST, url, response, errorListener) {
                @Override
                public byte[] getBody() {
                    // Sent as UTF-8 bytes to match the charset named in getBodyContentType.
                    return body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // With a null tag, a tag-based cancelAll will not match this request, though stop
            // still cancels it through sentRequests.
            stringRequest.setTag ( null );

            queue.add ( stringRequest );
            sentRequests.add ( stringRequest );

        }catch ( Exception e ){
            e.printStackTrace ();
            if ( errorListener != null )
            {
                errorListener.onErrorResponse ( new VolleyError () );
            }
        }
    }

    /**
     * The request is never cached. Volley errors go to the manager's error listener, if set. Only
     * ParseException is caught, and other exceptions reach the caller.
     */
    public void executeGet ( Context context, HttpGet getRequest, Response.Listener < JSONObject > responseObjectListener, String tag )
    {
        try
        {
            // The URL-only constructor issues a GET with no body. Responses go to the listener
            // argument, but errors go to the manager's errorListener field.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest ( getRequest == null ? "" : getRequest.getURI ().toString (), responseObjectListener, errorListener );
            jsObjRequest.setShouldCache ( false );

            jsObjRequest.setRetryPolicy ( new DefaultRetryPolicy (
                    20000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

            jsObjRequest.setTag ( tag );

            queue.add ( jsObjRequest );
            sentRequests.add ( jsObjRequest );

            Log.e("REQUEST : "+ tag, getRequest.getURI().toString());

        }
        catch ( ParseException e )
        {
            e.printStackTrace ();
        }

    }

    public void executePostAndCheckInternet ()
    {
        try
        {
            executePostAndCheckInternet ( null );
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    /**
     * Same as executePost() but passes the tag on, so the request can be cached.
     */
    public void executePostAndCheckInternet ( String tag )
    {
        try
        {
            if ( checkInternetConnection () )
                executePost ( tag );
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    public HttpEntityEnclosingRequestBase getRequest ()
    {
        return request;
    }

    public void setRequest ( HttpEntityEnclosingRequestBase request )
    {
        this.request = request;
    }

    public Response.Listener < JSONObject > getresponseObjectListener ()
    {
        return responseObjectListener;
    }

    public void setresponseObjectListener ( Response.Listener < JSONObject > responseObjectListener )
    {
        this.responseObjectListener = responseObjectListener;
    }

    public Response.ErrorListener getErrorListener ()
    {
        return errorListener;
    }

    public void setErrorListener ( Response.ErrorListener errorListener )
    {
        this.errorListener = errorListener;
    }

    public Context getContext ()
    {
        return context;
    }

    public void setContext ( Context context )
    {
        this.context = context;
    }

    public Response.Listener<JSONArray> getResponseArrayListener()
    {
        return responseArrayListener;
    }

    public void setResponseArrayListener(Response.Listener<JSONArray> responseArrayListener)
    {
        this.responseArrayListener = responseArrayListener;
    }

    public boolean isArray()
    {
        return isArray;
    }

    public void setArray(boolean isArray)
    {
        this.isArray = isArray;
    }


    /**
     * A Volley JsonRequest whose body is the raw string given to the constructor. The response is
     * decoded with the charset taken from its headers and parsed as a JSONArray.
     */
    private class JsonCustomArrayRequest extends JsonRequest<JSONArray> {
        public JsonCustomArrayRequest(int method, String url, String requestBody, Response.Listener<JSONArray> listener,
                                      Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                // For a response of [1,2] the listener gets a two-element JSONArray. A JSON object
                // or other non-array text yields a ParseError, which goes to the error listener.
                // The cache entry comes from the response's cache headers.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                return Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }


    }
}
