package com.lanvera.beradio;

/**
 * A pair of callbacks for a network connecting and disconnecting.
 */
public interface LoadStateListener
{
  void onNetworkConnected();

  void onNetworkLost();
}
