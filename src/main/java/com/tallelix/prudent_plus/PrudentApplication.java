/*
 * Installs multidex support when the base context is attached, then, on creation, maps the
 * DEFAULT, MONOSPACE, SERIF and SANS_SERIF typefaces to a single bundled font asset through
 * FontOverrider.
 */
package com.tallelix.prudent_plus;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.tallelix.prudent_plus.utils.FontOverrider;

public class PrudentApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All four families point to the same asset, so the app draws in one face whichever family
        // a view asks for.
        FontOverrider.overrideFont(this, "DEFAULT", "font/bahnschrift_0.ttf");
        FontOverrider.overrideFont(this, "MONOSPACE", "font/bahnschrift_0.ttf");
        FontOverrider.overrideFont(this, "SERIF", "font/bahnschrift_0.ttf");
        FontOverrider.overrideFont(this, "SANS_SERIF", "font/bahnschrift_0.ttf");

    }
}
