/*
 * Stand-in for the ad SDK's listener type (an ad service, not rebuilt): nothing calls it.
 */
package com.google.ads;

public interface AdListener {
}
