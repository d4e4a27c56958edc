/*
 * Shows MainFragment in the shared container and records on each resume that the main screen was
 * last shown. Back presses and location permission answers are routed to the fragment side. Back
 * goes to the registered listeners in the order they were added, and the first that returns true
 * consumes it.
 */
package ru.zenvolia.bus70.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.storage.SettingsStorage;

/**
 * Hosts the map screen. Back goes to the registered listeners first, and to the activity only when
 * none handled it.
 */
public class MainActivity extends AppCompatActivity implements BackPressedListenerController {

    /**
     * Kept in registration order. A listener added twice is called twice, and one remove call
     * drops only one entry.
     */
    private final List<OnBackPressedListener> onBackPressedListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        FragmentUtil.showFragment(this, R.id.fragment_container, MainFragment.newInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume, not only on create, so returning here from another screen sets
        // the flag again.
        SettingsStorage.setMainIsLastActivity(true);
    }

    @Override
    public void onBackPressed() {
        // Iterates over a copy, so a listener may add or remove listeners while handling back
        // without breaking the loop.
        for (OnBackPressedListener listener : new ArrayList<>(onBackPressedListeners)) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FragmentUtil.requestGPSPermission asks through this activity; the map screen handles the
        // answer.
        if (requestCode == 125 && MainFragment.instance != null) {
            // MainFragment.instance is a static field; when it is null, the answer is dropped.
            MainFragment.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void addOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListeners.add(listener);
    }

    @Override
    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListeners.remove(listener);
    }
}
