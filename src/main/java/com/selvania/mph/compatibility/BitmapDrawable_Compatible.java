/*
 * Builds a BitmapDrawable with the Resources-aware constructor through BitmapDrawable_SDK_1_6,
 * falling back to the bitmap-only constructor.
 */
package com.selvania.mph.compatibility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

@SuppressWarnings("deprecation")
public class BitmapDrawable_Compatible {
  /**
   * Static and one-way: after one VerifyError, every later call in the process goes straight to
   * the fallback.
   */
  private static boolean use_SDK_1_6 = true;
  
  public static BitmapDrawable getNewBitmapDrawable (Resources resources, Bitmap bitmap) {
    BitmapDrawable drawable;
    if (use_SDK_1_6) {
      try {
        drawable = BitmapDrawable_SDK_1_6.getNewBitmapDrawable(resources, bitmap);
      } catch (VerifyError e) {
        use_SDK_1_6 = false;
        drawable = new BitmapDrawable(bitmap);
      }
    } else {
      drawable = new BitmapDrawable(bitmap);
    }
    return drawable;
  }
}
