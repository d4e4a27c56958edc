package ru.zenvolia.bus70.main.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;

/**
 * Hosts the news list; a tapped item replaces it in the same container until back is pressed.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        FragmentUtil.showFragment(this, R.id.fragment_container, NewsListFragment.newInstance());
    }
}
