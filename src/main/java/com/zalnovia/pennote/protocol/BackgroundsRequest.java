/*
 * Fetches the background image list with a GET to a fixed path with no query parameters. It parses
 * the XML response straight from the stream into BackgroundImageList using Simple XML.
 */
package com.zalnovia.pennote.protocol;

import android.util.Log;

import com.zalnovia.pennote.Constants;
import com.zalnovia.pennote.model.BackgroundImageList;
import com.zalnovia.pennote.network.AbstractHTTPRequest;
import com.zalnovia.pennote.network.GetRequestParams;
import com.zalnovia.pennote.network.NetworkException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BackgroundsRequest extends AbstractHTTPRequest<BackgroundImageList> {

    private static final String LOG_TAG = BackgroundsRequest.class.getName();

    public BackgroundsRequest() {
        super(new RequestParamsImpl());
    }

    @Override
    public void decodeEntity(InputStream entity) throws NetworkException {
        try {
            Serializer serializer = new Persister();
            result = serializer.read(BackgroundImageList.class, entity);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new NetworkException("Load Backgrounds Error. Bad response.");
        }
    }

    /**
     * Fixed parameters: the empty map means the sender adds no query string to the constant path.
     */
    private static class RequestParamsImpl implements GetRequestParams {
        @Override public Map<String, String> getParams() {
            return new HashMap<>();
        }

        @Override public String getUri() {
            return Constants.DESTINATION_URI_BACKGROUNDS;
        }

        @Override public String getContentType() {
            return "text/plain";
        }
    }
}
