package bralalin.gifttracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown on the first run of the app; the button closes it.
 */
public class OnBoarding extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        findViewById(R.id.btn_onboarding_done).setOnClickListener(view -> finish());
    }
}
