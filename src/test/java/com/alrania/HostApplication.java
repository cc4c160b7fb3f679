package com.alrania;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.facebook.soloader.SoLoader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application as Robolectric hosts it: a phone loads Fresco's native libraries from the
 * APK, the JVM host has none, so SoLoader runs in its test mode before the app starts Fresco. The
 * host has no Google Play services either: binding their advertising id service is refused at once,
 * as on a phone without them, instead of leaving the Facebook SDK's threads waiting for an answer
 * that never comes (once its few threads all wait, its Graph requests never run).
 */
public class HostApplication extends AlraniaApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
