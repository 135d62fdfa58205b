/*
 * Saves a new 4-digit app PIN once it has been typed identically twice, then restarts at
 * MainActivity in a fresh task. The checks run in order, format before match, so only one error
 * shows at a time.
 */
package com.talvedor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.SessionStore;

/**
 * Sets the member's own 4-digit app PIN ("user_pin"), typed twice, then returns to MainActivity,
 * where the PIN login starts.
 */
public class PinActivity extends AppCompatActivity {

    EditText pinEdit, confirmPinEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        pinEdit = findViewById(R.id.etPin);
        confirmPinEdit = findViewById(R.id.etConfirmPin);
        saveButton = findViewById(R.id.btnSavePin);

        saveButton.setOnClickListener(v -> {
            String pin = pinEdit.getText().toString().trim();
            // matches needs the whole trimmed text to be four digits: "1234" passes, while "123",
            // "12345" and "12a4" fail.
            if (!pin.matches("[0-9]{4}")) {
                pinEdit.setError("Pin must be 4 digit long");
            } else if (!pin.equals(confirmPinEdit.getText().toString().trim())) {
                confirmPinEdit.setError("Pin does not match");
            } else {
                new SessionStore(this).setUserPin(pin);
                Toast.makeText(getApplicationContext(), "Pin saved", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Replacing the task leaves no way back into PIN setup.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
