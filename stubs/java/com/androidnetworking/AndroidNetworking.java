// Stand-in for the Fast Android Networking library (not served here): only the members the app calls.
// Real HTTP GETs run off the main thread; answers reach the listener on the main looper.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
