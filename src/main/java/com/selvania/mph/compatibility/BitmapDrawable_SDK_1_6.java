/*
 * Keeps the Resources-taking BitmapDrawable constructor in its own class, so any VerifyError it
 * raises reaches BitmapDrawable_Compatible's catch.
 */
package com.selvania.mph.compatibility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

@SuppressWarnings("deprecation")
public class BitmapDrawable_SDK_1_6 {
  public static BitmapDrawable getNewBitmapDrawable(Resources resources, Bitmap bitmap) {
    return new BitmapDrawable(resources, bitmap);
  }
}
