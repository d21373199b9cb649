/*
 * Parameters for POST requests; the sender sends getRequestBody as a UTF-8 string entity.
 */
package com.zalnovia.pennote.network;

public interface PostRequestParams extends RequestParams {
    String getRequestBody();
}
