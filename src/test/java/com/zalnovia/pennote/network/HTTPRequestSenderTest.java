/*
 * Sends real GETs through HTTPRequestSender to the server that ServerTestCase runs. It checks that
 * answered bodies reach decodeEntity, that an error status becomes a NetworkException, and that a
 * stopped server raises ConnectionNotAvailableException.
 */
package com.zalnovia.pennote.network;

import com.zalnovia.pennote.ServerTestCase;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class HTTPRequestSenderTest extends ServerTestCase {

    /** A GET of a path on the server whose answer is the first bytes handed to decodeEntity. */
    private static class Get extends AbstractHTTPRequest<String> {
        /**
         * The params carry no query values, so only the path differs between requests.
         */
        Get(final String path) {
            super(new GetRequestParams() {
                public Map<String, String> getParams() {
                    return Collections.emptyMap();
                }

                public String getUri() {
                    return path;
                }

                public String getContentType() {
                    return "text/plain";
                }
            });
        }

        public void decodeEntity(InputStream entity) throws NetworkException {
            try {
                result = new String(entity.readNBytes(6), "ISO-8859-1");
            } catch (IOException e) {
                throw new NetworkException("read", e);
            }
        }
    }

    @Test
    public void gzippedAndPlainAnswersAreReadAndFailuresThrown() throws Exception {
        assertEquals("<memo>", HTTPRequestSender.sendRequest(new Get("/ccard/memobgxml.asp")));
        assertEquals("\u0089PNG\r\n", HTTPRequestSender.sendRequest(new Get("/ccard/bg1.png")));

        NetworkException notFound = assertThrows(NetworkException.class,
                () -> HTTPRequestSender.sendRequest(new Get("/ccard/none.png")));
        // The sender's message is expected to end with the numeric status it received.
        assertTrue(notFound.getMessage().endsWith("Response code: 404"));
        // Stopping the shared server makes the next connect fail, which the sender must report as
        // ConnectionNotAvailableException.
        server.stop();
        assertThrows(ConnectionNotAvailableException.class,
                () -> HTTPRequestSender.sendRequest(new Get("/ccard/bg1.png")));
    }
}
