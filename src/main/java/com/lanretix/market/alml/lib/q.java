package com.lanretix.market.alml.lib;

import java.util.Map;

public abstract interface q
{
  /**
   * resultCode follows the constants in com.lanretix.market.alml.util.a.
   */
  public abstract void onGetToken(int resultCode, String token, String message, Map<String, Object> data);
}
