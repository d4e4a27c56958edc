package ru.zenvolia.bus70.server;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenvolia.bus70.storage.SettingsStorage;

/**
 * Gives the server client for the configured api_9_url, one instance per base URL. Callbacks of
 * enqueued calls run on the main thread, as the screens that receive them expect.
 */
public abstract class Server {

    private static final Map<String, IServerApi9> api9Instances = new HashMap<>();

    public static synchronized IServerApi9 getApi9Instance() {
        String url = SettingsStorage.getApi9Url();
        IServerApi9 api9 = api9Instances.get(url);
        if (api9 == null) {
            api9 = new Retrofit.Builder()
                    .baseUrl(url)
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create(
                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                    .build()
                    .create(IServerApi9.class);
            api9Instances.put(url, api9);
        }
        return api9;
    }
}
