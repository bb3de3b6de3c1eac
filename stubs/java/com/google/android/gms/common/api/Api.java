// Stand-in for play-services-base's com.google.android.gms.common.api.Api (not rebuilt here).
package com.google.android.gms.common.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
