/*
 * A static value, empty until set, shared by every screen that reads it.
 */
package app.retailer;

/** The member whose reports the distributor is reading. */
public class ReportUser {
    public static String memberId = "";
}
