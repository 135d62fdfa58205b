/*
 * Shows a push message's title and text. The extras "Title" and "Notification" take precedence,
 * and each one falls back on its own static field when absent, so a launch without extras shows
 * the stored pair.
 */
package com.talvedor;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the last push message: its title and text, from the intent or from the last one received. */
public class CompanyInfo extends AppCompatActivity {

    public static String notificationTitle, notificationBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        String title = getIntent().getStringExtra("Title");
        String body = getIntent().getStringExtra("Notification");
        ((TextView) findViewById(R.id.tvTitle)).setText(title != null ? title : notificationTitle);
        ((TextView) findViewById(R.id.tvNotification)).setText(body != null ? body : notificationBody);
    }
}
