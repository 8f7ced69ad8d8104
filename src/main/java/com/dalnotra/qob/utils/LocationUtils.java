/*
 * Shared, mutable holder for the current coordinates as text.
 */
package com.dalnotra.qob.utils;

/**
 * Last known location, sent with every request. Null while unknown (the request then leaves the
 * parameter out).
 */
public class LocationUtils {

    public static String lat;

    public static String lng;
}
