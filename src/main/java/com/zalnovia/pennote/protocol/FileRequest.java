/*
 * Downloads the raw bytes at a URI into a caller-supplied file stream through a GET with no query
 * parameters. The result starts false and becomes true only after StreamUtil finishes copying the
 * body, so getResult tells whether the copy completed.
 */
package com.zalnovia.pennote.protocol;

import android.util.Log;

import com.zalnovia.pennote.network.AbstractHTTPRequest;
import com.zalnovia.pennote.network.GetRequestParams;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileRequest extends AbstractHTTPRequest<Boolean> {
    private static final String LOG_TAG = FileRequest.class.getName();
    /**
     * Supplied by the caller; decodeEntity writes the response body into it.
     */
    private FileOutputStream destinationFile;

    public FileRequest(String uri, FileOutputStream destinationFile) {
        super(new RequestParamsImpl(uri));
        // Set before any send, so a request that fails leaves the result false rather than null.
        this.result = false;
        this.destinationFile = destinationFile;
    }

    @Override public void decodeEntity(InputStream entity) throws NetworkException {
        try {
            StreamUtil.copyStream(entity, destinationFile);
            result = true;
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new NetworkException("Could not save to file.", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new NetworkException("Could not save to file.", e);
        }
    }

    private static class RequestParamsImpl implements GetRequestParams {
        private String uri;

        private RequestParamsImpl(String uri) {
            this.uri = uri;
        }

        @Override public Map<String, String> getParams() {
            return new HashMap<>();
        }

        @Override public String getUri() {
            return uri;
        }

        @Override public String getContentType() {
            return "application/octet-stream";
        }
    }
}
