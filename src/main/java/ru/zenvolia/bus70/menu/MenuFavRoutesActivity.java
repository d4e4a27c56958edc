/*
 * Hosts the favourite routes fragment in its container, with a back button and a show button. Show
 * starts the main screen as a fresh task, replacing every screen that was open.
 */
package ru.zenvolia.bus70.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.fav.FavRoutesFragment;
import ru.zenvolia.bus70.main.MainActivity;

public class MenuFavRoutesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_fav_routes);

        ButterKnife.bind(this);
        // The fragment is placed in fragment_container, which has to exist in
        // activity_menu_fav_routes.
        FragmentUtil.showFragment(this, R.id.fragment_container, FavRoutesFragment.newInstance());
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @OnClick(R.id.show_btn)
    public void onShowBtnClicked() {
        Intent intent = new Intent(MenuFavRoutesActivity.this, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. Together they empty the current
        // task, so back from MainActivity does not return here or to the menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
