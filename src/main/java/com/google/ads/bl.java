package com.google.ads;

/**
 * Declares a single callback that takes two byte arrays and returns nothing.
 */
interface bl
{
  public abstract void a(byte[] first, byte[] second);
}
