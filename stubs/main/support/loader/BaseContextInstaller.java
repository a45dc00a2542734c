// Stand-in for support.loader.BaseContextInstaller of the app's loader library (not served here).
package support.loader;

import android.app.Application;
import android.util.Log;

/**
 * Installs the loader's extra code into the application's base context. This host has nothing
 * to load, so it only says so.
 */
public final class BaseContextInstaller {

    private static final String TAG = "BaseContextInstaller";

    private BaseContextInstaller() {
    }

    public static void install(Application application) {
        Log.i(TAG, "install: nothing to load on this host for " + application.getPackageName());
    }
}
