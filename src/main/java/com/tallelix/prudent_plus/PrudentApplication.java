package com.tallelix.prudent_plus;

import android.content.Context;
import android.support.d.a;
import android.support.d.b;

import com.tallelix.prudent_plus.utils.FontOverrider;

/**
 * At startup the same bundled font file is passed for each of the four system typeface family
 * names.
 */
public class PrudentApplication extends b {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FontOverrider.overrideFont(this, "DEFAULT", "font/bahnschrift_0.ttf");
        FontOverrider.overrideFont(this, "MONOSPACE", "font/bahnschrift_0.ttf");
        FontOverrider.overrideFont(this, "SERIF", "font/bahnschrift_0.ttf");
        FontOverrider.overrideFont(this, "SANS_SERIF", "font/bahnschrift_0.ttf");

    }
}
