/*
 * Stand-in for the Android support library's Fragment (not served by any registry here): the
 * platform's android.app.Fragment under the support library's name.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
