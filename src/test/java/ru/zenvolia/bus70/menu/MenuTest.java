/*
 * Checks the main menu: each row opens its screen, feedback builds a mail intent, and the rate
 * dialog sends high ratings to the store and low ones to mail. Clicks that start activities go
 * through click(), which idles the main looper between presses. The rate tests find the dialog's
 * RatingBar by walking its view tree, and check that the rate row is gone by starting a fresh
 * MenuActivity.
 */
package ru.zenvolia.bus70.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.settings.SettingsActivity;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu (job 2), feedback (job 12) and the rate dialog (job 13).
 */
public class MenuTest extends AppTestBase {

    @Test
    public void menuShowsCityAndOpensEachScreen() throws Exception {
        Activity menu = startApp();
        assertEquals("Томск", ((TextView) menu.findViewById(R.id.city_name)).getText().toString());
        // rows and screens are parallel arrays; entry i of one must match entry i of the other.
        int[] rows = {R.id.select_trip_btn, R.id.favourite_trips_btn, R.id.find_favourite, R.id.find_by_keyword,
                R.id.find_last, R.id.find_nearby, R.id.find_on_map, R.id.feedback, R.id.gear_btn};
        Class<?>[] screens = {MenuFilterActivity.class, MenuFavRoutesActivity.class, FavouriteStationsActivity.class,
                SearchStationActivity.class, LastStationsActivity.class, NearbyStationsActivity.class,
                PickStationActivity.class, FeedbackActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu.findViewById(rows[i]));
            // Each click starts exactly one activity, so the next started intent belongs to the
            // row just clicked.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // An unknown city code makes a newly started menu show the not-selected text.
        SettingsStorage.setCityCode("nowhere");
        TextView city = start(MenuActivity.class).findViewById(R.id.city_name);
        assertEquals(menu.getString(R.string.city_not_selected), city.getText().toString());
    }

    @Test
    public void feedbackMailsTheMessageWithTheChosenType() throws Exception {
        Activity menu = startApp();
        menu.findViewById(R.id.feedback).performClick();
        Activity feedback = follow(menu);

        // With an empty message send starts nothing.
        click(feedback.findViewById(R.id.send_button));
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((Spinner) feedback.findViewById(R.id.spinner)).setSelection(2);
        ((EditText) feedback.findViewById(R.id.message)).setText("Автобус опоздал");
        feedback.findViewById(R.id.send_button).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser; its subject is the feedback type picked at
        // index 2 of the spinner.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(feedback.getResources().getStringArray(R.array.feedback_types)[2],
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Автобус опоздал", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void highRatingOpensStoreAndHidesRateRow() throws Exception {
        Activity menu = startApp();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rate_app).getVisibility());
        RatingBar stars = stars(openRateDialog(menu).getWindow().getDecorView());
        assertEquals(5, stars.getNumStars());
        // Setting 5 stars on the dialog's bar opens the store page at once, with no button press.
        stars.setRating(5);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.zenvolia.bus70", store.getDataString());
        assertRateRowHidden();
    }

    @Test
    public void lowRatingMailsSupport() throws Exception {
        Activity menu = startApp();
        // Four stars go to the mail path instead of the store, so the split lies between 4 and 5.
        stars(openRateDialog(menu).getWindow().getDecorView()).setRating(4);
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void neverHidesRateRow() throws Exception {
        Activity menu = startApp();
        AlertDialog dialog = openRateDialog(menu);
        assertEquals("Никогда", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // "Never" starts nothing but still hides the row for later menus.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertRateRowHidden();
    }

    /** Clicks and lets the main looper run, which re-enables butterknife's debounced clicks. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog openRateDialog(Activity menu) {
        menu.findViewById(R.id.rate_app).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertRateRowHidden() {
        // A new MenuActivity is started because the hidden state is read from storage when the
        // menu is built.
        assertEquals(View.GONE, start(MenuActivity.class).findViewById(R.id.rate_app).getVisibility());
    }

    private static RatingBar stars(View view) {
        // Depth-first search of the view tree returning the first RatingBar found, or null when
        // there is none.
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RatingBar found = stars(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
