/*
 * Parameters for GET requests; the sender appends each map entry to the path as a URL query pair.
 */
package com.zalnovia.pennote.network;

import java.util.Map;

public interface GetRequestParams extends RequestParams {
    Map<String, String> getParams();
}
