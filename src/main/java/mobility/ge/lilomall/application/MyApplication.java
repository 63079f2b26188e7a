package mobility.ge.lilomall.application;

import android.app.Application;

/**
 * The application object; getsInstance gives the app context to code that has none.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static MyApplication getsInstance() {
        return sInstance;
    }
}
