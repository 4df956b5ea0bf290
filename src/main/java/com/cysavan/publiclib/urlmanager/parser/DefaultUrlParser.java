package com.cysavan.publiclib.urlmanager.parser;

import com.cysavan.publiclib.urlmanager.RetrofitUrlManager;

import okhttp3.HttpUrl;

/**
 * Puts the request on the domain: the domain's scheme, host and port, the domain's path before the
 * request's path, and the request's query.
 */
public class DefaultUrlParser implements UrlParser {

    @Override
    public void init(RetrofitUrlManager manager) {
        // nothing to keep: the domain comes with each call
    }

    @Override
    public HttpUrl parseUrl(HttpUrl domainUrl, HttpUrl url) {
        if (domainUrl == null) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder()
                .scheme(domainUrl.scheme())
                .host(domainUrl.host())
                .port(domainUrl.port())
                .encodedPath("/");
        for (String segment : domainUrl.encodedPathSegments()) {
            if (!segment.isEmpty()) {
                builder.addEncodedPathSegment(segment);
            }
        }
        for (String segment : url.encodedPathSegments()) {
            builder.addEncodedPathSegment(segment);
        }
        return builder.build();
    }
}
