/*
 * Hands out one Volley request queue per Context class. getInstance returns the shared holder, and
 * getQueue looks up the caller's runtime class in a static map, creating and storing a queue on
 * first use. Two contexts of the same class therefore share one queue, while contexts of different
 * classes get separate ones.
 */
package com.alrania.AlraniaNetwork;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class AlraniaRequestQueue
{

    /**
     * Keyed by context.getClass() rather than by instance, so a queue built from one instance is
     * handed to later instances of the same class.
     */
    private static HashMap<Class,RequestQueue> queueForClass;
    private static AlraniaRequestQueue      ourInstance    = new AlraniaRequestQueue ();


    public static synchronized AlraniaRequestQueue getInstance ()
    {
        try
        {
            if ( ourInstance == null )
            {
                queueForClass = new HashMap<> ();
                ourInstance = new AlraniaRequestQueue ();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
        return ourInstance;
    }

    public RequestQueue getQueue ( Context context )
    {
        try
        {

            // The map is created here on demand, so getQueue works whether or not getInstance
            // created it.
            if ( queueForClass == null )
                queueForClass = new HashMap<> ();

            if ( queueForClass.containsKey ( context.getClass () ) )
            {
                return queueForClass.get ( context.getClass () );
            }
            else
            {
                queueForClass.put ( context.getClass (), Volley.newRequestQueue ( context ) );
                return queueForClass.get ( context.getClass () );
            }
        }
        catch ( OutOfMemoryError de )
        {
            de.printStackTrace ();
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
        // Reached only when looking up, building or storing the queue failed; the fresh queue
        // returned here is not kept in the map.
        return Volley.newRequestQueue ( context );
    }

}
