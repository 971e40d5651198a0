package app.ui;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Signs the payment requests PaymentLauncher sends to the card payment app: an HMAC-SHA256 of the
 * action and timestamp under the shared secret, as lowercase hex.
 */
final class RequestSigner {

    /**
     * The signature and timestamp that go into a request's query string.
     */
    static final class SignedRequest {
        public String signature;
        public String timestamp;
    }

    /**
     * Without a shared secret the request stays unsigned: the signature is empty, and the card
     * payment app refuses the request.
     */
    static String sign(String secret, String data) {
        if (secret == null || secret.length() == 0) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            return Hex.encodeHexString(mac.doFinal(data.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            return "";
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
