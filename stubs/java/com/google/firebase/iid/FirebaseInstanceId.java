// Stand-in for the library firebase-iid (com.google.firebase.iid.FirebaseInstanceId): an id and a token made on this
// device (random UUIDs kept for the process, new ones after deleteInstanceId); no server is asked.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id, token;

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public synchronized String getId() {
        if (id == null) id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        return id;
    }

    public synchronized String getToken() {
        if (token == null) token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String i = getId(), t = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            public String getId() { return i; }
            public String getToken() { return t; }
        });
    }

    public synchronized void deleteInstanceId() { id = null; token = null; }
}
