// Stand-in for the Facebook Android SDK 4.x (com.facebook.CallbackManager): sign-in and sharing are not available here; it holds no pending login, so no result is handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
