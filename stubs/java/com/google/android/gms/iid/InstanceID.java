// Stand-in for the library play-services-iid (com.google.android.gms.iid.InstanceID): no server; deleting is a no-op.
package com.google.android.gms.iid;

import android.content.Context;
import java.io.IOException;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();
    public static InstanceID getInstance(Context context) { return INSTANCE; }
    public void deleteInstanceID() throws IOException {}
}
