/*
 * Checks hostnames by delegating every call to the default HttpsURLConnection verifier.
 */
package com.dorverel.transfer.library.player.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ExoHostnameVerifier implements HostnameVerifier {

    /**
     * Read once at class initialisation, so a default set later with setDefaultHostnameVerifier is
     * not picked up here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {

        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
