package com.alrania;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.facebook.soloader.SoLoader;

/**
 * The app's Application as Robolectric hosts it: a phone loads Fresco's native libraries from the
 * APK, the JVM host has none, so SoLoader runs in its test mode before the app starts Fresco.
 */
public class HostApplication extends AlraniaApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
