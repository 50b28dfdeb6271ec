// Stand-in for the Flutter embedding (io.flutter.embedding.android.FlutterActivity): no Flutter engine here; a plain
// activity with an empty screen.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
