package com.pelrenia.originalitytreasure.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrenia.originalitytreasure.App;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The persistent cookie store of the HTTP client: cookies are kept in memory
 * and also in the "cookies" preferences, so a session cookie outlives a restart of the app.
 * Each entry's key is host, name, domain and path joined by tabs; its value is the cookie value.
 */
public class CustomCookieStore implements CookieStore {

    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPrefs;

    public CustomCookieStore() {
        mPrefs = App.getAppContext().getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            String[] parts = entry.getKey().split("\t", -1);
            HttpCookie cookie = new HttpCookie(parts[1], String.valueOf(entry.getValue()));
            cookie.setVersion(0);
            if (!TextUtils.isEmpty(parts[2])) {
                cookie.setDomain(parts[2]);
            }
            if (!TextUtils.isEmpty(parts[3])) {
                cookie.setPath(parts[3]);
            }
            mStore.add(URI.create("http://" + parts[0]), cookie);
        }
    }

    private static String key(URI uri, HttpCookie cookie) {
        return uri.getHost() + "\t" + cookie.getName() + "\t" + (cookie.getDomain() == null ? "" : cookie.getDomain())
                + "\t" + (cookie.getPath() == null ? "" : cookie.getPath());
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // A cookie with max-age 0 deletes the stored one, as in the memory store.
        if (cookie.getMaxAge() == 0) {
            mPrefs.edit().remove(key(uri, cookie)).apply();
        } else {
            mPrefs.edit().putString(key(uri, cookie), cookie.getValue()).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        mPrefs.edit().remove(key(uri, cookie)).apply();
        return mStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        mPrefs.edit().clear().apply();
        return mStore.removeAll();
    }
}
