/* Stand-in for a shrunk helper class (e0) holding the Facebook SDK's PKCE checks. */
package com.moloco.sdk.internal.publisher;

import android.util.Base64;

import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class e0 {
    private e0() {
    }

    /** isValidCodeVerifier: 43 to 128 characters from the unreserved set. */
    public static boolean z(String codeVerifier) {
        return codeVerifier != null && codeVerifier.matches("[-._~A-Za-z0-9]{43,128}");
    }

    /** generateCodeChallenge (S256): base64url of the verifier's SHA-256, without padding. */
    public static String t(String codeVerifier) {
        if (!z(codeVerifier)) {
            throw new FacebookException("Invalid Code Verifier.");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
