// Stand-in for the library play-services-maps (com.google.android.gms.maps.MapsInitializer): no map renderer here; initialising succeeds and does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) { return 0; }
}
