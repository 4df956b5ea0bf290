/*
 * Receives callbacks before and after a base URL is swapped for a domain name.
 */
package com.cysavan.publiclib.urlmanager;

import okhttp3.HttpUrl;

public interface onUrlChangeListener {

    void onUrlChangeBefore(HttpUrl oldUrl, String domainName);

    void onUrlChanged(HttpUrl newUrl, HttpUrl oldUrl);

}
