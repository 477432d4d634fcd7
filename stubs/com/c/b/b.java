package com.c.b;

import android.content.Context;

import com.c.a.c;
import com.promo.model.ExitAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the house-ads client (an ad service, not served here). There is no ad server: each
 * request answers its listener with the list a test has set here, or else with the failure callback.
 * trackClick records the reported ad ids in clicks.
 */
public class b {

    public static ArrayList<ExitAdItem> exitAds, featuredApps;
    public static ArrayList<com.c.a.a_2> settings;
    public static final List<String> clicks = new ArrayList<>();

    private final a_2 listener;

    public b(Context context, a_2 listener) {
        this.listener = listener;
    }

    /** Requests the exit ads. */
    public void a(String appId) {
        if (exitAds != null) listener.a(appId, exitAds);
        else listener.a(appId, c.NO_SERVER, "no ad server");
    }

    /** Requests the featured apps. */
    public void b(String appId) {
        if (featuredApps != null) listener.a(appId, featuredApps, "");
        else listener.a(appId, c.NO_SERVER, "no ad server");
    }

    /** Requests the settings. */
    public void c(String appId) {
        if (settings != null) listener.b(appId, settings);
        else listener.a(appId, c.NO_SERVER, "no ad server");
    }

    public void trackClick(String appId, String adId, String type) {
        clicks.add(adId);
    }

    public interface a_2 {
        void a(String packageName);

        void a(String fromClient, c status, String message);

        void a(String fromClient, String message);

        void a(String fromClient, ArrayList<ExitAdItem> exitAds);

        void a(String fromClient, ArrayList<ExitAdItem> apps, String message);

        void a(boolean connection);

        void b(String fromClient, ArrayList<com.c.a.a_2> settings);
    }
}
