/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.dordator.android.spsp;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dordator.android.spsp.permission.JPUSH_MESSAGE";
  }
}
