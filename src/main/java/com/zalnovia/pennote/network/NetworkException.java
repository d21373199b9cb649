/*
 * Checked error for request failures; the two-argument form keeps the underlying IOException as
 * its cause.
 */
package com.zalnovia.pennote.network;

import java.io.IOException;

public class NetworkException extends Exception {

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, IOException e) {
        super(detailMessage, e);
    }
}
