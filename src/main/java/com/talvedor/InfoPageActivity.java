/*
 * Shows a post-login landing screen. onCreate fills text views from SessionStore values and spins
 * the logo. It shows the stored alert message in a scrolling line and a dialog when the message is
 * longer than five characters, and the stored info text otherwise. Unless VOICE is stored as
 * exactly "FALSE", a TextToSpeech engine's init callback sets a Hindi (India) locale and calls
 * speakWelcome. The OK button routes by whether a "user_pin" key exists, and onDestroy shuts the
 * engine down.
 */
package com.talvedor;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;

public class InfoPageActivity extends AppCompatActivity {
    TextView companyNameView, balanceView, personView, typeTitleView, companyInfoView, dmtBalanceView;
    Button btnOk;
    SessionStore session;
    ImageView logoView;
    /**
     * Created only when voice is enabled; it stays null otherwise, which is why onDestroy checks
     * it before shutdown.
     */
    TextToSpeech textToSpeech;
    String infoMessage, speechText;

    /**
     * Called only from the engine's init callback once the locale was accepted. The greeting is
     * the name in personView followed by a fixed phrase. QUEUE_FLUSH drops anything already
     * queued, and exceptions are swallowed so a speech failure cannot disturb the screen.
     */
    private void speakWelcome() {
        try {
            speechText = personView.getText().toString() + " M Recharje me aap ka swagat hai";
            if (speechText != null && !"".equals(speechText)) {
                textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);//Tex to speech function with test to be converted
            } else {
                speechText = "M Recharje me aaap ka swagat hai";
                textToSpeech.speak("M Recharje me aaap ka swagat hai", TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);
        // Hide Action Bar
        getSupportActionBar().hide();
        //Stop ScreenShot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        session = new SessionStore(InfoPageActivity.this);
        companyNameView = (TextView) findViewById(R.id.tvCmp);
        personView = (TextView) findViewById(R.id.tvPerson);
        companyInfoView = (TextView) findViewById(R.id.tvCompanyInfo);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        typeTitleView = (TextView) findViewById(R.id.tvTypeTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        logoView = (ImageView) findViewById(R.id.imgLogo);
        dmtBalanceView = (TextView) findViewById(R.id.tvDMTBalance);

        // Turns the logo twice (0 to 720 degrees) about its centre over 3000 ms with a linear
        // interpolator, a constant 240 degrees per second, played once.
        RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        logoView.startAnimation(rotate);
        // All session reads share one try, so an exception at any step leaves the later views
        // unset and infoMessage null. The "" + prefix turns a null value into the text "null"
        // instead of throwing.
        try {
            balanceView.setText("" + session.getBalance());
            companyNameView.setText("" + session.getCompanyName());
            personView.setText("" + session.getPersonName());
            typeTitleView.setText("" + session.getTypeTitle());
            infoMessage = session.getAlertMessage();
            dmtBalanceView.setText(session.getDmtBalance());
        } catch (Exception e) {

        }

        // Messages of five characters or fewer count as absent. For example, "Hello" (5 chars)
        // falls through to the stored info text, while "Hello!" is shown and also raised in an
        // alert dialog.
        if (infoMessage != null && !infoMessage.isEmpty()) {  //INFO SHOW BY DIALOG IF AVAILABLE
            if (infoMessage.length() > 5) {
                try {
                    try {
                        companyInfoView.setText("" + infoMessage);
                        // Selecting the view is what lets a TextView whose ellipsize is marquee
                        // start scrolling its text.
                        companyInfoView.setSelected(true);
                    } catch (Exception ex) {
                        companyInfoView.setText("" + infoMessage);
                        companyInfoView.setSelected(true);
                    }

                    DialogHelper.showAlert(InfoPageActivity.this, "Alert !!!", infoMessage);
                } catch (Exception ey) {
                }
            } else {
                try {
                    companyInfoView.setText("" + session.getInfoText());
                    companyInfoView.setSelected(true);
                } catch (Exception e) {

                }
            }
        } else {
            try {
                companyInfoView.setText("" + session.getInfoText());
                companyInfoView.setSelected(true);
            } catch (Exception e) {

            }
        }
        //SPEAK GREETINGS TO USER
        if (!session.getValue("VOICE").equals("FALSE")) { // IF VOICE NOT FALSE

            try {
                textToSpeech = new TextToSpeech(getApplicationContext(),
                        new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    // The greeting is spoken only after setLanguage reports a
                                    // usable result; missing voice data or an unsupported locale
                                    // only logs and stays silent.
                                    int result = textToSpeech.setLanguage(new Locale("hin", "IN"));
                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("error", "This Language is not supported");
                                    } else {
                                        speakWelcome();
                                    }
                                } else {
                                    Log.e("error", "Initilization Failed!");
                                }
                            }
                        });
            } catch (Exception ex) {
            }
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                // Without a stored "user_pin" key the user goes to PinActivity, otherwise to
                // DashboardActivity; finish() removes this screen from the back stack either way.
                if (!session.hasKey("user_pin")) {
                    i = new Intent(getApplicationContext(), PinActivity.class);
                } else {
                    i = new Intent(getApplicationContext(), DashboardActivity.class);
                }

                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The field is null when voice was disabled or construction failed, so shutdown runs only
        // for an engine that exists.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }


}
