/*
 * Callback contract that hands a raw Apache response entity to a handler, which may fail with
 * NetworkException.
 */
package com.zalnovia.pennote.network;

import org.apache.http.HttpEntity;

public interface HTTPResponse {
    void proceedServerResponse(HttpEntity entity) throws NetworkException;
}
