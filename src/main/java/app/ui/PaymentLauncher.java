package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;
import java.util.HashMap;

public final class PaymentLauncher
{
    private static String apiKey;
	private static String secret;
    private static String returnScheme;
    private static String apiKeyParam = "apiKey";
    private static String signatureParam = "signature";
    private static String timestampParam = "timestamp";
    private static String returnSchemeParam = "returnUrlScheme";
    private static boolean sandboxMode;
    private static String submitAction = "submitpayment";
    private static String amountParam = "amount" ;
    private static String muidParam = "muid";

    /**
     * Configure API key, signing key and return scheme used for payment requests.
     * @param key: The API key
     * @param secretKey: The shared signing secret
     * @param scheme: The return URL scheme for the payment result
     */
    public static void configure(String key, String secretKey, String scheme)
    {
    	apiKey = key;
    	secret = secretKey;
        returnScheme = scheme;
    }
    
    /**
     * Selects the default URL scheme used when a request supplies none.
     * @param isSandbox: If set to true then "mintmpos" is used, otherwise "mintegrate".
     */
    public static void setSandboxMode(boolean isSandbox)
    {
        sandboxMode = isSandbox;
    }

	/**
	 * Produces the complete signed URL string for a launch action
	 * @param action: The action to sign
	 * @param requestData: Any parameters collection required for the action
	 * @return The signed and parameterised URI string.
	 */
    private static String buildUrl(String action, HashMap<String, String> requestData)
    {
    	new RequestSigner();
        String theDataString = secret ;
    	long timestamp = (new Date()).getTime();
        
        String checksum = RequestSigner.sign(theDataString, action + timestamp);
        RequestSigner.SignedRequest secureMessage = new RequestSigner.SignedRequest();
        secureMessage.signature = checksum;
        secureMessage.timestamp = String.valueOf(timestamp);

        String root = requestData.get("scheme");
        
        if (root == null || root.equals(""))
        {
            root = sandboxMode ? "mintmpos" : "mintegrate";
        }

        String result = String.format("%s://%s?%s=%s&%s=%s&%s=%s&%s=%s",
                root,
                action,
                apiKeyParam, apiKey,
                signatureParam, secureMessage.signature,
                timestampParam, secureMessage.timestamp,
                returnSchemeParam, returnScheme);

        for (String key : requestData.keySet())
        {
            result = String.format("%s&%s=%s", result, key, Uri.encode(requestData.get(key)));
        }

        return result;
    }

    /**
     * Launches a payment request via a VIEW intent.
     * Validation failures are thrown as undeclared exceptions.
     * @param paymentRequest: The object that describes the transaction attributes
     * @param caller: The activity that is calling the payment operation
     */
    public static void startPayment(PaymentRequest paymentRequest, Activity caller)
    {
        try
        {
            if (paymentRequest.reference == null || paymentRequest.reference.length() == 0)
            {
                throw new Exception("Missing External Reference") ;
            }

        	if (paymentRequest.amount == null || paymentRequest.amount.length() == 0)
            {
                throw new Exception("Amount is missing") ;
            }

        	int amt = Integer.valueOf(paymentRequest.amount);

        	if (amt >= 100000 || amt <= 0)
            {
                throw new Exception("Amount is too big or not valid for payment") ;
            }

            HashMap<String, String> mp = new HashMap<String, String>();

            mp.put("externalReference", paymentRequest.reference);
            mp.put(amountParam, paymentRequest.amount);

            if (paymentRequest.muid != null && paymentRequest.muid.length() > 0)
            {
                mp.put(muidParam, paymentRequest.muid);
            }

            String url = buildUrl(submitAction, mp);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            caller.startActivityForResult(intent, 0);
        }
        catch (Throwable t)
        {
            throw PaymentLauncher.<RuntimeException>sneakyThrow(t);
        }
    }

    public static PaymentResult parseResult(Uri result)
    {
        PaymentResult response = new PaymentResult();
        response.host = result.getHost();
        response.aborted = Boolean.valueOf(result.getQueryParameter("aborted"));
        response.status = result.getQueryParameter("status");
        response.amountAuthorised = result.getQueryParameter("amountAuthorised");
        response.transactionRequestId = result.getQueryParameter("transactionRequestId");
        response.transactionDate = result.getQueryParameter("transactionDate");
        response.externalReference = result.getQueryParameter("externalReference");
        response.pendingExternalReference = result.getQueryParameter("pendingExternalReference");
        response.pendingOperation = result.getQueryParameter("pendingOperation");
        response.errorMessage = result.getQueryParameter("errorMessage");
        response.accountType = result.getQueryParameter("accountType");
        return response;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
