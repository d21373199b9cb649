package com.zalnovia.pennote.network;

public abstract class AbstractHTTPRequest<T> implements HTTPRequest<T> {
    private RequestParams requestParams;

    protected T result;

    protected AbstractHTTPRequest(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    @Override public String getDestinationHost() {
        return "www.voucher-service.example";
    }

    @Override public Integer getDestinationPort() {
        return 80;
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
