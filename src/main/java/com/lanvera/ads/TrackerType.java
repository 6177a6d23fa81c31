/*
 * Names the keys under which GoogleAnalyticsApp caches its trackers.
 */
package com.lanvera.ads;

public enum TrackerType { APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}
