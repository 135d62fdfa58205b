/*
 * Support screen with two icons. One opens the dialer with the stored number prefixed by +91. The
 * other reaches the same contact through a messaging app: if whatsappNumber starts with https it
 * is opened as a link. Otherwise a text summary built from SessionStore is shared to com.whatsapp,
 * then to com.whatsapp.w4b if that launch throws, and a toast shows the error if both fail.
 */
package com.talvedor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dashboard.SessionStore;

public class dth_toll_free extends AppCompatActivity {

    /**
     * Both numbers are held without the 91 prefix, which the listeners add.
     */
    String tollFreeNumber = "9000000000";
    String whatsappNumber = "9000000000";

    ImageView callIcon, whatsappIcon;

    SessionStore sessionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_toll_free);

        Toolbar toolbar = findViewById(R.id.toolbar);

        sessionHelper = new SessionStore(dth_toll_free.this);

        callIcon = findViewById(R.id.ivCall);
        whatsappIcon = findViewById(R.id.ivWhatsapp);

        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer, so no call permission is used and the user
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "+91" + tollFreeNumber));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value starting with https is opened as a link with ACTION_VIEW, and any other
                // value is used as a number.
                if (whatsappNumber.startsWith("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappNumber));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    try {
                        // The message lists the stored name, mobile, distributor and distributor
                        // number, separated by CRLF line breaks.
                        String formattedMessage = sessionHelper.getName() + " " +
                                "\r\nRMN: " + sessionHelper.getMobile() + "\r\nDist: " + sessionHelper.getDistributor() +
                                "\r\nDistNo: " + sessionHelper.getDistributorNumber();

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, formattedMessage);
                        // The jid extra names the chat by number. setPackage limits the share to
                        // that one app, so startActivity throws when the app is missing, which
                        // leads to the fallback.
                        intent.putExtra("jid", "91" + whatsappNumber + "@s.whatsapp.net");
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);

                    } catch (Exception e) {
                        // fall back to WhatsApp Business
                        try {
                            String formattedMessage = sessionHelper.getName() + " " +
                                    "\r\nRMN: " + sessionHelper.getMobile() + "\r\nDist: " + sessionHelper.getDistributor() +
                                    "\r\nDistNo: " + sessionHelper.getDistributorNumber();

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, formattedMessage);
                            intent.putExtra("jid", "91" + whatsappNumber + "@s.whatsapp.net");
                            intent.setPackage("com.whatsapp.w4b");
                            startActivity(intent);
                        } catch (Exception ex) {
                            // When both apps fail, the exception message is shown as a toast.
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }


                }
            }
        });
    }
}
