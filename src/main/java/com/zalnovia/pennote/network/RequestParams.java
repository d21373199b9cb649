/*
 * Base parameters: getUri supplies the request path, and getContentType supplies the Content-Type
 * header value.
 */
package com.zalnovia.pennote.network;

public interface RequestParams {
    String getUri();

    String getContentType();
}
