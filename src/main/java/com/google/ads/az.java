package com.google.ads;

/**
 * Declares an ad's load, listener, readiness and stop-loading operations.
 */
public interface az
{
  public abstract boolean isReady();

  public abstract void loadAd(AdRequest request);

  public abstract void setAdListener(AdListener listener);

  public abstract void stopLoading();
}
