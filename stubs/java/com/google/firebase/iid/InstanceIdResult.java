// Stand-in for the library firebase-iid (com.google.firebase.iid.InstanceIdResult): the id and token of this install.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();
    String getToken();
}
