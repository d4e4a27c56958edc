package ru.zenvolia.bus70;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.osmdroid.config.Configuration;

import ru.zenvolia.bus70.storage.SettingsStorage;

/**
 * Keeps the application context for static helpers, prepares SettingsStorage and loads the map
 * configuration before any screen starts.
 */
public class SmartTransportApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SettingsStorage.initStorage(context);
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
    }
}
