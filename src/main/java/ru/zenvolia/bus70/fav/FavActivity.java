/*
 * Opens the favourite stations screen. start launches it from a Context. onCreate inflates
 * activity_fav, wires its back button to close the activity and places a FavStationsFragment in
 * the fragment container.
 */
package ru.zenvolia.bus70.fav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;

/**
 * Hosts the favourite stations list opened from the map screen.
 */
public class FavActivity extends AppCompatActivity {

    /**
     * Passes no extras, so the screen always opens in the same state.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FavActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);

        // The layout has its own back button, which only finishes the activity and returns to the
        // screen that started it.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list itself lives in FavStationsFragment.
        FragmentUtil.showFragment(this, R.id.fragment_container, FavStationsFragment.newInstance());
    }
}
