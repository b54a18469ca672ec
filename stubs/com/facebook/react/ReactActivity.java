// Plain stand-in for React Native's base activity (its real package needs native libraries and a JS engine).
package com.facebook.react;

import android.app.Activity;

/**
 * Renders nothing, unlike React Native's ReactActivity, which runs the JavaScript app.
 */
public class ReactActivity extends Activity {
}
