package com.welrora.smartwatch;

import android.app.Activity;

/**
 * Parent of the app's plain (non-preference) screens.
 */
public class BaseActivity extends Activity {
}
