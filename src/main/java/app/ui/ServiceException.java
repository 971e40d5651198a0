/*
 * Checked exception carrying a PurchaseResult built from a code and a message; that message
 * becomes the exception message, and one public constructor also takes an underlying cause.
 */
package app.ui;

public final class ServiceException extends Exception{
    PurchaseResult error;

    private ServiceException(PurchaseResult err){
        this(err, (Exception) null);
    }

    public ServiceException(int i, String m){
        this(new PurchaseResult(i, m));
    }

    private ServiceException(PurchaseResult err, Exception e){
        super(err.message, e);
        error = err;
    }

    public ServiceException(int i, String m, Exception e){
        this(new PurchaseResult(i, m), e);
    }
}
