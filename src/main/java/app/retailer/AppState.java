/*
 * A static field shared across screens; empty means no parent is chosen.
 */
package app.retailer;

/** A parent member chosen to list the retailers of, in place of the signed-in member. */
public class AppState {
    public static String savedParentId = "";
}
