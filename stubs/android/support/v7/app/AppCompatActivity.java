/*
 * Stand-in for the Android support library's AppCompatActivity (not served by any registry here):
 * the platform's Activity, whose theme already gives the action bar.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * There is no getSupportActionBar or getSupportFragmentManager here, unlike the support class.
 */
public class AppCompatActivity extends Activity {
}
