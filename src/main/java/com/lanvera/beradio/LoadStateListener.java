package com.lanvera.beradio;

/**
 * A pair of callbacks for the start and end of a load.
 */
public abstract interface LoadStateListener
{
  public abstract void onLoadStart();

  public abstract void onLoadEnd();
}
