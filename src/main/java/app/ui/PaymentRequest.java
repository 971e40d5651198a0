/*
 * Holds a payment request's reference, amount and optional muid as plain public strings.
 */
package app.ui;

public final class PaymentRequest
{
    public String reference;
    public String amount;
    public String muid;
}
