/*
 * Validates EditText contents after trimming. Each check sets the field's error text on failure
 * and returns the result, so a screen can run several checks and mark every bad field at once.
 * getErrorMessage maps Volley failures to messages for the user.
 */
package app.dashboard;

import android.widget.EditText;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Field checks: each one marks its own field with an error when it fails. getErrorMessage turns a
 * Volley error into a message for the user.
 */
public class ValidationUtils {

    /**
     * Leaves an existing error untouched when the field is valid.
     */
    private static boolean check(EditText field, boolean valid, String error) {
        if (!valid) {
            field.setError(error);
        }
        return valid;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    public static boolean isNotEmpty(EditText field) {
        return check(field, !text(field).isEmpty(), "Required");
    }

    public static boolean isValid(EditText field) {
        return isNotEmpty(field);
    }

    public static boolean validate(EditText field) {
        return isNotEmpty(field);
    }

    public static boolean isValidMobile(EditText field) {
        // Leading zeros are stripped before matching, so "09876543210" passes as the ten digits
        // starting at 9; the field itself keeps the zero.
        return check(field, text(field).replaceFirst("^0+", "").matches("[6-9][0-9]{9}"), "Invalid Mobile Number");
    }

    /** The alternate number may be left empty. */
    public static boolean validateAlternateNumber(EditText field) {
        // Short-circuits on empty, so an empty field gets no error mark.
        return text(field).isEmpty() || isValidMobile(field);
    }

    public static boolean isValidPan(EditText field) {
        // Upper-cased before matching, so "abcde1234f" passes: five letters, four digits, one
        // letter.
        return check(field, text(field).toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]"), "Invalid PAN");
    }

    public static boolean isValidAadhar(EditText field) {
        return check(field, text(field).matches("[0-9]{12}"), "Invalid Aadhaar");
    }

    public static boolean isValidEmail(EditText field) {
        return check(field, text(field).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Invalid Email");
    }

    public static boolean isValidPassword(EditText field) {
        return check(field, text(field).length() >= 4, "Password must be at least 4 characters");
    }

    public static boolean isValidOtp(EditText field) {
        // Accepts four to six digits.
        return check(field, text(field).matches("[0-9]{4,6}"), "Invalid OTP");
    }

    /** Empty passes, since the field is hidden in UPI mode. */
    public static boolean isValidIfsc(EditText field) {
        // Expects four letters, a literal zero, then six letters or digits.
        return check(field, text(field).isEmpty() || text(field).toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}"), "Invalid IFSC");
    }

    public static boolean isValidUpiId(EditText field) {
        return check(field, text(field).matches("[\\w.\\-]{2,}@[a-zA-Z]{2,}"), "Invalid UPI ID");
    }

    public static String getErrorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Server took too long to answer. Please try again..";
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "Unable to connect to server please check Wifi/mobile Data";
        } else if (error instanceof ServerError) {
            return "Server error, please try again later..";
        }
        // Any other error, such as an auth failure or a parse error, is shown through its own
        // toString.
        return "Something went wrong: " + error;
    }
}
