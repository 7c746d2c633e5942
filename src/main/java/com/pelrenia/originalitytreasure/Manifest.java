/*
 * Declares the app's JPush message permission name as a string constant.
 */
package com.pelrenia.originalitytreasure;

public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.pelrenia.originalitytreasure.permission.JPUSH_MESSAGE";
  }
}
