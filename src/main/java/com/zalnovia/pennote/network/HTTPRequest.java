/*
 * Contract that HTTPRequestSender drives: it reads destination and params, passes the response
 * stream to decodeEntity, then returns getResult.
 */
package com.zalnovia.pennote.network;

import java.io.InputStream;

public interface HTTPRequest<T> {
    String getDestinationHost();

    Integer getDestinationPort();

    String getDestinationPath();

    RequestParams getRequestParams();

    void decodeEntity(InputStream entity) throws NetworkException;

    T getResult();
}
