/*
 * Sends an already encrypted license request to the license server as one raw-bytes POST and
 * returns the response body bytes unchanged. Status 200 yields the body, 403 becomes
 * LicenseServerResponseException and any other status becomes BadFeelingException. Any I/O failure
 * while parsing the URL, connecting, writing or reading is wrapped as
 * LicenseServerConnectionException.
 */
package com.obmelix.license.client.a;

import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.LicenseServerConnectionException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class LicenseHttpClient {
    public static byte[] post(final String userAgent, final String licenseUrl, final byte[] encryptedRequest) throws LicenseServerConnectionException, LicenseServerResponseException, BadFeelingException {
            try {
                final URL url = new URL(licenseUrl);
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Redirects are not followed, so a 3xx reply is reported through the non-200
                // branch below rather than followed to another host.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The value is the byte length of the encrypted payload; a 48-byte request sends
                // "48".
                connection.setRequestProperty("Content-length", String.valueOf(encryptedRequest.length));
                // A null user agent leaves the header to the HTTP stack's default.
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                // The try-with-resources closes the request stream before the response code is
                // read, which finishes sending the body.
                try (final BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream())) {
                    outputStream.write(encryptedRequest);
                    outputStream.flush();
                }

                final int statusCode = connection.getResponseCode();
                if (statusCode != 200) {
                    if (statusCode == 403) throw new LicenseServerResponseException(String.format("The server returned status code %s", statusCode));
                    else throw new BadFeelingException(String.format("The server returned status code %s", statusCode));
                }

                try (final BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
                    final ByteArrayOutputStream encryptedResponse = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[4096];
                    int read;
                    // Copies the body in 4096-byte chunks until end of stream; an empty body
                    // yields a zero-length array.
                    while ((read = inputStream.read(buffer)) != -1) {
                        encryptedResponse.write(buffer, 0, read);
                    }
                    return encryptedResponse.toByteArray();
                }
            }
            catch (IOException e) {
                // MalformedURLException is an IOException, so a bad URL string also ends up here
                // as a connection failure.
                throw new LicenseServerConnectionException("Could not connect to license server", e);
            }
    }
}
