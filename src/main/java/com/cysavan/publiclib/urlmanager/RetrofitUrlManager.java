package com.cysavan.publiclib.urlmanager;

import com.cysavan.publiclib.urlmanager.parser.DefaultUrlParser;
import com.cysavan.publiclib.urlmanager.parser.UrlParser;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Switches the base url of every Retrofit client at run time: a client built {@link #with} this manager
 * sends each request to the global domain set by {@link #setGlobalDomain}, keeping the request's own path
 * and query. Until a domain is set, requests go where they were built to.
 */
public final class RetrofitUrlManager {

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final UrlParser urlParser = new DefaultUrlParser();
    private final Interceptor interceptor = chain -> chain.proceed(processRequest(chain.request()));
    private volatile HttpUrl globalDomain;

    private RetrofitUrlManager() {
        urlParser.init(this);
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Adds the interceptor that rewrites each request's url to the builder. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /** @param domain e.g. "https://host:port"; an address that is no http(s) url is refused. */
    public void setGlobalDomain(String domain) {
        HttpUrl url = HttpUrl.parse(domain == null ? "" : domain.trim());
        if (url == null) {
            throw new IllegalArgumentException("Not an http(s) url: " + domain);
        }
        globalDomain = url;
    }

    public HttpUrl getGlobalDomain() {
        return globalDomain;
    }

    /** The request sent to the global domain. */
    public Request processRequest(Request request) {
        HttpUrl domain = globalDomain;
        if (domain == null) {
            return request;
        }
        return request.newBuilder().url(urlParser.parseUrl(domain, request.url())).build();
    }
}
