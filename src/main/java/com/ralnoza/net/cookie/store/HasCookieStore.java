/*
 * Lets an object expose the CookieStore it keeps cookies in.
 */
package com.ralnoza.net.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
