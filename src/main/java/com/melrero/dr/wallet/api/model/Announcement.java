/*
 * Fetches announcements from the service and keeps the raw list in a static cache. Callers get
 * back only the entries whose time window contains the current moment, in random order. The cache
 * is filled on the first successful fetch, reset to null through the ClearableRegistry hook, and
 * refetched on the next get.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.util.ClearableRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class Announcement {
    public Integer id;
    public String title;
    public String body;
    public String url;
    public String url_title;
    public String placement;
    public Date ended_at;
    public Date started_at;

    public static class AnnouncementList {
        public List<Announcement> karte;
    }

    static {
        ClearableRegistry.register(new ClearableRegistry.Clearable() {
            @Override
            public void clear() {
                cache = null;
            }
        });
    }

    public static List<Announcement> cache;

    public static List<Announcement> filter(List<Announcement> in) {
        List<Announcement> ret = new ArrayList<Announcement>();
        for (Announcement a : in) {
            // Both bounds are strict, so an entry that starts or ends exactly now is dropped.
            if (a.started_at.before(new Date()) && a.ended_at.after(new Date())) {
                ret.add(a);
            }
        }
        // The list is shuffled on every call, so repeated gets on the same cache return different
        // orders.
        Collections.shuffle(ret);
        return ret;
    }

    public static List<Announcement> get() {
        if (cache != null) {
            return filter(cache);
        }
        try {
            AnnouncementList l = DrWalletApi.getService().getKarte();
            // A null body or null list gives an empty result and leaves the cache empty.
            if (l == null || l.karte == null) {
                return new ArrayList<Announcement>();
            }
            // The unfiltered list is cached, so each later get checks the entries against the
            // clock again.
            cache = l.karte;
            return filter(l.karte);
        }
        catch(RetrofitError e) {
            // A Retrofit failure yields an empty list and leaves the cache null, so the next call
            // tries the service again.
            return new ArrayList<Announcement>();
        }
    }
}
