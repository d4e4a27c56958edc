package ru.zenvolia.bus70.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;

/**
 * Hosts the route filter opened from the map screen; the fragment draws its own bar.
 */
public class FilterActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FilterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        FragmentUtil.showFragment(this, R.id.fragment_container, FilterFragment.newInstance());
    }
}
