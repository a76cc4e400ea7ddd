/*
 * Runs one refresh step for an ad that it holds only weakly: when run, it calls z() on the ad if
 * the ad is still reachable, and otherwise only logs.
 */
package com.google.ads;

import com.google.ads.internal.d;
import com.google.ads.util.b;

import java.lang.ref.WeakReference;

public class af
  implements Runnable
{
  WeakReference<d> a;

  public af(d ad)
  {
    this.a = new WeakReference(ad);
  }

  @Override
  public void run()
  {
    d ad = this.a.get();
    if (ad == null)
      b.a("The ad must be gone, so cancelling the refresh timer.");
    else
      ad.z();
  }
}
