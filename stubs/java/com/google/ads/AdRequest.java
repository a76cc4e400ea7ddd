/*
 * Stand-in for the ad SDK's request (an ad service, not rebuilt): it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
