/*
 * Stand-in for the OkGo library (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.cache;

/**
 * OkGo's own enum has further modes, such as NO_CACHE.
 */
public enum CacheMode {
    /**
     * A failed request is answered with the body of the same request's last success.
     */
    REQUEST_FAILED_READ_CACHE
}
