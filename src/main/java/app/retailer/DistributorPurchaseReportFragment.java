/*
 * Reuses StatementFragment's screen, request and columns, changing only the title and the endpoint
 * posted to.
 */
package app.retailer;

/** The balance the member bought or received between two dates: the statement's credits alone. */
public class DistributorPurchaseReportFragment extends StatementFragment {

    @Override
    String title() {
        return "Purchase Report";
    }

    @Override
    String endpoint() {
        return "PurchaseReport";
    }
}
