/*
 * Holds the custom permission name string as a constant.
 */
package com.miriria.zhqz;

public final class Manifest {
  public static final class permission {
    public static final String zhqz = "getui.permission.GetuiService.com.miriria.zhqz";
  }
}
