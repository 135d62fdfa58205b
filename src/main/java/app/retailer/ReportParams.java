/*
 * StatementFragment reads these; it clears both member fields after reading them but keeps the
 * dates.
 */
package app.retailer;

/** What a statement shows: whose transactions, filtered to which member, between which dates. */
public class ReportParams {
    public static String memberId = "";
    public static String memberIdFilter = "";
    public static String fromDate = "";
    public static String toDate = "";
}
