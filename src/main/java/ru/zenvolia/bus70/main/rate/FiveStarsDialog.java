/*
 * Builds the rating prompt in code: a text, a five-star RatingBar, a never button, and an OK
 * button unless force mode is on. showAfter keeps a persisted call counter and shows the dialog
 * once the count reaches n, as long as the disabled flag is unset. The setters return this for
 * chaining and take effect only if called before showAfter.
 */
package ru.zenvolia.bus70.main.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks for a rating with five stars. A rating above the upper bound leads to the app's store page,
 * one at or below it to a mail to support. A sent rating, or "never", disables the dialog for good.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {

    /**
     * All state lives in this private preferences file: the call counter and the disabled flag.
     */
    private static final String PREFS_NAME = "five_stars_dialog";
    private static final String SHOW_COUNT = "show_count";
    private static final String DISABLED = "disabled";

    private final Context context;
    private final String supportEmail;
    private final SharedPreferences preferences;
    private String rateText;
    private String title;
    private boolean forceMode;
    /**
     * Ratings strictly above this go to the store; with the default of 4, only five stars do.
     */
    private int upperBound = 4;
    /**
     * Set by show and read by onClick, so onClick works only after show has run.
     */
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * In force mode a tap on the stars acts at once, without the OK button.
     */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public boolean isDisabled() {
        return preferences.getBoolean(DISABLED, false);
    }

    /**
     * Counts this call and shows the dialog from the n-th call on, while it is not disabled.
     */
    public void showAfter(int n) {
        // The counter grows on every call, even while the dialog is disabled or after it has
        // shown. With n = 3, the first two calls show nothing, and every call from the third on
        // shows the dialog until it is disabled.
        int count = preferences.getInt(SHOW_COUNT, 0) + 1;
        preferences.edit().putInt(SHOW_COUNT, count).apply();
        if (count >= n && !isDisabled()) {
            show();
        }
    }

    private void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels.
        layout.setPadding(48, 24, 48, 0);
        TextView text = new TextView(context);
        text.setText(rateText);
        layout.addView(text);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole stars only, so a rating is 0 to 5 in steps of 1.
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Никогда", this);
        // Without force mode, OK reads the current stars; with it, tapping the stars is the only
        // way to send a rating.
        if (!forceMode) {
            builder.setPositiveButton(android.R.string.ok, this);
        }
        final AlertDialog dialog = builder.show();
        if (forceMode) {
            // Any rating change dismisses the dialog and sends that rating.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    dialog.dismiss();
                    sendRating(rating);
                }
            });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than OK is the never button. Closing the dialog with back or an outside
        // tap presses no button and leaves it enabled.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // OK with no stars set sends 0, which takes the mail branch.
            sendRating(ratingBar.getRating());
        } else {
            disable();
        }
    }

    private void sendRating(float rating) {
        // Disabled before leaving, so the dialog stays off whichever branch runs.
        disable();
        if (rating > upperBound) {
            // Opens the store page for this package through a market: link.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
            // The dialog title becomes the mail subject.
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            context.startActivity(intent);
        }
    }

    private void disable() {
        preferences.edit().putBoolean(DISABLED, true).apply();
    }
}
