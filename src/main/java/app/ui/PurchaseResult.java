/*
 * Pairs a billing response code with a message. A null or blank message is replaced by the code's
 * description; otherwise the description is appended in parentheses.
 */
package app.ui;

public final class PurchaseResult {
    public int response;
    String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(response);
        } else {
            this.message = message +
                    " (response: " + BillingHelper.getResponseDescription(response) + ")";
        }
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
