/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache), which no registry serves. The real one
 * is a local proxy that caches videos while they play; this one caches nothing and hands the
 * video's own URL on to the player.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /**
     * Returns url itself, unlike the real server, which returns a local proxy URL.
     */
    public String getProxyUrl(String url) {
        return url;
    }
}
