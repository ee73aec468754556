/*
 * Builds a user icon URL by appending the username unchanged to a fixed base URL; both methods
 * return the same string.
 */
package com.doodlemobile.gamecenter.storage;

public final class UserIconUrls
{
    private static String baseUrl = "https://s3.amazonaws.com/dm-games/user_icons/";

    public static String iconUrlFor(String username) {
        return baseUrl + username;
    }
    public static String iconUrl(String username) {
        return baseUrl + username;
    }
}
