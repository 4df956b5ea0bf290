/*
 * Combines a domain URL with a request URL into a new URL, after init binds it to a manager.
 */
package com.cysavan.publiclib.urlmanager.parser;

import com.cysavan.publiclib.urlmanager.RetrofitUrlManager;

import okhttp3.HttpUrl;

public interface UrlParser {

    void init(RetrofitUrlManager manager);

    HttpUrl parseUrl(HttpUrl domainUrl, HttpUrl url);
}
