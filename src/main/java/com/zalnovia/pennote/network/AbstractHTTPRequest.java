/*
 * Shared base for requests. Host and port come from constants, the path comes from the supplied
 * parameters, and subclasses store the protected result inside decodeEntity so that getResult can
 * return it after sending.
 */
package com.zalnovia.pennote.network;

import com.zalnovia.pennote.Constants;

public abstract class AbstractHTTPRequest<T> implements HTTPRequest<T> {
    private RequestParams requestParams;

    protected T result;

    protected AbstractHTTPRequest(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    @Override public String getDestinationHost() {
        return Constants.DESTINATION_HOST_NAME;
    }

    @Override public Integer getDestinationPort() {
        return Constants.DESTINATION_PORT;
    }

    @Override public String getDestinationPath() {
        return requestParams.getUri();
    }

    @Override public RequestParams getRequestParams() {
        return requestParams;
    }

    @Override public T getResult() {
        return result;
    }
}
