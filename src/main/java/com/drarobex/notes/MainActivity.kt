/*
 * Android activity that hosts Flutter content, inheriting every behavior from FlutterActivity
 * unchanged.
 */
package com.drarobex.notes

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
