/*
 * Builds a new HttpProxyCacheServer on each call from one static builder. The builder is created
 * lazily from the first context passed, unless setConfig installed one.
 */
package com.cysavan.publiclib.video.cache;

import android.content.Context;

import com.cysavan.videocache.HttpProxyCacheServer;
import com.cysavan.videocache.headers.HeaderInjector;

import java.util.Map;

public class Proxy {

    private static HttpProxyCacheServer.Builder builder;

    public static synchronized HttpProxyCacheServer getProxy(Context context, final Map<String,String> headers) {
        if (builder == null) {
            builder = new HttpProxyCacheServer.Builder(context);
        }
        if(headers!=null){
            // The injector stays on the shared builder, so later calls with null headers keep
            // sending this same map, for every URL.
            builder.headerInjector(new HeaderInjector() {
                @Override
                public Map<String, String> addHeaders(String url) {
                    return headers;
                }
            });
        }
        return builder.build();
    }

    public static void setConfig(HttpProxyCacheServer.Builder builder) {
        Proxy.builder = builder;
    }

}
