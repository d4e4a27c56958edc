/*
 * Builds an email from a chosen feedback type and a typed message and hands it to an email app
 * through a chooser. The subject is the feedback_types entry at the spinner's selected position,
 * and the body is the message text.
 */
package ru.zenvolia.bus70.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.zenvolia.bus70.R;

public class FeedbackActivity extends AppCompatActivity {

    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.message)
    EditText message;
    @BindView(R.id.send_button)
    Button sendButton;
    @BindView(R.id.back_button)
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ButterKnife.bind(this);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @OnClick(R.id.send_button)
    public void onSendButtonClicked() {
        // With an empty message the tap does nothing, and the user gets no notice.
        if (!message.getText().toString().isEmpty()) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                // The spinner position indexes feedback_types directly, so the spinner entries
                // have to be in the same order as that array.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getStringArray(R.array.feedback_types)[spinner.getSelectedItemPosition()]);
                emailIntent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                startActivity(Intent.createChooser(emailIntent, "Выберете email клиент..."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
