/*
 * Downloads a URL's body as a byte array with Apache HttpClient, returning null on a non-200
 * status or on failure instead of throwing. The URL is rebuilt from its scheme, host, port and
 * path only, so the original query and fragment are not carried over. If the first attempt throws
 * and the URL starts with https:, one retry goes through fetchBytesViaHttp over plain http. Each
 * call creates its own client and shuts down its connection manager before returning.
 */
package com.doodlemobile.gamecenter.net;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class NetImageLoader
{
    public static byte[] fetchBytes(String url)
    {
        HttpClient client = null;
        byte[] buf = null;
        try {
            // nvps stays empty, so the rebuilt URI carries none of the original query parameters.
            List nvps = new ArrayList();

            client = new DefaultHttpClient();
            URI originalUri = new URI(url);
            URI uri = URIUtils.createURI(originalUri.getScheme(), originalUri
                    .getHost(), originalUri.getPort(), originalUri
                    .getPath(), URLEncodedUtils.format(
                    nvps, "UTF-8"), null);
            HttpGet request = new HttpGet(uri);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                buf = EntityUtils.toByteArray(entity);
            } else {
                // Aborting releases the connection without reading the body, so buf stays null and
                // that is what the caller gets.
                request.abort();
            }
        }
        catch (Exception | LinkageError e) {
            // LinkageError is caught with Exception so a class-loading failure also reaches the
            // http retry.
            try {
                Log.w("ssc", "getImageFromNet error" + e.getMessage());
                if (isHttpsUrl(url)) {
                    buf = fetchBytesViaHttp(url);
                }
                // A null or empty retry result is turned into an exception only to jump to the
                // catch below, so buf keeps whatever the retry returned.
                if ((buf == null) || (buf.length == 0)) {
                    throw new Exception();
                }
            } catch (Throwable fallbackError) {
                // fallback failed; whatever it returned is passed on
            }
        } catch (Throwable error) {
            // any other failure just yields the current result
        } finally {
            // client is null only when creating the DefaultHttpClient itself failed.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return buf;
    }

    private static boolean isHttpsUrl(String url)
    {
        return url != null && url.trim().regionMatches(true, 0, "https:", 0, 6);
    }

    private static byte[] fetchBytesViaHttp(String url)
    {
        HttpClient client = new DefaultHttpClient();
        String urlHttp = url.replace("https", "http");
        byte[] buf = null;
        try {
            List nvps = new ArrayList();

            URI originalUri = new URI(urlHttp);
            URI uri = URIUtils.createURI(originalUri.getScheme(), originalUri
                    .getHost(), originalUri.getPort(), originalUri
                    .getPath(), URLEncodedUtils.format(
                    nvps, "UTF-8"), null);
            HttpGet request = new HttpGet(uri);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                buf = EntityUtils.toByteArray(entity);
            } else {
                request.abort();
            }
        }
        catch (Exception e)
        {
            Log.w("ssc", "getImageFromNet error" + e.getMessage());
        } finally {
            try {
                // Errors during shutdown are ignored so they cannot replace the result already
                // computed.
                client.getConnectionManager().shutdown();
            }
            catch (Exception ignored)
            {
            }
        }
        return buf;
    }
}
