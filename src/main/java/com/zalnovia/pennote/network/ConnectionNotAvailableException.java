/*
 * Thrown by HTTPRequestSender when executing the request raises an IOException.
 */
package com.zalnovia.pennote.network;

public class ConnectionNotAvailableException extends NetworkException {

    public ConnectionNotAvailableException() {
        super("Connection is not available");
    }
}
