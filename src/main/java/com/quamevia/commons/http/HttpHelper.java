package com.quamevia.commons.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * Posts a request packet to a server address; the handler gets the reply on the caller's thread.
 */
public class HttpHelper {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            ResponseHandlerInterface handler) {
        client.post(context, url, entity, contentType, handler);
    }
}
