/*
 * Computes the sig and ts pair that APIClient appends to a request URL. Each call creates its own
 * Mac, so calls share no state.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes request signatures: sig = URL-safe Base64 (no padding) of HMAC-SHA1(secret, key + ":" + ts),
 * ts = the current epoch seconds.
 */
public class Credential {

    @NonNull
    public BaronSignature getBaronSignature(String key, String secret) throws SignatureException {
        // Null input is reported as the checked SignatureException, which APIClient turns into an
        // IllegalStateException.
        if (key == null || secret == null) {
            throw new SignatureException("key and secret are required");
        }
        // Whole epoch seconds, e.g. 1700000000123 ms gives ts 1700000000. The same value is both
        // signed and returned, so the URL carries exactly what was signed.
        long ts = System.currentTimeMillis() / 1000L;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal((key + ":" + ts).getBytes(StandardCharsets.UTF_8));
            // An HMAC-SHA1 digest is 20 bytes, which encode to 27 URL-safe characters with no
            // padding. They need no escaping in a query string.
            return new BaronSignature(Base64.getUrlEncoder().withoutPadding().encodeToString(hash), ts);
        } catch (GeneralSecurityException e) {
            throw new SignatureException("cannot sign: " + e.getMessage(), e);
        }
    }

    /**
     * Immutable result; its constructor is package-private, so only code in this package creates
     * it.
     */
    public static final class BaronSignature {
        private final String sig;
        private final long ts;

        BaronSignature(String sig, long ts) {
            this.sig = sig;
            this.ts = ts;
        }

        public String getSig() {
            return sig;
        }

        public long getTs() {
            return ts;
        }
    }
}
