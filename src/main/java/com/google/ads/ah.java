package com.google.ads;

public class ah
{
  // Not final: bz replaces this array in its static initializer
  static String[] a = { "u_h", "u_w", "u_tz", "dt" };
}
