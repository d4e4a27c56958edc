package ru.zenvolia.bus70.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.filter.FilterFragment;
import ru.zenvolia.bus70.main.MainActivity;

/**
 * Hosts the route filter opened from the menu. The show button goes to the main screen.
 */
public class MenuFilterActivity extends AppCompatActivity {

    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_filter);

        ButterKnife.bind(this);
        FragmentUtil.showFragment(this, R.id.fragment_container, FilterFragment.newInstance());
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @OnClick(R.id.show_btn)
    public void onShowBtnClicked() {
        // As in MenuFavRoutesActivity, the main screen becomes the only activity.
        Intent intent = new Intent(MenuFilterActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
