package com.lanrelia;

import com.facebook.react.ReactActivity;

/**
 * The app's main screen. React Native renders its content.
 */
public class MainActivity extends ReactActivity {
}
