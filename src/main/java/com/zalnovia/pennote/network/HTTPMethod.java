/*
 * Maps each HTTP verb to a new Apache request object; HTTPRequestSender uses only GET from here
 * and builds its POST directly.
 */
package com.zalnovia.pennote.network;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

public enum HTTPMethod {
    GET {
        @Override HttpRequestBase apacheInstance() {
            return new HttpGet();
        }
    },
    PUT {
        @Override HttpRequestBase apacheInstance() {
            return new HttpPut();
        }
    },
    POST {
        @Override HttpRequestBase apacheInstance() {
            return new HttpPost();
        }
    },
    DELETE {
        @Override HttpRequestBase apacheInstance() {
            return new HttpDelete();
        }
    };

    /**
     * Each call returns a new instance with no URI set, so the caller must call setURI on it
     * before executing.
     */
    abstract HttpRequestBase apacheInstance();
}
