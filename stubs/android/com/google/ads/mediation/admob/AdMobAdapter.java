/*
 * Stand-in for Google Mobile Ads' AdMobAdapter (Play services cannot be had here): only its class is
 * used, as the key of an ad request's network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
