/*
 * On class load, replaces the static ah.a with a fresh array holding the same four keys.
 */
package com.google.ads;

public class bz
{
  private static final String[] a = null;

  static
  {
    ah.a = new String[] { "u_h", "u_w", "u_tz", "dt" };
  }
}
