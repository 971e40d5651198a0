/*
 * Holds the fields of a payment result as strings plus an aborted flag. Six fields are public and
 * five are package-private.
 */
package app.ui;

public final class PaymentResult
{
    public boolean aborted;
    public String status;
    public String amountAuthorised;
    public String transactionRequestId;
    public String externalReference;
    public String errorMessage;
    String host;
    String transactionDate;
    String pendingExternalReference;
    String pendingOperation;
    String accountType;
}
