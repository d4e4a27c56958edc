/*
 * Before each test, copies stubs/data to a temporary folder and starts a TransitStubServer on that
 * copy. It then points the app's api, news and maps URLs at the server and grants the location and
 * storage permissions. Subclasses launch activities through Robolectric controllers, which are
 * torn down after the test. Helpers follow the app from screen to screen, run the main looper
 * until a condition holds, make requests fail for a set time and collect visible texts.
 */
package ru.zenvolia.bus70;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import ru.zenvolia.bus70.splash.SplashActivity;
import ru.zenvolia.bus70.storage.SettingsStorage;
import stub.TransitStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, which serves a copy of
 * stubs/data that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.ZoomButtons.class, HostShadows.TextFilter.class})
public abstract class AppTestBase {

    // JUnit deletes this folder after each test, so files changed through serve do not carry over
    // to the next test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File data;
    protected TransitStubServer server;
    // Every activity launched via start, in launch order; stopAll walks this list backwards.
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        data = tmp.newFolder("data");
        Path from = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk yields the root first. For the root, relativize gives an empty path,
                // which resolves to data itself; data already exists, so createDirectories does
                // nothing.
                Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        server = new TransitStubServer(data, 0);
        server.start();
        // Server.getApi9Instance reads api_9_url on each call and keeps one client per URL, so the
        // next request goes to this server.
        SettingsStorage.setApi9Url(server.url());
        SettingsStorage.setNewsUrl(server.url());
        SettingsStorage.setMapsUrl(server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopAll() {
        // Latest first, so a screen is destroyed before the one that opened it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                // A controller whose activity the app already finished can throw here; the loop
                // goes on to the rest.
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Replaces a file of the served city, e.g. "news.json". */
    protected void serve(String name, String json) throws IOException {
        // Writes only into this test's copy; the name is relative to the tomskgeo folder, which
        // must exist.
        Files.write(new File(data, "tomskgeo/" + name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError("not started here");
    }

    /** Starts the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) throws ClassNotFoundException {
        // Takes and removes the latest started intent, so a second follow on the same activity
        // gets the one before it or fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
        }
        // The intent must name its component. The activity is started with that same intent, so
        // its extras arrive.
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Launches the splash and follows it to the screen it hands over to. */
    protected Activity startApp() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moves the looper clock 100 ms per check so the splash's delayed steps can run.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return splash.isFinishing();
            }
        });
        return follow(splash);
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most 15 seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit. Each round advances the looper 20 ms and then sleeps 20 ms of real
        // time, so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Points api_9_url, for the given time, at a port that drops each connection unanswered, and
     * returns how many requests reached it.
     */
    protected static int requestsWhileServerFails(long millis) throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback with a backlog of 50.
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final AtomicInteger count = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    // Each accepted connection is closed at once, so the client's call fails; the
                    // count is of connections accepted.
                    socket.accept().close();
                    count.incrementAndGet();
                }
            } catch (IOException closed) {
                // the time is up
            }
        }).start();
        String url = SettingsStorage.getApi9Url();
        SettingsStorage.setApi9Url("http://127.0.0.1:" + socket.getLocalPort() + "/");
        Thread.sleep(millis);
        SettingsStorage.setApi9Url(url);
        // Closing makes the blocked accept throw, which ends the thread.
        socket.close();
        return count.get();
    }

    /** Every text shown under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Depth-first, with a TextView's own text before its children's. For example, a group
        // holding titles A and B and a hidden C gives "A\nB\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
