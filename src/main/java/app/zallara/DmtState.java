/*
 * Static holder for the current DMT sender and the chosen beneficiary, shared across screens;
 * every field starts as an empty string.
 */
package app.zallara;

/** The DMT sender being served, and the chosen beneficiary. */
public class DmtState {
    public static String senderMobile = "";
    public static String senderName = "";
    public static String beneficiaryId = "";
}
